/*
 * Drives the three screens as a user would: the rounds pager with its back arrow and standings
 * button, a team's schedule opened from a row, and the standings list. Each move between screens
 * goes through next, which takes the intent the last activity started, checks its target and opens
 * it as Android would; screenHits reads, in order, the screen names logged under the Tracker tag.
 */
package com.ai.bundesliga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.speelschemaCore.ui.PerTeamActivity;
import com.ai.speelschemaCore.ui.StandingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScreensTest extends AppTest
{
	Activity rounds() throws Exception
	{
		Activity activity = AppStart.launch().get();
		AppStart.waitFor(() -> activity.findViewById(R.id.preloader).getVisibility() == View.GONE);
		return activity;
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The row on screen that shows the text.
	 */
	static View row(ListView list, String text)
	{
		// Only rows laid out on screen are children, unlike AppStart.rows, which builds every row
		// from the adapter.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppStart.text(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError(text + " not on screen");
	}

	static int color(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	static Activity next(Activity activity, Class<?> type) throws Exception
	{
		// getNextStartedActivity consumes the intent, so each started activity is taken once.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return AppStart.open(intent).get();
	}

	static List<String> screenHits()
	{
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
			hits.add(item.msg.substring(item.msg.indexOf(": ") + 2));
		return hits;
	}

	@Test
	public void roundsSwipeBackArrowAndStandingsButton() throws Exception
	{
		Activity activity = rounds();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		pager.setCurrentItem(0);
		// A flush only: the condition already holds, so this runs the main looper once.
		AppStart.waitFor(() -> true);
		assertEquals("Round 1", text(activity, R.id.sub));
		List<String> rows = AppStart.rows(AppStart.page(activity));
		// A header a day, a spacer between days, then the list's footer.
		assertEquals(6, rows.size());
		assertTrue(rows.get(1), rows.get(1).endsWith("Alpha 2 0 Bravo Finished"));
		// Row 2 is the spacer between the two days, rows 0 and 3 are their headers and row 5 is
		// the footer.
		assertEquals("", rows.get(2));
		assertTrue(rows.get(4), rows.get(4).endsWith("Charlie 1 1 Delta Finished"));
		int primary = activity.getResources().getColor(R.color.primary);
		// A finished match's status is drawn in primary, while the not-started one below is drawn
		// in light_text.
		assertEquals(primary, color(row(AppStart.page(activity), "Alpha 2 0 Bravo"), R.id.status));

		activity.findViewById(R.id.back_button).performClick();
		AppStart.waitFor(() -> true);
		// From round 1 the back arrow goes to item 2, round 3, the round the app opened on.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Round 3", text(activity, R.id.sub));
		View notStarted = row(AppStart.page(activity), "Bravo - - Charlie Not started");
		assertEquals(activity.getResources().getColor(R.color.light_text), color(notStarted, R.id.status));

		activity.findViewById(R.id.standings_button).performClick();
		next(activity, StandingsActivity.class);
		assertEquals("Rounds Schedule Screen", screenHits().get(0));
	}

	@Test
	public void teamScheduleFromARoundsRow() throws Exception
	{
		// Rounds enough after the next one to scroll it to the top.
		String[] season = Arrays.copyOf(SEASON, SEASON.length + 6);
		for (int round = 5; round <= 10; round++)
			season[SEASON.length + round - 5] = round + " 1 2 0 0 " + round * 168 + " not started";
		writeLeague(STAMP, season);
		Activity rounds = rounds();
		// Tapping the home team of round 3's fixture opens Alpha's schedule.
		row(AppStart.page(rounds), "Alpha 1 0 Delta").findViewById(R.id.home_team).performClick();
		Activity team = next(rounds, PerTeamActivity.class);
		// Each image fades in once loaded.
		AppStart.waitFor(() -> ((ImageView) team.findViewById(R.id.background_image)).getDrawable() instanceof TransitionDrawable
				&& ((ImageView) team.findViewById(R.id.team_logo)).getDrawable() instanceof TransitionDrawable);

		assertEquals("Alpha", text(team, R.id.competition));
		assertEquals("Bundesliga", text(team, R.id.sub));
		// The logo and the blurred photo were both fetched from the host by team id.
		assertTrue(host.getRequests().contains("http://appdata.example/football_schedule/data/teamlogos/1.png"));
		assertTrue(host.getRequests().contains("http://appdata.example/football_schedule/data/teamphotos/blur/1.jpg"));
		ListView list = (ListView) team.findViewById(R.id.list);
		// Alpha plays in all ten rounds: four from SEASON and the six added.
		assertEquals(10, AppStart.rows(list).stream().filter(row -> row.contains("Alpha")).count());
		// Scrolled to the next round: round 3's fixture is the first row shown.
		assertTrue(AppStart.text(list.getChildAt(0)).contains("Alpha 1 0 Delta"));
		View row = row(list, "Alpha 1 0 Delta");
		// The team whose schedule is shown is coloured team_text_current; its opponent keeps
		// team_text.
		assertEquals(team.getResources().getColor(R.color.team_text_current), color(row.findViewById(R.id.home_team), R.id.team));
		assertEquals(team.getResources().getColor(R.color.team_text), color(row.findViewById(R.id.away_team), R.id.team));
		// Index 1, since the rounds screen was logged first.
		assertEquals("Team Schedule Screen - Alpha", screenHits().get(1));

		row.findViewById(R.id.away_team).performClick();
		Activity other = next(team, PerTeamActivity.class);
		assertEquals("Delta", text(other, R.id.competition));

		team.findViewById(R.id.standings_button).performClick();
		next(team, StandingsActivity.class);
		team.findViewById(R.id.back_button).performClick();
		// Back finishes the team screen rather than starting another.
		assertTrue(team.isFinishing());
	}

	@Test
	public void standingsByPositionOpenATeam() throws Exception
	{
		Activity rounds = rounds();
		rounds.findViewById(R.id.standings_button).performClick();
		Activity standings = next(rounds, StandingsActivity.class);
		AppStart.waitFor(() -> true);

		assertNotNull(standings.findViewById(R.id.topbar).getBackground());
		assertEquals("Bundesliga", text(standings, R.id.competition));
		ListView list = (ListView) standings.findViewById(R.id.list);
		// position, team, played, won, draw, lost, for, against, points
		assertEquals(List.of("1 Alpha 2 2 0 0 5 0 6", "2 Delta 2 1 1 0 3 2 4", "3 Charlie 2 0 1 1 1 4 1",
				"4 Bravo 2 0 0 2 1 4 0"), AppStart.rows(list));
		assertEquals("Standings Screen", screenHits().get(1));

		// Position 1 is Delta's row, the second in the list.
		list.performItemClick(row(list, "Delta"), 1, 1);
		Activity team = next(standings, PerTeamActivity.class);
		assertEquals("Delta", text(team, R.id.competition));

		standings.findViewById(R.id.back_button).performClick();
		assertTrue(standings.isFinishing());
	}
}
