// Stand-in for Google Play services analytics, which no registry serves: each hit is logged, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker
{
	public static final String	TAG	= "Tracker";

	private final String		propertyId;
	private String				screenName;

	Tracker(String propertyId)
	{
		this.propertyId = propertyId;
	}

	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit)
	{
		Log.i(TAG, propertyId + " " + hit.get(HitBuilders.HIT_TYPE) + ": " + screenName);
	}
}
