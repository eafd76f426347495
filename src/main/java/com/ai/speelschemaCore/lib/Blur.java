package com.ai.speelschemaCore.lib;

import android.graphics.Bitmap;

/**
 * Has no fields, so one instance can serve any number of calls.
 */
public class Blur {
	
	public Blur() {
		
	}
	
	public Bitmap blur(Bitmap originalBitmap, int radius) {
		return null;
	}
}
