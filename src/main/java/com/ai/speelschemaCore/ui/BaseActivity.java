/*
 * Base for the app's screens. onCreate builds an Api that reports on a per-activity Otto bus with
 * this activity registered, reads the stored league id (seeding defaults on first run), loads that
 * League from the model and fetches the analytics tracker. Subclasses call updateLeague to request
 * league data at most once per update interval. They pick out the reply in a @Subscribe method by
 * comparing the event's method with UPDATE_LEAGUE_METHOD. All preference helpers use one private
 * SharedPreferences file, and missing keys read as 0 or "".
 */
package com.ai.speelschemaCore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ai.speelschemaCore.Config;
import com.ai.speelschemaCore.MyApplication;
import com.ai.speelschemaCore.api.Api;
import com.ai.speelschemaCore.api.parsers.LeagueParser;
import com.ai.speelschemaCore.models.MainModel;
import com.ai.speelschemaCore.objects.League;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.otto.Bus;

public class BaseActivity extends FragmentActivity {

	/**
	 * Seeded to -1 on first run and sent as the timestamp query parameter of the league request.
	 */
	public static final String LAST_LEAGUEDATA_TIMESTAMP = "prefLastLeagueDataTimestamp";

	private final String DEBUG_TAG = "BaseActivity";
	public final String PREFERENCE_FILE = "myPreferences";
	protected int leagueId;
	protected League league = null;
	protected Api api;
	/**
	 * Built at field initialisation, before onCreate runs, with this activity passed in.
	 */
	public MainModel model = new MainModel(this);
	protected Context context;
	protected Activity activity;
	protected final String PREF_LEAGUE_ID = "prefLeagueId";
	protected final String PREF_LAST_UPDATE_LEAGUE = "prefLastUpdateLeague";
	
	/**
	 * Each activity gets its own Bus, so events from this activity's Api reach only the objects
	 * registered on it.
	 */
	protected Bus bus = new Bus();
	
	/**
	 * Empty until updateLeague sends a request; it then holds that request's path so event
	 * handlers can tell which reply belongs to it.
	 */
	protected String UPDATE_LEAGUE_METHOD = "";
	protected String UPDATE_SCORE_METHOD = "";
	
	protected Boolean hasData = false;
	
	private Tracker tracker;

	// Default stuff for all activities.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = new Api(bus, this);
		// Registering this lets @Subscribe methods declared in subclasses receive events.
		bus.register(this);

		context = getBaseContext();
		activity = this;

		// A missing key reads as 0, so 0 is taken to mean that no league is stored yet.
		leagueId = getPreferenceInt(PREF_LEAGUE_ID);
		if (leagueId == 0) {
			leagueId = Config.DEFAULT_LEAGUE_ID;

			SharedPreferences.Editor editor = getPreferencesEditor();
			editor.putInt(PREF_LEAGUE_ID, Config.DEFAULT_LEAGUE_ID);
			// A last-update time of 0 makes the first updateLeague call go out, since now minus
			// the interval is greater than 0.
			editor.putLong(PREF_LAST_UPDATE_LEAGUE, 0);
			editor.putLong(LAST_LEAGUEDATA_TIMESTAMP, -1);
			editor.commit();
		}
		
		// May be null when the model has no data for this league; subclasses check before use.
		league = model.getLeague(leagueId);
		
		tracker = ((MyApplication)this.getApplication()).getTracker(
			    MyApplication.TrackerName.APP_TRACKER);

	}
	
	/**
	 * Relies on tracker, which is only set at the end of onCreate.
	 */
	protected void sendAnalytic(String screenName){
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	/**
	 * Returns true only on SUCCESS. For a recoverable error it shows the Play Services dialog with
	 * request code 9000. It relies on context and activity, which are set in onCreate.
	 */
	private boolean supportsPlayServices() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(DEBUG_TAG, "DEVICE DOES NOT SUPPORT GOOGLE PLAY SERVICES!");
			}
			return false;

		} else {
			Log.d(DEBUG_TAG, "DEVICE SUPPORTS GOOGLE PLAY SERVICES.");
			return true;
		}
	}
	
	private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	protected void updateLeague(){
		
		long now = System.currentTimeMillis();
		long lastUpdate = getPreferenceLong(PREF_LAST_UPDATE_LEAGUE);
		// The request goes out when the last update is older than the interval. For example, with
		// an interval of one hour and a last update 90 minutes ago, diff is later than lastUpdate.
		long diff = now - Config.UPDATE_INTERVAL_LEAGUE;
		if (diff > lastUpdate) {
			Log.d(DEBUG_TAG, "Update league");
			// Stored before the call so the event handler can match the reply by its method
			// string.
			UPDATE_LEAGUE_METHOD = "get_league/" + leagueId + "?timestamp=" + getPreferenceLong(LAST_LEAGUEDATA_TIMESTAMP);
			api.call(UPDATE_LEAGUE_METHOD, new LeagueParser(this));
		} else {
			Log.d(DEBUG_TAG, "No league update required");
		}
	}

	// Preference Handling

	private SharedPreferences getPreferences() {
		// The file name is Config's prefix followed by "myPreferences", opened in private mode.
		return getSharedPreferences(Config.PREFERENCE_FILE_PREFIX + PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getPreferencesEditor() {
		return getPreferences().edit();
	}

	protected String getPreferenceString(String k) {
		return getPreferences().getString(k, "");
	}

	protected int getPreferenceInt(String k) {
		return getPreferences().getInt(k, 0);
	}

	public long getPreferenceLong(String k) {
		return getPreferences().getLong(k, 0);
	}

	/**
	 * Each setter commits synchronously, so the value can be read back at once.
	 */
	protected void setPreferenceString(String k, String v) {
		SharedPreferences.Editor editor = getPreferencesEditor();
		editor.putString(k, v);
		editor.commit();
	}

	protected void setPreferenceInt(String k, int v) {
		SharedPreferences.Editor editor = getPreferencesEditor();
		editor.putInt(k, v);
		editor.commit();
	}

	public void setPreferenceLong(String k, long v) {
		SharedPreferences.Editor editor = getPreferencesEditor();
		editor.putLong(k, v);
		editor.commit();
	}

}
