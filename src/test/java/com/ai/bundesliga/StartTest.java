/*
 * Checks that launching the app while the data host has no file for league 4 opens the rounds
 * screen with only the preloader showing, with this app's league settings in Config. The check
 * waits until the host has seen exactly one request, which must ask for league 4 with timestamp
 * -1.
 */
package com.ai.bundesliga;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.ai.speelschemaCore.Config;
import com.ai.speelschemaCore.ui.PerRoundActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class StartTest extends AppTest
{
	@Test
	public void launcherOpensRoundsWithThePreloaderAndAsksForTheLeague() throws Exception
	{
		// The host has no league yet, so the screen stays as it starts.
		new File(folder.getRoot(), "league_4.json").delete();
		Activity activity = AppStart.launch().get();
		AppStart.waitFor(() -> host.getRequests().size() == 1);

		assertEquals(DEApplication.class, RuntimeEnvironment.getApplication().getClass());
		assertEquals(PerRoundActivity.class, activity.getClass());
		assertEquals(4, Config.DEFAULT_LEAGUE_ID);
		assertEquals("4_", Config.PREFERENCE_FILE_PREFIX);
		assertEquals(R.drawable.flag, Config.FLAG_RESOURCE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.preloader).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.topbar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
		// DataHost records the request before it looks for league_4.json, so this request is
		// counted even though its reply is a 404 here.
		assertEquals("http://data-host.example/football_schedule/api/get_league/4?timestamp=-1", host.getRequests().get(0));
	}
}
