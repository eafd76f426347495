// Stand-in for Google Play services analytics, which no registry serves.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
	static final String	HIT_TYPE	= "hit";

	public static class AppViewBuilder
	{
		public Map<String, String> build()
		{
			Map<String, String> hit = new HashMap<String, String>();
			hit.put(HIT_TYPE, "screen view");
			return hit;
		}
	}
}
