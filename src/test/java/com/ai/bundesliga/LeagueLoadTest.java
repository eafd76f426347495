/*
 * Loads the league through the launched app and checks what it shows and stores: the round it
 * opens on, the stored timestamp, the refresh rule on resume, and how LeagueParser reads odd input
 * from a stream. start launches the app and waits for the preloader to go; the parser tests call
 * it first, so the league is already stored before they parse over it.
 */
package com.ai.bundesliga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ai.speelschemaCore.api.parsers.LeagueParser;
import com.ai.speelschemaCore.models.MainModel;
import com.ai.speelschemaCore.objects.Team;
import com.ai.speelschemaCore.ui.BaseActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class LeagueLoadTest extends AppTest
{
	ActivityController<? extends Activity>	controller;
	Activity								activity;

	void start() throws Exception
	{
		controller = AppStart.launch();
		activity = controller.get();
		AppStart.waitFor(() -> activity.findViewById(R.id.preloader).getVisibility() == View.GONE);
	}

	SharedPreferences preferences()
	{
		// League 4's preference file, holding the stored timestamp and the last update time.
		return activity.getSharedPreferences("4_myPreferences", Context.MODE_PRIVATE);
	}

	String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	String page()
	{
		return String.join("\n", AppStart.rows(AppStart.page(activity)));
	}

	@Test
	public void firstLoadShowsTheLeagueOpenedOnTheNextRound() throws Exception
	{
		start();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals("Bundesliga", text(R.id.competition));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.topbar).getVisibility());
		assertEquals(4, pager.getAdapter().getCount());
		// Item 2 is round 3: pages count from 0, and the app opens on round 3, which is under way,
		// rather than on round 4.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Round 3", text(R.id.sub));
		assertTrue(page(), page().contains("Alpha 1 0 Delta In progress"));
		assertEquals(STAMP, preferences().getLong(BaseActivity.LAST_LEAGUEDATA_TIMESTAMP, 0));
	}

	@Test
	public void nextRoundOneGetsItsHeader() throws Exception
	{
		// With a single fixture, round 1 is both first and next, and the header must still name
		// it.
		writeLeague(STAMP, "1 1 2 0 0 24 not started");
		start();

		assertEquals("Round 1", text(R.id.sub));
	}

	@Test
	public void refreshAfterFiveMinutesSendsTheTimestampAndUpdatesScores() throws Exception
	{
		start();
		// The same fixtures, except that Alpha now has 2 goals in round 3, so the refreshed page
		// can be told apart.
		writeLeague(STAMP, SEASON[0], SEASON[1], SEASON[2], SEASON[3], "3 1 4 2 0 -1 in progress");
		// Backdated by 301 seconds, just past the five minutes after which a resume reloads.
		preferences().edit().putLong("prefLastUpdateLeague", System.currentTimeMillis() - 301000).commit();

		controller.pause().resume();
		AppStart.waitFor(() -> page().contains("Alpha 2 0 Delta In progress"));

		// Request 0 was the first load; request 1 is the refresh, carrying the stored timestamp.
		assertEquals("http://data-host.example/football_schedule/api/get_league/4?timestamp=" + STAMP, host.getRequests().get(1));
		assertEquals("Bundesliga", text(R.id.competition));
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void noRequestWithinFiveMinutesOfTheLastLoad() throws Exception
	{
		start();
		controller.pause().resume();
		// Time enough for a request to this machine to arrive.
		Thread.sleep(300);

		// Only the launch's request arrived, since the last load is less than five minutes old.
		assertEquals(1, host.getRequests().size());
	}

	@Test
	public void parserSkipsWhatComesBeforeTheTeamsAndFailsOnANonObject() throws Exception
	{
		start();
		MainModel model = new MainModel(activity);
		LeagueParser parser = new LeagueParser(activity);
		parser.setup("get_league/4", null);

		String early = "{\"id\":4,\"name\":\"Other\",\"timestamp\":7,\"standings\":[{\"team_id\":9,\"points\":3}],"
				+ "\"fixtures\":[{\"id\":1,\"round\":1,\"home_team_id\":1,\"away_team_id\":2}],"
				+ "\"teams\":[{\"id\":1,\"name\":\"A\",\"stadium\":\"S\"}]}";
		// Fields before teams are passed over, among them another name and timestamp and standings
		// for an unknown team: the read succeeds, yet the league, its standings and the stored
		// timestamp stay as first loaded.
		assertTrue(parser.read(stream(early)).success);
		assertEquals("Bundesliga", model.getLeague(4).getName());
		assertEquals(4, model.getStandings(4).size());
		assertEquals(STAMP, preferences().getLong(BaseActivity.LAST_LEAGUEDATA_TIMESTAMP, 0));

		// A top-level array is not a league object, so the read fails.
		assertFalse(parser.read(stream("[{\"id\":4}]")).success);
	}

	@Test
	public void parserTakesStandingsFieldsInAnyOrderAndDropsAnUnknownTeam() throws Exception
	{
		start();
		LeagueParser parser = new LeagueParser(activity);
		parser.setup("get_league/4", null);

		String league = "{\"id\":4,\"name\":\"Other\",\"teams\":[{\"id\":1,\"name\":\"A\",\"stadium\":\"S\"},"
				+ "{\"id\":2,\"name\":\"B\",\"stadium\":\"T\"}],\"fixtures\":[{\"id\":1,\"round\":1,\"home_team_id\":1,"
				+ "\"away_team_id\":2,\"date\":{\"date\":\"2026-12-20 15:30:00\",\"timezone\":\"+0100\"}}],"
				+ "\"standings\":[{\"team_id\":9,\"points\":9},{\"points\":3,\"won\":1,\"team_id\":2},{\"team_id\":1,\"lost\":1}]}";
		// Standings come after teams here, with their keys in varied order.
		assertTrue(parser.read(stream(league)).success);

		List<Team> standings = new MainModel(activity).getStandings(4);
		assertEquals(2, standings.size());
		Team first = standings.get(0);
		// Positions follow the standings order with team 9 still counted: B is second and A third,
		// though team 9 is dropped.
		assertEquals("B 2 3 1 T", first.getName() + " " + first.getPosition() + " " + first.getPoints() + " "
				+ first.getMatchesWon() + " " + first.getStadium());
		assertEquals("A 3 1", standings.get(1).getName() + " " + standings.get(1).getPosition() + " " + standings.get(1).getMatchesLost());
	}

	static ByteArrayInputStream stream(String json)
	{
		return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
	}
}
