/*
 * Holds one match's data (teams, date, league, round, status, minute, goals) as plain fields, and
 * converts a Status to and from an int and from a text label. A new Fixture starts with status
 * UNKNOWN, both goal counts 0 and both teams null.
 */
package com.ai.speelschemaCore.objects;

import android.annotation.SuppressLint;

import java.util.Date;
import java.util.Locale;

public class Fixture {
	
	public enum Status {
		NOT_STARTED,
		IN_PROGRESS,
		HALFTIME,
		FINISHED,
		FINISHED_AET,
		FINISHED_AP,
		WAITING_FOR_PENALY,
		CANCELLED, 
		POSTPONED,
		ABANDONED,
		UNKNOWN;
		
		/**
		 * Holds a single copy of the constants, because values() builds a new array on every call;
		 * intToStatus indexes into it.
		 */
		public static final Status[] values = Status.values();
	}
	
	/**
	 * The int is the ordinal, so it follows declaration order: reordering or inserting constants
	 * changes what earlier stored ints mean. A null status throws NullPointerException.
	 */
	public static int statusToInt(Status status){
		return status.ordinal();
	}
	
	/**
	 * Inverse of statusToInt, e.g. 3 gives FINISHED; a negative value or one of 11 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Status intToStatus(int in){
		return Status.values[in];
	}
	
	@SuppressLint("DefaultLocale")
	public static Status stringToStatus(String in){
		// Uppercases with the English locale so that matching does not change with the device
		// locale; a null input throws NullPointerException.
		String s = in.toUpperCase(Locale.ENGLISH);
		// Labels use spaces where the constants use underscores, and the spelling "PENALY" must be
		// kept to match. Any unmatched label gives IN_PROGRESS, not UNKNOWN: "finished aet" gives
		// FINISHED_AET, but "Live" gives IN_PROGRESS. UNKNOWN is never returned here.
		return  (s.equals("NOT STARTED")) ? Status.NOT_STARTED :
			(s.equals("IN PROGRESS")) ? Status.IN_PROGRESS :
			(s.equals("HALFTIME")) ? Status.HALFTIME :
			(s.equals("FINISHED")) ? Status.FINISHED :
			(s.equals("FINISHED AET")) ? Status.FINISHED_AET :
			(s.equals("FINISHED AP")) ? Status.FINISHED_AP :
			(s.equals("WAITING FOR PENALY")) ? Status.WAITING_FOR_PENALY :
			(s.equals("CANCELLED")) ? Status.CANCELLED :
			(s.equals("POSTPONED")) ? Status.POSTPONED :
			(s.equals("ABANDONED")) ? Status.ABANDONED :
									Status.IN_PROGRESS;
	}
	
	private int id;
	private Team homeTeam = null;
	private Team awayTeam = null;
	private Date date;
	private Status status = Status.UNKNOWN;
	private int statusMinute;
	private int leagueId;
	private int roundN;
	private int homeGoals=0;
	private int awayGoals=0;
	
	public int getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public Team getHomeTeam() {
		return this.homeTeam;
	}

	public void setHomeTeam(Team homeTeam) {
		this.homeTeam = homeTeam;
	}

	public Team getAwayTeam() {
		return awayTeam;
	}

	public void setAwayTeam(Team awayTeam) {
		this.awayTeam = awayTeam;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
	
	public int getStatusMinute(){
		return statusMinute;
	}

	public void setStatusMinute(int statusMinute) {
		this.statusMinute = statusMinute;
	}

	public int getLeagueId() {
		return leagueId;
	}

	public void setLeagueId(int leagueId) {
		this.leagueId = leagueId;
	}

	public int getRoundN() {
		return roundN;
	}

	public void setRoundN(int roundN) {
		this.roundN = roundN;
	}

	public int getHomeGoals() {
		return homeGoals;
	}

	public void setHomeGoals(int homeGoals) {
		this.homeGoals = homeGoals;
	}

	public int getAwayGoals() {
		return awayGoals;
	}

	public void setAwayGoals(int awayGoals) {
		this.awayGoals = awayGoals;
	}
	
}
