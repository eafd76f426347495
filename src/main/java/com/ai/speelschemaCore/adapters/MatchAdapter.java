/*
 * Turns a list of fixtures into list rows of three kinds: a day header, a fixture row and a spacer
 * between days. setFixturesAndTeam flattens the list into one type per row position, and stores
 * header texts and fixtures in maps keyed by those same positions. getView reads the row's type
 * and then the matching map entry. Recycled rows keep their child views in a holder stored in the
 * view's tag. Taps on either team are passed to the hosting context, and the current team's names
 * are drawn in a separate colour.
 */
package com.ai.speelschemaCore.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.speelschemaBase.R;
import com.ai.speelschemaCore.objects.Fixture;
import com.ai.speelschemaCore.objects.Team;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MatchAdapter extends BaseAdapter
{
	/**
	 * Android requires view types to run from 0 to getViewTypeCount() - 1, so these three values
	 * must stay 0, 1 and 2.
	 */
	public static final int TYPE_DAYHEAD = 0;
	public static final int TYPE_FIXTURE = 1;
	public static final int TYPE_SPACER = 2;

	private static final int matchRowResource = R.layout.row_match;
	private static final int headRowResource = R.layout.row_header;
	private static final int spacerRowResource = R.layout.row_spacer;

	int currentTeamId = 0;
	Activity context;
	ColorStateList clCurrent;
	ColorStateList clDefault;
	DateFormat dateFormat;
	DateFormat timeFormat;

	/**
	 * Each row has one entry in types; only header positions have a key in days and only fixture
	 * positions have a key in fixtures.
	 */
	HashMap<Integer, Fixture> fixtures;
	HashMap<Integer, String> days;
	List<Integer> types;

	MatchAdapterListener listener;

	/**
	 * Indexed by Fixture.statusToInt, so the array needs an entry for every index that method
	 * returns.
	 */
	String statusses[];

	/**
	 * The context is cast to both Activity, which supplies the layout inflater, and
	 * MatchAdapterListener, so any other context throws ClassCastException.
	 */
	public MatchAdapter(Context context, List<Fixture> fixtures, String statusses[], int currentTeamId)
	{
		this.context = (Activity) context;
		dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		timeFormat = new SimpleDateFormat("HH:mm");
		this.clCurrent = context.getResources().getColorStateList(R.color.team_text_current);
		this.clDefault = context.getResources().getColorStateList(R.color.team_text);
		setFixturesAndTeam(fixtures, currentTeamId);

		// The field declarations for these colours appear further down, next to getView, the only
		// method that uses them.
		matchColorDone = this.context.getResources().getColor(R.color.primary);
		matchColorDefault = this.context.getResources().getColor(R.color.light_text);

		listener = (MatchAdapterListener) context;
		this.statusses = statusses;
	}

	/**
	 * Rebuilds all three row structures from scratch on each call and sets the team whose names
	 * are highlighted.
	 */
	public void setFixturesAndTeam(List<Fixture> fixtureList, int currentTeamId)
	{
		this.currentTeamId = currentTeamId;

		// 0 is no day, so the first fixture always opens a header. Only the previous fixture's day
		// is compared, so fixtures must be sorted by date, or a day gets several headers.
		int lastDay = 0;
		Calendar c = Calendar.getInstance();

		types = new ArrayList<Integer>();
		fixtures = new HashMap<Integer, Fixture>();
		days = new HashMap<Integer, String>();
		int i = 0;
		for (Fixture fixture : fixtureList)
		{
			c.setTime(fixture.getDate());
			// The key is unique per calendar day because the day of the year never exceeds 366:
			// day 45 of year Y gives Y * 1000 + 45.
			int day = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
			if (lastDay != day)
			{
				lastDay = day;
				// i always equals types.size() here, so both tests mean "not the first header".
				// For example, two fixtures on one day and one on the next give HEAD, FIX, FIX,
				// SPACER, HEAD, FIX, with days keyed at 0 and 4 and fixtures at 1, 2 and 5.
				if (types.size() > 0 && i > 0)
				{
					types.add(TYPE_SPACER);
					i++;
				}
				types.add(TYPE_DAYHEAD);
				// The header shows the full date in the default locale's long format, so fixture
				// rows only need the time.
				days.put(i, dateFormat.format(fixture.getDate()));
				i++;
			}
			types.add(TYPE_FIXTURE);
			fixtures.put(i, fixture);
			i++;
		}
	}

	/**
	 * Each holder caches child views so that a recycled row skips findViewById.
	 */
	private class HeadRowHolder
	{
		public TextView date;
	}

	private class MatchRowHolder
	{
		public RelativeLayout homeContainer;
		public RelativeLayout awayContainer;
		public TextView date;
		public TextView status;
		public TextView homeTeam;
		public TextView awayTeam;
		public TextView homeTeamGoals;
		public TextView awayTeamGoals;
	}

	private class SpacerRowHolder
	{
	}

	/**
	 * Rows as a whole never react to clicks; only the two team containers do, through their own
	 * listeners.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	@Override
	public int getItemViewType(int position)
	{
		return types.get(position);
	}

	@Override
	public int getViewTypeCount()
	{
		// Must match the three TYPE_ constants above.
		return 3;
	}

	@Override
	public int getCount()
	{
		return types.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Row data is read from the position-keyed maps rather than through getItem.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	int matchColorDone;
	int matchColorDefault;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HeadRowHolder headRowHolder = null;
		MatchRowHolder matchRowHolder = null;
		SpacerRowHolder spacerRowHolder = null;

		// A view is inflated only when none is recycled. The list reuses only views that share
		// this position's type, so the tag casts below match.
		if (convertView == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			switch (getItemViewType(position))
			{
			case TYPE_DAYHEAD:
				convertView = inflater.inflate(headRowResource, null);
				headRowHolder = new HeadRowHolder();
				headRowHolder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(headRowHolder);
				break;
			case TYPE_FIXTURE:
				convertView = inflater.inflate(matchRowResource, null);
				matchRowHolder = new MatchRowHolder();
				matchRowHolder.homeContainer = (RelativeLayout) convertView.findViewById(R.id.home_team);
				matchRowHolder.awayContainer = (RelativeLayout) convertView.findViewById(R.id.away_team);
				matchRowHolder.homeTeam = (TextView) matchRowHolder.homeContainer.findViewById(R.id.team);
				matchRowHolder.homeTeamGoals = (TextView) matchRowHolder.homeContainer.findViewById(R.id.goals_text);
				matchRowHolder.awayTeam = (TextView) matchRowHolder.awayContainer.findViewById(R.id.team);
				matchRowHolder.awayTeamGoals = (TextView) matchRowHolder.awayContainer.findViewById(R.id.goals_text);
				matchRowHolder.date = (TextView) convertView.findViewById(R.id.date);
				matchRowHolder.status = (TextView) convertView.findViewById(R.id.status);
				convertView.setTag(matchRowHolder);
				break;
			case TYPE_SPACER:
				convertView = inflater.inflate(spacerRowResource, null);
				spacerRowHolder = new SpacerRowHolder();
				convertView.setTag(spacerRowHolder);
				break;
			}
		}

		Fixture fixture;
		Boolean matchDone;
		// This runs for both new and recycled views, so every field the row shows must be set
		// again here.
		switch (getItemViewType(position))
		{
		case TYPE_DAYHEAD:
			String day = days.get(position);
			headRowHolder = (HeadRowHolder) convertView.getTag();
			headRowHolder.date.setText(day);
			break;
		case TYPE_FIXTURE:
			matchDone = false;
			fixture = fixtures.get(position);
			matchRowHolder = (MatchRowHolder) convertView.getTag();

			final Team homeTeam = fixture.getHomeTeam();
			final Team awayTeam = fixture.getAwayTeam();

			// The listeners are replaced on each bind, so a recycled row reports the teams of its
			// current fixture through the captured final locals.
			matchRowHolder.homeContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.showByTeam(homeTeam, v);
				}
			});

			matchRowHolder.awayContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.showByTeam(awayTeam, v);
				}
			});

			matchRowHolder.homeTeam.setText(fixture.getHomeTeam().getName());
			matchRowHolder.awayTeam.setText(fixture.getAwayTeam().getName());
			// The team whose id equals currentTeamId gets the highlight colour; with the default
			// of 0, no team is highlighted unless a team has id 0.
			matchRowHolder.homeTeam.setTextColor(fixture.getHomeTeam().getId() == currentTeamId ? clCurrent : clDefault);
			matchRowHolder.awayTeam.setTextColor(fixture.getAwayTeam().getId() == currentTeamId ? clCurrent : clDefault);

			// finished matches fall through so their score is shown as well
			switch (fixture.getStatus())
			{
			case FINISHED:
			case FINISHED_AET:
			case FINISHED_AP:
				matchDone = true;
			// Live statuses also show the score, but matchDone stays false, so their time and
			// status keep the default colour. Every other status shows "-".
			case IN_PROGRESS:
			case HALFTIME:
			case WAITING_FOR_PENALY:
				matchRowHolder.homeTeamGoals.setText(Integer.toString(fixture.getHomeGoals()));
				matchRowHolder.awayTeamGoals.setText(Integer.toString(fixture.getAwayGoals()));
				break;
			default:
				matchRowHolder.homeTeamGoals.setText("-");
				matchRowHolder.awayTeamGoals.setText("-");
				break;
			}

			matchRowHolder.date.setText(timeFormat.format(fixture.getDate()));
			matchRowHolder.status.setText(statusses[Fixture.statusToInt(fixture.getStatus())]);
			// Only finished matches switch the time and status text to the primary colour.
			matchRowHolder.date.setTextColor(matchDone ? matchColorDone : matchColorDefault);
			matchRowHolder.status.setTextColor(matchDone ? matchColorDone : matchColorDefault);
			break;
		case TYPE_SPACER:
			break;
		}

		return convertView;
	}
}
