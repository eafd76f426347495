/*
 * Static settings for the core code: the server root, the API base URL derived from it, a league
 * update interval and defaults.
 */
package com.ai.speelschemaCore;

public class Config
{
	public static final String	ROOT_URL						= "http://data-host.example/football_schedule/";
	/**
	 * Api appends the method name to this, giving ROOT_URL + "api/" + method.
	 */
	public static final String	API_URL							= ROOT_URL + "api/";

	public static final int		UPDATE_INTERVAL_LEAGUE			= 300000;

	/**
	 * These three are not final, so code elsewhere can overwrite them at runtime.
	 */
	public static int			DEFAULT_LEAGUE_ID				= 10;
	public static String		PREFERENCE_FILE_PREFIX			= "";

	public static int			FLAG_RESOURCE					= 0;
}
