/*
 * Shows the league schedule one round per page in a ViewPager, with a header for the competition
 * and the round on display. Without stored league data it shows only the preloader. onResume asks
 * for a league update, and when the matching ApiJsonEvent succeeds it records the time, reloads
 * the league and rebuilds the pager. Page indexes start at 0 and rounds at 1, so page i shows
 * round i + 1. Tapping a team in a match opens PerTeamActivity for that team.
 */
package com.ai.speelschemaCore.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.speelschemaBase.R;
import com.ai.speelschemaCore.Config;
import com.ai.speelschemaCore.adapters.MatchAdapterListener;
import com.ai.speelschemaCore.api.events.ApiJsonEvent;
import com.ai.speelschemaCore.objects.Team;
import com.ai.speelschemaCore.pager.DepthPageTransformer;
import com.squareup.otto.Subscribe;

public class PerRoundActivity extends BaseActivity implements MatchAdapterListener {

	/**
	 * Separate from BaseActivity's field of the same name; listeners here use it as the Intent
	 * context.
	 */
	private Activity activity = this;
	private int topOffset = 0;

	private TextView roundTextView;
	private TextView competitionTextView;
	private TextView dateTextView;

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	
	private int maxRounds;

	private View headerView;
	private View preloadView;

	/**
	 * Round to jump to, numbered from 1; its page is nextMatchRound - 1.
	 */
	private int nextMatchRound = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_per_round);

		headerView = findViewById(R.id.topbar);
		preloadView = findViewById(R.id.preloader);
		
		// A value of 0 means no flag image is configured.
		if(Config.FLAG_RESOURCE != 0){ 
			Drawable d = getResources().getDrawable(Config.FLAG_RESOURCE);
		    ImageView flagImageView = (ImageView) findViewById(R.id.flag);
		    flagImageView.setImageDrawable(d);
		}
		
		mPager = (ViewPager) findViewById(R.id.pager);

		// League header
		roundTextView = (TextView) findViewById(R.id.sub);
		dateTextView = (TextView) findViewById(R.id.date);
		competitionTextView = (TextView) findViewById(R.id.competition);
		
		ImageButton toStandingsButton = (ImageButton) findViewById(R.id.standings_button);
		
		toStandingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, StandingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_right_in, R.anim.in_right_out);
			}

		});
				
		// goto arrow
		LinearLayout backButton = (LinearLayout) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Converts the round to its page, e.g. round 5 goes to page 4.
				mPager.setCurrentItem(nextMatchRound - 1);
			}
		});

		// league was loaded in BaseActivity.onCreate; null means nothing is stored yet, so only
		// the preloader shows until an update arrives.
		if (league != null) {
			setLeague();
		} else {
			// empty data
			preloadView.setVisibility(View.VISIBLE);
			headerView.setVisibility(View.GONE);
			mPager.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		sendAnalytic("Rounds Schedule Screen");
		// Runs on every resume, but updateLeague only calls the API once the update interval has
		// passed.
		updateLeague();
	}

	private void setLeague() {
		preloadView.setVisibility(View.GONE);
		headerView.setVisibility(View.VISIBLE);
		mPager.setVisibility(View.VISIBLE);

		// maxRounds must be set before the adapter is attached, because getCount returns it.
		maxRounds = model.getRoundsInLeague(leagueId);
		nextMatchRound = model.getNextRound(leagueId);

		competitionTextView.setText(league.getName());

		// Instantiate a ViewPager and a PagerAdapter.
		mPager.setPageTransformer(true, new DepthPageTransformer());
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new PageListener());

		// setHeader is called directly as well, so the header is right even when the selected page
		// does not change and no page-selected event fires.
		mPager.setCurrentItem(nextMatchRound - 1);
		setHeader(nextMatchRound);
	}

	private class PageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int i) {
			// Page i is round i + 1.
			setHeader(i + 1);
		}
	}
	
	/**
	 * Every ApiJsonEvent on the bus reaches this method, so it filters on the method string. After
	 * a failed call the last-update time stays unchanged, and the next resume tries again.
	 */
	@Subscribe public void updateLeagueComplete(ApiJsonEvent event) {
		// the league update call has completed
		if (event.method.equals(UPDATE_LEAGUE_METHOD) && event.success){
			setPreferenceLong(PREF_LAST_UPDATE_LEAGUE, System.currentTimeMillis());
			league = model.getLeague(leagueId); 
			// setLeague builds a new adapter, so every successful update rebuilds all pages.
			if (league != null) setLeague();
			
		} 
	}

	protected void setHeader(int roundN) {
		roundTextView.setText(getResources().getString(R.string.round) + " " + Integer.toString(roundN));
	}
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = new PerRoundFragment();
			Bundle args = new Bundle();
			// The round goes into the arguments, numbered from 1, so a page recreated by
			// FragmentStatePagerAdapter still knows its round.
			args.putInt(PerRoundFragment.ARG_ROUNDN, i + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return maxRounds;
		}
	}

	@Override
	public void showByTeam(Team team, View v) {
		// Opens the chosen team's schedule, passing its id as the "id" extra that PerTeamActivity
		// reads.
		Intent intent = new Intent(activity, PerTeamActivity.class);
		intent.putExtra("id", team.getId());
		startActivity(intent);
		overridePendingTransition(R.anim.in_right_in, R.anim.in_right_out);
	}

}
