/*
 * Mutable holder for a team's name and stadium plus the counts of its standings row. It derives
 * nothing, so played against won, drawn and lost, or home plus away, are only as consistent as the
 * setter calls that fill them.
 */
package com.ai.speelschemaCore.objects;

/**
 * A team with its standings figures.
 */
public class Team {

	private int id;
	private String name;
	private String stadium;
	/**
	 * Table place as set from outside; nothing here orders teams by points.
	 */
	private int position;
	private int points;
	/**
	 * Stored beside the home and away counts rather than summed from them, so a reader can't
	 * assume the three agree.
	 */
	private int matchesPlayed;
	private int matchesPlayedHome;
	private int matchesPlayedAway;
	private int matchesWon;
	private int matchesDraw;
	private int matchesLost;
	/**
	 * Goal difference is not stored; a reader works it out from goalsFor and goalsAgainst.
	 */
	private int goalsFor;
	private int goalsAgainst;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStadium() {
		return stadium;
	}

	public void setStadium(String stadium) {
		this.stadium = stadium;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getMatchesPlayed() {
		return matchesPlayed;
	}

	public void setMatchesPlayed(int matchesPlayed) {
		this.matchesPlayed = matchesPlayed;
	}

	public int getMatchesPlayedHome() {
		return matchesPlayedHome;
	}

	public void setMatchesPlayedHome(int matchesPlayedHome) {
		this.matchesPlayedHome = matchesPlayedHome;
	}

	public int getMatchesPlayedAway() {
		return matchesPlayedAway;
	}

	public void setMatchesPlayedAway(int matchesPlayedAway) {
		this.matchesPlayedAway = matchesPlayedAway;
	}

	public int getMatchesWon() {
		return matchesWon;
	}

	public void setMatchesWon(int matchesWon) {
		this.matchesWon = matchesWon;
	}

	public int getMatchesDraw() {
		return matchesDraw;
	}

	public void setMatchesDraw(int matchesDraw) {
		this.matchesDraw = matchesDraw;
	}

	public int getMatchesLost() {
		return matchesLost;
	}

	public void setMatchesLost(int matchesLost) {
		this.matchesLost = matchesLost;
	}

	public int getGoalsFor() {
		return goalsFor;
	}

	public void setGoalsFor(int goalsFor) {
		this.goalsFor = goalsFor;
	}

	public int getGoalsAgainst() {
		return goalsAgainst;
	}

	public void setGoalsAgainst(int goalsAgainst) {
		this.goalsAgainst = goalsAgainst;
	}

}
