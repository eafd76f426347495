/*
 * Callback the hosting screen implements so that MatchAdapter can report which team and which view
 * were tapped.
 */
package com.ai.speelschemaCore.adapters;

import android.view.View;

import com.ai.speelschemaCore.objects.Team;

public interface MatchAdapterListener
{
	public void showByTeam(Team team, View v);
}
