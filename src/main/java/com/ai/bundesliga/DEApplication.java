/*
 * Passes league 4's settings to the shared base application by copying them into the superclass
 * fields when the application is created.
 */
package com.ai.bundesliga;

import com.ai.speelschemaCore.MyApplication;

public class DEApplication extends MyApplication
{
	public String		PROPERTY_ID					= "UA-00000000-0";
	public int			LEAGUE_ID					= 4;
	/**
	 * Field initializers run in order, so LEAGUE_ID is already 4 here and the prefix becomes "4_".
	 */
	public String		PREFERENCE_FILE_PREFIX		= LEAGUE_ID + "_";


	public DEApplication()
	{
		super();
	}


	@Override
	public void onCreate()
	{
		// These fields hide the superclass fields of the same names, so each one is copied
		// explicitly, and all are set before super.onCreate runs.
		super.LEAGUE_ID = LEAGUE_ID;
		super.PROPERTY_ID = PROPERTY_ID;
		super.PREFERENCE_FILE_PREFIX = PREFERENCE_FILE_PREFIX;
		super.FLAG_RESOURCE = R.drawable.flag;
		super.onCreate();
	}
}
