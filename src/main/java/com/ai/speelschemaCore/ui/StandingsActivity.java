/*
 * Shows a league's standings table. onCreate looks up the league and its team list through the
 * model and leagueId inherited from BaseActivity, styles the top bar, and binds the teams to a
 * ListView through StandingsAdapter. Tapping a row opens PerTeamActivity for that team. Back
 * navigation uses custom slide animations. onResume logs an analytics screen name and calls
 * updateLeague. The adapter reuses row views through a StandingRowHolder stored in each row's tag.
 */
package com.ai.speelschemaCore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.speelschemaBase.R;
import com.ai.speelschemaCore.Config;
import com.ai.speelschemaCore.objects.League;
import com.ai.speelschemaCore.objects.Team;

import java.util.List;

public class StandingsActivity extends BaseActivity {

	/**
	 * Set in onCreate from leagueId; this class only reads its name.
	 */
	private League league;

	private TextView competitionTextView;
	private ListView listView;
	private StandingsAdapter adapter = null;

	/**
	 * Lets the anonymous item listener pass the activity as the Intent context, since inside the
	 * listener this refers to the listener.
	 */
	private Activity activity = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_standings);

		// Get the correct league from the league ID
		league = model.getLeague(leagueId);

		// Display the flag, if we have one
		if (Config.FLAG_RESOURCE != 0) {
			// A FLAG_RESOURCE of 0 means no flag, because 0 is never a valid resource id; in that
			// case the top bar gets the primary colour instead.
			Drawable flag = getResources().getDrawable(Config.FLAG_RESOURCE);
			((RelativeLayout) findViewById(R.id.topbar)).setBackground(flag);
		} else {
			((RelativeLayout) findViewById(R.id.topbar))
					.setBackgroundColor(getResources().getColor(R.color.primary));
		}

		// We don't need the standings button here, so just hide it
		((ImageButton) findViewById(R.id.standings_button)).setVisibility(View.GONE);

		// Hide the subtitle
		((TextView) findViewById(R.id.sub)).setVisibility(View.GONE);

		// Define the list and the TextView to hold the selected competition name.
		listView = (ListView) findViewById(R.id.list);
		competitionTextView = (TextView) findViewById(R.id.competition);

		// Set the selected competition name.
		competitionTextView.setText(league.getName());

		/**
		 * Define the back button for the toolbar.
		 */
		RelativeLayout allMatchesButton = (RelativeLayout) findViewById(R.id.back_button);
		allMatchesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the toolbar back button through onBackPressed, so it gets the same
				// left-slide animation as the system back key.
				StandingsActivity.this.onBackPressed();
			}
		});

		// Get the teams for the standings.
		List<Team> teams = model.getStandings(leagueId);

		// Define the array adapter for the listview.
		adapter = new StandingsAdapter(this, R.layout.row_standings, teams);
		// Rows appear in the order of the list returned by getStandings, so that order is the
		// table order.
		listView.setAdapter(adapter);

		// Define the how list items meant to be selected.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Set a listener for clicks in the listview.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns the adapter's Team for the tapped row.
				Team team = (Team) parent.getItemAtPosition(position);

				// Open the per-team activity.
				Intent myIntent = new Intent(activity, PerTeamActivity.class);
				// With NO_HISTORY the per-team screen is not kept in the back stack once the user
				// leaves it.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				// PerTeamActivity receives the team under the extra key "id".
				myIntent.putExtra("id", team.getId());
				startActivity(myIntent);
				// This call must follow startActivity to apply to that transition.
				overridePendingTransition(R.anim.in_right_in, R.anim.in_right_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		sendAnalytic("Standings Screen");

		// Update the competition
		updateLeague();
	}

	/**
	 * Override the back pressed to use a custom animation
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the animation applies to the closing transition.
		overridePendingTransition(R.anim.in_left_in, R.anim.in_left_out);
	}

	/**
	 * Caches a row's TextViews so that a recycled row does not need findViewById again.
	 */
	private class StandingRowHolder {
		TextView team;
		TextView position;
		TextView points;

		TextView matches;
		TextView matchesWon;
		TextView matchesDraw;
		TextView matchesLost;

		TextView goalsFor;
		TextView goalsAgainst;
	}

	public class StandingsAdapter extends ArrayAdapter<Team> {

		Context context;
		/**
		 * Layout inflated for each new row.
		 */
		int rowResourceId;

		public StandingsAdapter(Context context, int rowResourceId, List<Team> items) {
			super(context, rowResourceId, items);
			this.context = context;
			this.rowResourceId = rowResourceId;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row reports as enabled, so any row can be clicked.
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			StandingRowHolder holder = null;
			Team team = getItem(position);

			if (row == null) {
				// The cast requires that the context be an Activity; onCreate passes this
				// activity.
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				// attachToRoot is false because the ListView adds the row itself; parent is still
				// passed so the row root's layout params apply.
				row = inflater.inflate(rowResourceId, parent, false);
				holder = new StandingRowHolder();

				holder.team = (TextView) row.findViewById(R.id.team);
				holder.position = (TextView) row.findViewById(R.id.position);
				holder.points = (TextView) row.findViewById(R.id.points);

				holder.matches = (TextView) row.findViewById(R.id.matches);
				holder.matchesWon = (TextView) row.findViewById(R.id.matches_won);
				holder.matchesDraw = (TextView) row.findViewById(R.id.matches_draw);
				holder.matchesLost = (TextView) row.findViewById(R.id.matches_lost);

				holder.goalsFor = (TextView) row.findViewById(R.id.goals_for);
				holder.goalsAgainst = (TextView) row.findViewById(R.id.goals_against);

				// The tag pairs the row with its holder, so the recycled convertView branch can
				// fetch it.
				row.setTag(holder);
			} else {
				holder = (StandingRowHolder) row.getTag();
			}

			// Every field is rewritten on each call, because a recycled row still shows the
			// previous team's values.
			holder.team.setText(team.getName());
			// Integer.toString is needed because setText(int) would treat the number as a string
			// resource id.
			holder.position.setText(Integer.toString(team.getPosition()));
			holder.points.setText(Integer.toString(team.getPoints()));

			holder.matches.setText(Integer.toString(team.getMatchesPlayed()));
			holder.matchesWon.setText(Integer.toString(team.getMatchesWon()));
			holder.matchesDraw.setText(Integer.toString(team.getMatchesDraw()));
			holder.matchesLost.setText(Integer.toString(team.getMatchesLost()));

			holder.goalsFor.setText(Integer.toString(team.getGoalsFor()));
			holder.goalsAgainst.setText(Integer.toString(team.getGoalsAgainst()));

			return row;
		}
	}
}
