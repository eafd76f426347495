package com.ai.speelschemaCore.api;

import android.graphics.Bitmap;

/**
 * Pairs a bitmap with the form field name that Api uses when uploading it.
 */
public class ApiImage {
	public Bitmap bitmap;
	public String name;
	
	public ApiImage(Bitmap bitmap, String name)
	{
		this.bitmap = bitmap;
		this.name = name;
	}
}
