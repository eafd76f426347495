/*
 * One page of the round schedule. It reads its round from the arguments, takes that round's
 * fixtures from the host activity's model and league id, and lists them through a MatchAdapter
 * with no team highlighted and a 40-pixel footer.
 */
package com.ai.speelschemaCore.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ai.speelschemaBase.R;
import com.ai.speelschemaCore.adapters.MatchAdapter;
import com.ai.speelschemaCore.objects.Fixture;

import java.util.List;

public class PerRoundFragment extends Fragment {
	public static final String ARG_ROUNDN = "roundN";
	private int roundN = 1;
	private PerRoundActivity activity;
	private MatchAdapter adapter = null;

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		roundN = getArguments().getInt(ARG_ROUNDN);

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_per_round, container, false);
		// The host must be a PerRoundActivity, or this cast throws ClassCastException; the
		// fragment uses the host's model and leagueId.
		activity = (PerRoundActivity) getActivity();

		// ListView
		listView = (ListView) rootView;
		List<Fixture> fixtures = activity.model.getFixturesByRound(activity.leagueId, roundN);
		
		// No team highlighted in the round overview
		adapter = new MatchAdapter(activity, fixtures, getResources().getStringArray(R.array.statusses), 0);
		listView.setAdapter(adapter);

		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		// Bottom separator
		View v = new View(activity);
		// Height is 40 raw pixels, not density-independent units.
		v.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 40));
		listView.addFooterView(v);

		return rootView;
	}

}
