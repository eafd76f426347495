/*
 * Base application that copies its league settings into Config's static fields once, on start, and
 * hands out Analytics trackers made lazily for PROPERTY_ID. A value assigned after onCreate stays
 * on the application and never reaches Config.
 */
package com.ai.speelschemaCore;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Shared base application. A league's own application sets these fields before onCreate, which
 * hands them to Config.
 */
public class MyApplication extends Application
{
	/**
	 * Each default is read from Config itself, so an application that assigns nothing leaves
	 * Config unchanged.
	 */
	public int			LEAGUE_ID					= Config.DEFAULT_LEAGUE_ID;
	public String		PROPERTY_ID					= "";
	public String		PREFERENCE_FILE_PREFIX		= Config.PREFERENCE_FILE_PREFIX;
	public int			FLAG_RESOURCE				= Config.FLAG_RESOURCE;

	public enum TrackerName
	{
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker>	trackers	= new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		Config.DEFAULT_LEAGUE_ID = LEAGUE_ID;
		Config.PREFERENCE_FILE_PREFIX = PREFERENCE_FILE_PREFIX;
		Config.FLAG_RESOURCE = FLAG_RESOURCE;
	}

	/**
	 * One tracker per name, made for PROPERTY_ID on first use.
	 */
	public synchronized Tracker getTracker(TrackerName trackerName)
	{
		if (!trackers.containsKey(trackerName))
			trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		return trackers.get(trackerName);
	}
}
