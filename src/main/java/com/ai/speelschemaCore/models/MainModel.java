/*
 * Stores football leagues, teams and fixtures in a SQLite database of three tables and turns query
 * rows back into League, Team and Fixture objects. Fixture reads first load the league's teams
 * into a map keyed by team id, so the home and away ids in each fixture row resolve to Team
 * objects. Writes insert or overwrite rows by primary key inside one transaction per call. Fixture
 * dates are stored as text in the pattern yyyy-MM-dd HH:mm:ss, which the readers parse back with
 * the same pattern. onUpgrade drops every table and calls onCreate again, so stored data is
 * discarded rather than migrated.
 */
package com.ai.speelschemaCore.models;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ai.speelschemaCore.objects.Fixture;
import com.ai.speelschemaCore.objects.League;
import com.ai.speelschemaCore.objects.Team;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainModel {

	/**
	 * Tag for the verbose log lines written after each reset or write.
	 */
	private final String DEBUG_TAG = "MainModel";
	
	/**
	 * Each method asks this helper for a readable or writable database at the moment it runs,
	 * rather than holding one open.
	 */
	DatabaseHelper dbHelper;
	private Context context;
	
	public MainModel(Context context){
		super();
		dbHelper = DatabaseHelper.getHelper(context);
		this.context = context;
	}
	
    /**
     * Every table's id is its primary key, which is what lets the REPLACE writes below overwrite
     * an existing row that has the same id instead of adding a duplicate.
     */
    public static  void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE Leagues (id INT PRIMARY KEY, name TEXT, country TEXT, modified DATE);");

      db.execSQL("CREATE TABLE Teams (id INT PRIMARY KEY, leagueId INT, name TEXT, stadium TEXT, matchesPlayed INT, matchesPlayedHome INT, matchesPlayedAway INT," +
      		"matchesWon INT, matchesDraw INT, matchesLost INT," +
      		"goalsFor INT, goalsAgainst INT, points INT, position INT);" +
      		"CREATE INDEX standing ON Teams(leagueId, position);" +
      		"CREATE INDEX byLeague ON Teams(leagueId);");
      
      db.execSQL("CREATE TABLE Fixtures (id INT PRIMARY KEY, leagueId INT, roundN INT," +
      		"homeTeamId INT, awayTeamId INT," +
      		"date DATE, status INT, statusMinute INT," +
      		"homeGoals INT, awayGoals INT);" +
      		"CREATE INDEX byTeam ON Fixtures(leagueId, homeTeamId," +
      		"awayTeamId);" +
      		"CREATE INDEX byRound ON Fixtures(leagueId, roundN);");
    }	
    
    /**
     * Nothing is carried over: all leagues, teams and fixtures are gone until they are written
     * again.
     */
    public static void onUpgrade(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS Leagues");
        db.execSQL("DROP TABLE IF EXISTS Teams");
        db.execSQL("DROP TABLE IF EXISTS Fixtures");

        onCreate(db);
    }
	
	/**
	 * Returns null when no league has this id; the modified column is not read.
	 */
	public League getLeague(int leagueId) {
		SQLiteDatabase db =  dbHelper.getReadableDatabase();
		League league = null;
			
		String query = "SELECT * FROM Leagues WHERE id = ?";
		Cursor c = db.rawQuery(query, new String[]  {Integer.toString(leagueId) });
		if (c.moveToFirst()) {
  			  league = new League();
			  league.setId(c.getInt(c.getColumnIndex("id")));
			  league.setName(c.getString(c.getColumnIndex("name")));
			  league.setCountry(c.getString(c.getColumnIndex("country")));
  		  }
		c.close();
		return league;
	}
	
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Team> getTeamsBasic(int leagueId){
		SQLiteDatabase db =  dbHelper.getReadableDatabase();
		HashMap<Integer, Team> teams = null;
		
		String query = "SELECT * FROM Teams WHERE leagueId = ?";
		Cursor c = db.rawQuery(query, new String[]  {Integer.toString(leagueId) });
		
		if (c.moveToFirst()) {
			teams = new HashMap<Integer, Team>();
  			while(!c.isAfterLast()) {
  				Team team = new Team();
  				team.setId(c.getInt(c.getColumnIndex("id")));
  				team.setName(c.getString(c.getColumnIndex("name")));
  				team.setStadium(c.getString(c.getColumnIndex("stadium")));
 
  				teams.put(team.getId(), team);
  				c.moveToNext();
  			}
		}
		c.close();
		return teams;
	}
	
	/**
	 * Unlike getLeague, an unknown id gives a blank Team instead of null, so callers cannot rely
	 * on a null check to detect it.
	 */
	public Team getTeamBasic(int teamId){
		SQLiteDatabase db =  dbHelper.getReadableDatabase();
		Team team = new Team();
		
		String query = "SELECT * FROM Teams WHERE id = ?";
		Cursor c = db.rawQuery(query, new String[]  {Integer.toString(teamId) });
		
		if (c.moveToFirst()) {
			team.setId(c.getInt(c.getColumnIndex("id")));
			team.setName(c.getString(c.getColumnIndex("name")));
			team.setStadium(c.getString(c.getColumnIndex("stadium")));
		}
		c.close();
		return team;
	}

	
	/**
	 * Fixtures come back in ascending date order; a fixture whose team id is not in the map gets a
	 * null team rather than being skipped.
	 */
	public List<Fixture> getFixturesByRound(int leagueId, int roundN){
		SQLiteDatabase db =  dbHelper.getReadableDatabase();
		HashMap<Integer, Team> teams = getTeamsBasic(leagueId);
		List<Fixture> fixtures = new ArrayList<Fixture>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// getTeamsBasic returns null when the league has no teams
		if (teams != null && teams.size() > 0){
			String query = "SELECT * FROM Fixtures WHERE leagueId = ? AND roundN = ? ORDER BY date ASC";
			Cursor c = db.rawQuery(query, new String[] {Integer.toString(leagueId), Integer.toString(roundN)});
			
			if (c.moveToFirst()) {
				while(!c.isAfterLast()) {
					Fixture fixture = new Fixture();
					
					fixture.setId(c.getInt(c.getColumnIndex("id")));
					fixture.setRoundN(c.getInt(c.getColumnIndex("roundN")));
					fixture.setHomeTeam(teams.get(c.getInt(c.getColumnIndex("homeTeamId"))));
					fixture.setAwayTeam(teams.get(c.getInt(c.getColumnIndex("awayTeamId"))));
					// If the stored text does not parse, the stack trace is printed, the date
					// stays unset and the fixture is still added to the list.
					try {
						fixture.setDate(sdf.parse(c.getString(c.getColumnIndex("date"))));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					fixture.setStatus(Fixture.intToStatus(c.getInt(c.getColumnIndex("status"))));
					fixture.setHomeGoals(c.getInt(c.getColumnIndex("homeGoals")));
					fixture.setAwayGoals(c.getInt(c.getColumnIndex("awayGoals")));
					fixtures.add(fixture);
					c.moveToNext();
				}
					
			}		
			c.close();
		}
		return fixtures;
	}
	
	/**
	 * Finds the lowest round number among fixtures dated after now whose status is one of the five
	 * listed codes; for example, if rounds 3 and 4 both still have such fixtures, LIMIT 0,1 after
	 * ORDER BY roundN returns 3. Falls back to 1 when none match. The date test compares text,
	 * which orders correctly because the fixed-width pattern runs from year down to second.
	 */
	public int getNextRound(int leagueId) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int roundN = 1;
		SQLiteDatabase db =  dbHelper.getReadableDatabase();
				
		String query = "SELECT roundN FROM Fixtures WHERE leagueId = ? AND date > ? AND status IN (" 
				+ Fixture.statusToInt(Fixture.Status.IN_PROGRESS) + "," 
				+ Fixture.statusToInt(Fixture.Status.NOT_STARTED) + "," 
				+ Fixture.statusToInt(Fixture.Status.WAITING_FOR_PENALY) + "," 
				+ Fixture.statusToInt(Fixture.Status.UNKNOWN) + "," 
				+ Fixture.statusToInt(Fixture.Status.HALFTIME) 
				+ ") ORDER BY roundN ASC LIMIT 0,1";
		
		// The current time is formatted with the same pattern and default time zone as
		// setFixtures, so both sides of the comparison are in one format.
		Cursor c = db.rawQuery(query, new String[] {Integer.toString(leagueId), sdf.format(new Date())});
		
		if (c.moveToFirst()) {
			roundN = c.getInt(c.getColumnIndex("roundN"));
		}
		c.close();
		return roundN;
	}

	/**
	 * MAX over no matching rows still yields one row, with a NULL value, so moveToFirst succeeds
	 * even for a league with no fixtures.
	 */
	public int getRoundsInLeague(int leagueId){
		int rounds = 0;
		SQLiteDatabase db =  dbHelper.getReadableDatabase();
		String query = "SELECT MAX(roundN) as nRounds FROM Fixtures WHERE leagueId = ?";
		Cursor c = db.rawQuery(query, new String[] {Integer.toString(leagueId)});
		
		if (c.moveToFirst()) {
			rounds = c.getInt(c.getColumnIndex("nRounds"));
			c.close();
		}
		return rounds;
	}
	
	/**
	 * Matches the team on either the home or the away side; the binding order must follow the
	 * three placeholders: league, then the team id twice.
	 */
	public List<Fixture> getFixturesByTeam(int leagueId, int teamId){
		SQLiteDatabase db =  dbHelper.getReadableDatabase();
		HashMap<Integer, Team> teams = getTeamsBasic(leagueId);
		List<Fixture> fixtures = new ArrayList<Fixture>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// getTeamsBasic returns null when the league has no teams
		if (teams != null && teams.size() > 0){
			String query = "SELECT * FROM Fixtures WHERE leagueId = ? AND (homeTeamId = ? OR awayTeamId = ?) ORDER BY date ASC";
			Cursor c = db.rawQuery(query, new String[] {Integer.toString(leagueId), Integer.toString(teamId), Integer.toString(teamId)});
			
			if (c.moveToFirst()) {
				while(!c.isAfterLast()) {
					Fixture fixture = new Fixture();
					
					fixture.setId(c.getInt(c.getColumnIndex("id")));
					fixture.setRoundN(c.getInt(c.getColumnIndex("roundN")));
					fixture.setHomeTeam(teams.get(c.getInt(c.getColumnIndex("homeTeamId"))));
					fixture.setAwayTeam(teams.get(c.getInt(c.getColumnIndex("awayTeamId"))));
					try {
						fixture.setDate(sdf.parse(c.getString(c.getColumnIndex("date"))));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					fixture.setStatus(Fixture.intToStatus(c.getInt(c.getColumnIndex("status"))));
					fixture.setHomeGoals(c.getInt(c.getColumnIndex("homeGoals")));
					fixture.setAwayGoals(c.getInt(c.getColumnIndex("awayGoals")));
					fixtures.add(fixture);
					c.moveToNext();
				}
				c.close();
				return fixtures;		
			}
			c.close();
		}
		return fixtures;
	}
	
	/**
	 * Teams come back in their stored position order; the standing is read as saved, not
	 * recomputed from the match counts.
	 */
	public List<Team> getStandings(int leagueId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		List<Team> teams = new ArrayList<Team>();
		
		String query = "SELECT * FROM Teams WHERE leagueId = ? ORDER BY position ASC";
		Cursor c = db.rawQuery(query, new String[]  {Integer.toString(leagueId) });
		if (c.moveToFirst()) {
			while(!c.isAfterLast()) {
				Team team = new Team();
				team.setId(c.getInt(c.getColumnIndex("id")));
				team.setName(c.getString(c.getColumnIndex("name")));
				team.setStadium(c.getString(c.getColumnIndex("stadium")));
				team.setPosition(c.getInt(c.getColumnIndex("position")));
				team.setPoints(c.getInt(c.getColumnIndex("points")));
				team.setMatchesPlayed(c.getInt(c.getColumnIndex("matchesPlayed")));
				team.setMatchesPlayedHome(c.getInt(c.getColumnIndex("matchesPlayedHome")));
				team.setMatchesPlayedAway(c.getInt(c.getColumnIndex("matchesPlayedAway")));
				team.setMatchesWon(c.getInt(c.getColumnIndex("matchesWon")));
				team.setMatchesDraw(c.getInt(c.getColumnIndex("matchesDraw")));
				team.setMatchesLost(c.getInt(c.getColumnIndex("matchesLost")));
				team.setGoalsFor(c.getInt(c.getColumnIndex("goalsFor")));
				team.setGoalsAgainst(c.getInt(c.getColumnIndex("goalsAgainst")));
				teams.add(team);
				c.moveToNext();
			}
			c.close();
			return teams;
		}
		c.close();
		return teams;
	}
	
	
	/**
	 * The three deletes run outside a transaction, so each one commits on its own.
	 */
	public void resetLeague(int leagueId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] where = new String[] { Integer.toString(leagueId) };
		db.delete("Leagues", "id = ?", where);
		db.delete("Teams", "leagueId = ?", where);
		db.delete("Fixtures", "leagueId = ?", where);
		Log.v(DEBUG_TAG, "League: " + leagueId + " reset");
	}
	
	/**
	 * replace removes any row with the same id before inserting, so columns not supplied here,
	 * such as modified, end up NULL.
	 */
	public void setLeague(League league){
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", league.getId());
        values.put("name", league.getName());
        values.put("country", league.getCountry());
        
        db.replace("Leagues", null, values);

        Log.v(DEBUG_TAG, "League: " + league.getName() + " (" + league.getId() + ") set");
	}
	

    /**
     * The statement is compiled once and reused for every team; the transaction makes all rows
     * commit together, or none of them if any step throws.
     */
    public void setTeams(int leagueId, List<Team> teams) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		 try {
		
			if(teams.size() > 0) {
				SQLiteStatement insertTeam = db.compileStatement("REPLACE INTO Teams (id, leagueId, name, stadium, matchesPlayed, matchesPlayedHome, matchesPlayedAway," +
			      		"matchesWon, matchesDraw, matchesLost," +
			      		"goalsFor, goalsAgainst, points, position) VALUES (?, ?, ?, ?, ?, ?, ?," +
			      		"?, ?, ?," +
			      		"?, ?, ?, ?)");
				
				for(Team team: teams){
	
					// Resets all parameters to NULL before the 14 values for this team are bound.
					insertTeam.clearBindings();
					
					insertTeam.bindLong(1, team.getId());
					insertTeam.bindLong(2, leagueId);
					// bindString throws on a null value, so a team without a name or stadium
					// aborts the whole batch.
					insertTeam.bindString(3, team.getName());
					insertTeam.bindString(4, team.getStadium());

					insertTeam.bindLong(5, team.getMatchesPlayed());
					insertTeam.bindLong(6, team.getMatchesPlayedHome());
					insertTeam.bindLong(7, team.getMatchesPlayedAway());

					insertTeam.bindLong(8, team.getMatchesWon());
					insertTeam.bindLong(9, team.getMatchesDraw());
					insertTeam.bindLong(10, team.getMatchesLost());
					
					insertTeam.bindLong(11, team.getGoalsFor());
					insertTeam.bindLong(12, team.getGoalsAgainst());
					
					insertTeam.bindLong(13, team.getPoints());
					insertTeam.bindLong(14, team.getPosition());
					insertTeam.execute();
					
				}
				insertTeam.close();
			}
			
			Log.v(DEBUG_TAG, teams.size() + " Teams set");
			// Reached only after every row has executed; if an exception skips it, endTransaction
			// rolls back everything written in this call.
			db.setTransactionSuccessful();
         }
         finally {
        	 db.endTransaction();
         }
    }
    
    
    /**
     * Same reuse-and-transaction pattern as setTeams; from the home and away Team objects only the
     * ids are stored.
     */
    public void setFixtures(int leagueId, List<Fixture> fixtures) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		 try {
		
			if(fixtures.size() > 0) {
				// The pattern matches the one the readers parse with, so stored dates read back
				// unchanged.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SQLiteStatement insertFixture = db.compileStatement("REPLACE INTO Fixtures (id, leagueId, roundN," +
			      		"homeTeamId, awayTeamId," +
			      		"date, status, statusMinute," +
			      		"homeGoals, awayGoals) VALUES (?, ?, ?," +
			      		"?, ?," +
			      		"?, ?, ?," +
			      		"?, ?)");
				
				for(Fixture fixture: fixtures){
					insertFixture.clearBindings();
					
					insertFixture.bindLong(1, fixture.getId());
					insertFixture.bindLong(2, leagueId);
					insertFixture.bindLong(3, fixture.getRoundN());
					
					Team homeTeam = fixture.getHomeTeam();
					Team awayTeam = fixture.getAwayTeam();
					
					// Both teams must be set, since only their ids go into the row.
					insertFixture.bindLong(4, homeTeam.getId());
					insertFixture.bindLong(5, awayTeam.getId());
					
					insertFixture.bindString(6, sdf.format(fixture.getDate()));
					insertFixture.bindLong(7, Fixture.statusToInt(fixture.getStatus()));
					// statusMinute is always written as 0, and none of the readers here read it.
					insertFixture.bindLong(8, 0);
					insertFixture.bindLong(9, fixture.getHomeGoals());
					insertFixture.bindLong(10, fixture.getAwayGoals());
					insertFixture.execute();	
				}	
				insertFixture.close();
		}
			Log.v(DEBUG_TAG, fixtures.size() + " Fixtures set");
			db.setTransactionSuccessful();
        }
        finally {
       	 db.endTransaction();
        }
    }
    
    /**
     * Touches only goals and status on rows that already exist; an id that matches no row updates
     * nothing and raises no error.
     */
    public void updateFixtureScores(List<Fixture> fixtures) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		 try {		
			if(fixtures.size() > 0) {
				SQLiteStatement updateScores = db.compileStatement("UPDATE Fixtures SET homeGoals = ?, awayGoals = ?, status = ? WHERE id = ?");
				for(Fixture fixture: fixtures){
					updateScores.clearBindings();
					updateScores.bindLong(1, fixture.getHomeGoals());
					updateScores.bindLong(2, fixture.getAwayGoals());
					updateScores.bindLong(3, Fixture.statusToInt(fixture.getStatus()));
					updateScores.bindLong(4, fixture.getId());
					updateScores.execute();
				}
				updateScores.close();
			}
				// Logs the number of fixtures passed in, not the number of rows actually changed.
				Log.v(DEBUG_TAG, fixtures.size() + " FixtureScores set");
				db.setTransactionSuccessful();
         }
         finally {
        	 db.endTransaction();
         }
    }

}
