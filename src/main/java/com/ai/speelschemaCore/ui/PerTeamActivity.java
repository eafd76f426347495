/*
 * Shows one team's fixtures in the stored league, with the team name, the league name, a logo and
 * a blurred header photo. The team id comes from the "id" extra, and without extras the screen
 * stays empty. updateAdapter loads the fixtures, creates the adapter on first use or swaps its
 * data afterwards, and scrolls to the next round. Images load through Volley after the first
 * layout pass. Tapping a different team starts this activity again with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.ai.speelschemaCore.ui;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.speelschemaBase.R;
import com.ai.speelschemaCore.adapters.MatchAdapter;
import com.ai.speelschemaCore.adapters.MatchAdapterListener;
import com.ai.speelschemaCore.api.FadeInNetworkImageView;
import com.ai.speelschemaCore.api.VolleyQueue;
import com.ai.speelschemaCore.objects.Fixture;
import com.ai.speelschemaCore.objects.League;
import com.ai.speelschemaCore.objects.Team;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class PerTeamActivity extends BaseActivity implements MatchAdapterListener {

	private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
	
	private final String TAG = "PerTeamActivity";

	private int teamId = 0;
	private ViewGroup header;

	private MatchAdapter adapter = null;
	/**
	 * Separate from BaseActivity's league field; set from the model in onCreate.
	 */
	private League league;
	private List<Fixture> fixtures;
	private TextView headTextView;
	private TextView sharedText;
	private View globalView;
	private ColorDrawable mBackground;
	private TextView subTextView;
	private Activity activity = this;
	private int topOffset = 0;
	private int nextRoundN = 1;
	private ListView listView;
	private ImageLoader mImageLoader;
	private FadeInNetworkImageView teamLogo;
	private FadeInNetworkImageView headerBackground;
	private ImageButton toStandingsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_per_team);

		mImageLoader = VolleyQueue.getInstance(this).getImageLoader();
		
		header = (ViewGroup) findViewById(R.id.topbar);

		subTextView = (TextView) findViewById(R.id.sub);

		headTextView = (TextView) findViewById(R.id.competition);

		listView = (ListView) findViewById(R.id.list);
		
		teamLogo = (FadeInNetworkImageView) findViewById(R.id.team_logo);
		
		headerBackground = (FadeInNetworkImageView) findViewById(R.id.background_image);

		// goto arrow
		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		globalView = findViewById(R.id.base_view);

		toStandingsButton = (ImageButton) findViewById(R.id.standings_button);
		
		toStandingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), StandingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_right_in, R.anim.in_right_out);
			}

		});
		
		// Bundle
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is loaded and the list stays empty.
		if (extras != null) {
			// A missing "id" extra reads as 0.
			teamId = extras.getInt("id");
			league = model.getLeague(leagueId);
			nextRoundN = model.getNextRound(leagueId);

			subTextView.setText(league.getName());

			final Team team = model.getTeamBasic(teamId);
			
			// Create the new Adapter.
			updateAdapter(team);
			
			// Get the ViewTreeObserver
			final ViewTreeObserver viewTreeObserver = teamLogo.getViewTreeObserver();

			// Image loading and the analytics hit are deferred until the logo view has gone
			// through layout.
			if (viewTreeObserver.isAlive()) {
			    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			            @Override
			            public void onGlobalLayout() {
							// The listener removes itself so it runs once; later layouts would
							// otherwise reload the images and resend the screen hit.
							teamLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							
							// Team logo and background
							updateVisuals(team);
							
							sendAnalytic("Team Schedule Screen - " + team.getName());
			            }
			    });
			}

        }
	}
	
	protected void updateVisuals(Team team){
		
		// Both URLs are built from the team id, e.g. team 12 gives teamlogos/12.png and
		// teamphotos/blur/12.jpg.
		String logoURI = "http://appdata.example/football_schedule/data/teamlogos/" + team.getId() + ".png";
		String teamURI = "http://appdata.example/football_schedule/data/teamphotos/blur/" + team.getId() + ".jpg";
		
		teamLogo.setImageUrl(logoURI, mImageLoader);
		headerBackground.setImageUrl(teamURI, mImageLoader);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the left-slide transition applies to this activity finishing.
		overridePendingTransition(R.anim.in_left_in, R.anim.in_left_out);
	}

	@Override
	public void showByTeam(Team team, View v) {
		// Only open a new page when another team is chosen.
		if (team.getId() != teamId){
			Intent intent = new Intent(this, PerTeamActivity.class);
			intent.putExtra("id", team.getId());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
			startActivity(intent);
			overridePendingTransition(R.anim.in_top_in, R.anim.in_top_out);
		}
	}

	private void updateAdapter(Team team) {
		
		// Updated first so that showByTeam compares taps against the team now shown.
		teamId = team.getId();
		
		fixtures = model.getFixturesByTeam(leagueId, team.getId());
		headTextView.setText(team.getName());
		
		// If the new team has any new Teamlogo (Blur) cached, un-set it.
		teamLogo.setImageBitmap(null);
		// Both image views are cleared so the previous team's images do not stay visible while the
		// new ones load.
		headerBackground.setImageBitmap(null);

		// The header and footer views are added only once, together with the adapter, and the
		// header is added before setAdapter is called.
		if (adapter == null) {
	
			// Top separator
			View v = new View(activity);
			v.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 40));
			listView.addHeaderView(v);
	
			// Bottom separator
			View footer = new View(activity);
			footer.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 40));
			listView.addFooterView(footer);
			// The team id passed here is the team the adapter highlights.
			adapter = new MatchAdapter(activity, fixtures, getResources().getStringArray(R.array.statusses), teamId);

			listView.setAdapter(adapter);
	
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	
		} else {
			// Tricky.
			// Replace the whole dataset using the same object.
			adapter.setFixturesAndTeam(fixtures, team.getId());
			// Needed so the list redraws with the replaced fixtures.
			adapter.notifyDataSetChanged();
		}

		// Scrolls to the first fixture of the next round. Each earlier fixture adds 3 rows to the
		// position (day header, fixture, spacer), plus an offset of 2 (top separator, day header),
		// so the third fixture gives setSelection(8). If no fixture is in that round, the position
		// is left as it is.
		int i = 0;
		for (Fixture f : fixtures) {
			if (f.getRoundN() == nextRoundN) {
				listView.setSelection(i + 2);
				break;
			}
			i += 3;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels only the queued Volley requests tagged with this activity's TAG string.
		RequestQueue volleyQueue = VolleyQueue.getInstance(getApplicationContext()).getRequestQueue();
		if (volleyQueue != null ) volleyQueue.cancelAll(TAG);

	}
}
