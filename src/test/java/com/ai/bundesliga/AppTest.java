/*
 * Base for the app tests. Before each test it clears the database helper and Volley singletons,
 * copies the two images from stubs/data into a temporary folder, writes league_4.json from SEASON
 * and serves that folder with a DataHost, which is stopped after the test. A subclass can call
 * writeLeague again to replace the league before the app loads it.
 */
package com.ai.bundesliga;

import com.ai.speelschemaCore.api.VolleyQueue;
import com.ai.speelschemaCore.models.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import datahost.DataHost;

/**
 * Each test is a fresh install of the app with the stubs/ data host serving a league of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	/**
	 * Four teams, one fixture each a round: "round home away homeGoals awayGoals hoursFromNow
	 * status". Rounds 1 and 2 are finished, round 3 is under way and round 4 ahead.
	 */
	static final String[]	SEASON	= { "1 1 2 2 0 -336 finished", "1 3 4 1 1 -312 finished",
			"2 3 1 0 3 -168 finished", "2 4 2 2 1 -167 finished", "3 1 4 1 0 -1 in progress",
			"3 2 3 0 0 24 not started", "4 2 1 0 0 168 not started", "4 4 3 0 0 192 not started" };
	/**
	 * Written as the league's timestamp; tests compare it with the one the app stores and with the
	 * one sent on refresh.
	 */
	static final long		STAMP	= 1000;

	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();
	DataHost				host;

	@Before
	public void startHost() throws Exception
	{
		// The app's singletons belong to the process that a fresh install replaces.
		Field helper = DatabaseHelper.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
		Field volley = VolleyQueue.class.getDeclaredField("instance");
		volley.setAccessible(true);
		if (volley.get(null) != null)
			((VolleyQueue) volley.get(null)).getRequestQueue().stop();
		volley.set(null, null);

		for (String image : new String[] { "teamlogo.png", "teamphoto.jpg" })
			Files.copy(Paths.get("stubs/data", image), new File(folder.getRoot(), image).toPath());
		writeLeague(STAMP, SEASON);
		host = new DataHost(folder.getRoot());
	}

	@After
	public void stopHost()
	{
		host.stop();
	}

	void writeLeague(long timestamp, String... fixtures) throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONArray teams = new JSONArray();
		for (String name : new String[] { "Alpha", "Bravo", "Charlie", "Delta" })
			teams.put(new JSONObject().put("id", teams.length() + 1).put("name", name).put("stadium", name + " Park"));
		JSONArray list = new JSONArray();
		for (String fixture : fixtures)
		{
			// A limit of 7 keeps the status whole, so "in progress" and "not started" keep their
			// space.
			String[] f = fixture.split(" ", 7);
			// Dates are relative to now, so -336 lands 14 days ago and 24 lands tomorrow,
			// formatted in UTC.
			long date = System.currentTimeMillis() + Long.parseLong(f[5]) * 3600000;
			list.put(new JSONObject().put("id", list.length() + 1).put("round", Integer.parseInt(f[0]))
					.put("home_team_id", Integer.parseInt(f[1])).put("away_team_id", Integer.parseInt(f[2]))
					.put("home_goals", Integer.parseInt(f[3])).put("away_goals", Integer.parseInt(f[4])).put("status", f[6])
					.put("date", new JSONObject().put("date", format.format(date)).put("timezone", "+0000")));
		}
		JSONObject league = new JSONObject().put("id", 4).put("name", "Bundesliga").put("country", "Germany")
				.put("timestamp", timestamp).put("teams", teams).put("fixtures", list);
		Files.write(new File(folder.getRoot(), "league_4.json").toPath(), league.toString().getBytes(StandardCharsets.UTF_8));
	}
}
