/*
 * Streams a league payload with JsonReader and builds a League, its teams keyed by id, its
 * fixtures and any score updates, then writes them to a fresh MainModel. read walks the top-level
 * object field by field and hands each array to readTeams, readFixtures, addStandings or
 * readFixtureScores. Each helper consumes exactly one array or object from the shared reader.
 * Fixtures and standings look up teams in the map that readTeams returned, so "teams" must come
 * before them in the payload. The full league is written only when id, teams and fixtures are all
 * present, while scores are applied on their own.
 */
package com.ai.speelschemaCore.api.parsers;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.ai.speelschemaCore.api.events.ApiJsonEvent;
import com.ai.speelschemaCore.models.MainModel;
import com.ai.speelschemaCore.objects.Fixture;
import com.ai.speelschemaCore.objects.League;
import com.ai.speelschemaCore.objects.Team;
import com.ai.speelschemaCore.ui.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeagueParser extends ApiParser {

    private final String DEBUG_TAG = "API-LEAGUE-PARSE";
    private Context context;
    /**
     * The same object as context, cast so read can store the league timestamp as a preference; the
     * constructor throws ClassCastException unless context is a BaseActivity.
     */
    private BaseActivity activity;
    /**
     * Replaced with a new MainModel at the start of every read call.
     */
    private MainModel model;

    public LeagueParser(Context context) {
        this.context = context;
        this.activity = (BaseActivity) context;
    }

    @Override
    public ApiJsonEvent read(InputStream in) {
        model = new MainModel(context);
        JsonReader reader = null;
        Boolean parseSucces = false;
        // Built up front with success false, so a top-level value that is not an object, an
        // encoding error or an IOException all return a failed event; only setSuccess inside the
        // object branch changes the flag.
        ApiJsonEvent returnEvent = new ApiJsonEvent(parseSucces,method);
        // Stays 0 when the payload has no "timestamp" field, and is stored only together with a
        // full league write.
        long newTimestamp = 0;
        List<Fixture> newFixtureScores = null;
        try {
            // Malformed JSON makes JsonReader throw an IOException subclass, which the IOException
            // catch below handles.
            reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                // Success is set as soon as the top level is an object. The event therefore
                // reports true even when nothing reaches the model, as long as no IOException
                // occurs.
                parseSucces = true;
                reader.beginObject();
                League newLeague = new League();
                List<Fixture> newFixtures = null;
                HashMap<Integer,Team> newTeams = null;

                // Fields are handled in payload order. Each branch must consume exactly one value,
                // by reading it or by skipValue, or the reader falls out of step with the names.
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("id")) {
                            newLeague.setId(reader.nextInt());
                    }else if (name.equals("name")) {
                            newLeague.setName(reader.nextString());
                    }else if (name.equals("country")) {
                            newLeague.setCountry(reader.nextString());
                    }else if (name.equals("timestamp")) {
                        newTimestamp = reader.nextLong();
                    }else if (name.equals("teams")) {
                        // A non-array value leaves newTeams null, which makes any later fixtures
                        // and standings be skipped.
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            newTeams = readTeams(reader);
                        }else{
                            Log.e(DEBUG_TAG,"NO TEAMS");
                            reader.skipValue();
                        }
                    }else if (name.equals("fixtures")) {
                        // Fixtures resolve team ids against newTeams while they are read, so
                        // "teams" must appear earlier in the same object; otherwise the whole
                        // fixtures value is skipped.
                        if(newTeams != null){
                            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                newFixtures = readFixtures(reader, newTeams);
                            }else{
                                Log.d(DEBUG_TAG,"NO FIXTURES");
                                reader.skipValue();
                            }
                        }else{
                            Log.e(DEBUG_TAG,"NO TEAMS. PARSE TEAMS BEFORE FIXTURES/STANDINGS");
                            reader.skipValue();
                        }
                    }else if (name.equals("standings")) {
                        // Standings replace the Team objects held in newTeams, so they only reach
                        // the model if the league write below happens.
                        if(newTeams != null){
                            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                addStandings(reader, newTeams);
                            }else{
                                Log.e(DEBUG_TAG,"NO STANDINGS");
                                reader.skipValue();
                            }
                        }else{
                            Log.e(DEBUG_TAG,"NO TEAMS. PARSE TEAMS BEFORE FIXTURES/STANDINGS");
                            reader.skipValue();
                        }
                    }else if (name.equals("scores")) {
                            // Scores need no teams: each entry becomes a bare Fixture carrying
                            // only id, goals and status.
                            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                newFixtureScores = new ArrayList<>();
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    newFixtureScores.add(readFixtureScores(reader));
                                }
                                reader.endArray();
                            }else{
                                Log.e(DEBUG_TAG,"NO SCORES");
                                reader.skipValue();
                            }
                    }else{
                        Log.v(DEBUG_TAG, "value skipped: " + name);
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // Example: id 5 with 18 teams and 306 fixtures is written. The same payload
                // without "fixtures", or with an empty fixtures array, writes nothing and leaves
                // the stored timestamp unchanged.
                if(newLeague.getId() != 0 &&newTeams != null && newTeams.size() > 0
                        && newFixtures != null && newFixtures.size() > 0){
                    // resetLeague runs before the league, teams and fixtures are set for this id,
                    // and the timestamp preference is saved only after all four model calls
                    // return.
                    model.resetLeague(newLeague.getId());
                    model.setLeague(newLeague);
                    model.setTeams(newLeague.getId(), new ArrayList<Team>(newTeams.values()));
                    model.setFixtures(newLeague.getId(), newFixtures);
                    parseSucces = true;
                    activity.setPreferenceLong(BaseActivity.LAST_LEAGUEDATA_TIMESTAMP, newTimestamp);
                }
                // Independent of the league write above: a payload carrying only "scores" still
                // updates the model. When both are present, the scores go in after the fixtures.
                if(newFixtureScores != null && newFixtureScores.size() > 0){
                    parseSucces = true;
                    model.updateFixtureScores(newFixtureScores);
                }
                returnEvent.setSuccess(parseSucces);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(DEBUG_TAG, "ENCODING ERROR");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(DEBUG_TAG, "IO ERROR");
            e.printStackTrace();
        } finally {
            // Closing the JsonReader also closes the wrapped InputStreamReader and with it the
            // caller's stream, whether or not parsing succeeded.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnEvent;
    }

    /**
     * Reads one object of the scores array into a Fixture holding only id, home and away goals and
     * status. Unknown fields are skipped and missing ones keep the Fixture's defaults. The caller
     * must have the reader at the object's start, and endObject leaves it after the object.
     */
    private Fixture readFixtureScores(JsonReader reader) throws IOException {
        Fixture fixtureScore = new Fixture();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("fixture_id")) {
                fixtureScore.setId(reader.nextInt());
            }else if (name.equals("home_goals")) {
                fixtureScore.setHomeGoals(reader.nextInt());
            }else if (name.equals("away_goals")) {
                fixtureScore.setAwayGoals(reader.nextInt());
            }else if (name.equals("status")) {
                fixtureScore.setStatus(Fixture.stringToStatus(reader.nextString()));
            }else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return fixtureScore;
    }
    
    /**
     * Consumes the standings array and replaces entries of teamsMap in place. It returns nothing,
     * so its result shows only through the map that read passes in.
     */
    private void addStandings(JsonReader reader, HashMap<Integer, Team> teamsMap) throws IOException {
        int position = 1;
        reader.beginArray();
        while (reader.hasNext()) {
            // The entry's fields may come in any order, so they are gathered first and then take
            // the place of the team from "teams" with that team_id; an entry for another id is
            // dropped.
            Team teamStandings = new Team();
            // Position comes from array order, not from a field: the first entry gets 1, the third
            // gets 3. It still advances for an entry whose team_id is unknown, so later teams keep
            // their array-based positions.
            teamStandings.setPosition(position);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("team_id")) {
                    teamStandings.setId(reader.nextInt());
                }else if (name.equals("played")) {
                    teamStandings.setMatchesPlayed(reader.nextInt());
                }else if (name.equals("played_home")) {
                    teamStandings.setMatchesPlayedHome(reader.nextInt());
                }else if (name.equals("played_away")) {
                    teamStandings.setMatchesPlayedAway(reader.nextInt());
                }else if (name.equals("won")) {
                    teamStandings.setMatchesWon(reader.nextInt());
                }else if (name.equals("draw")) {
                    teamStandings.setMatchesDraw(reader.nextInt());
                }else if (name.equals("lost")) {
                    teamStandings.setMatchesLost(reader.nextInt());
                }else if (name.equals("goals_for")) {
                    teamStandings.setGoalsFor(reader.nextInt());
                }else if (name.equals("goals_against")) {
                    teamStandings.setGoalsAgainst(reader.nextInt());
                }else if (name.equals("points")) {
                    teamStandings.setPoints(reader.nextInt());
                }else{
                    Log.v(DEBUG_TAG, "value skipped: " + name);
                    reader.skipValue();
                }
            }
            Team team = teamsMap.get(teamStandings.getId());
            if (team != null) {
                // Name and stadium are copied over because a standings entry does not read them. A
                // team from "teams" that has no standings entry keeps its original object.
                teamStandings.setName(team.getName());
                teamStandings.setStadium(team.getStadium());
                teamsMap.put(team.getId(), teamStandings);
            }
            position++;
            reader.endObject();
        }
        reader.endArray();
    }

    /**
     * Reads the fixtures array into Fixtures in array order, turning home_team_id and away_team_id
     * into the Team objects currently in teamsMap. An id absent from the map leaves that side
     * null. If standings are parsed later, they put new Team objects in the map, and these
     * fixtures keep pointing at the earlier ones.
     */
    private List<Fixture> readFixtures(JsonReader reader, HashMap<Integer, Team> teamsMap) throws IOException {
        List<Fixture> fixtures = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            Fixture fixture = new Fixture();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("id")) {
                    fixture.setId(reader.nextInt());
                }else if (name.equals("round")) {
                    fixture.setRoundN(reader.nextInt());
                }else if (name.equals("home_team_id")) {
                    fixture.setHomeTeam(teamsMap.get(reader.nextInt()));
                }else if (name.equals("away_team_id")) {
                    fixture.setAwayTeam(teamsMap.get(reader.nextInt()));
                }else if (name.equals("home_goals")) {
                    fixture.setHomeGoals(reader.nextInt());
                }else if (name.equals("away_goals")) {
                    fixture.setAwayGoals(reader.nextInt());
                }else if (name.equals("status")) {
                    fixture.setStatus(Fixture.stringToStatus(reader.nextString()));
                } else if (name.equals("date")) {
                    // "date" is a nested object. Its date and timezone parts are collected in any
                    // order and combined only when both are present, so a fixture missing either
                    // gets no date.
                    String dateString = null;
                    String timezone = null;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String dateFieldName = reader.nextName();
                        if (dateFieldName.equals("date")) {
                            dateString = reader.nextString();
                        } else if (dateFieldName.equals("timezone")) {
                            timezone = reader.nextString();
                        }else{
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    if(dateString != null && timezone != null){
                        // The date part must look like year-month-day hours:minutes:seconds and
                        // the zone like +0200; they are joined with one space to match this
                        // pattern. A parse failure is logged and leaves the fixture without a date
                        // while parsing continues.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
                        try {
                            fixture.setDate(format.parse(dateString + " " + timezone));
                        } catch (ParseException e) {
                            Log.e(DEBUG_TAG,"dateformat error");
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.v(DEBUG_TAG, "value skipped: " + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
            // A fixture is kept even if its object had none of the known fields.
            fixtures.add(fixture);
        }
        reader.endArray();
        return fixtures;
    }

    /**
     * Reads the teams array into a map keyed by each team's id, with only id, name and stadium
     * filled in. A later entry with the same id replaces the earlier one.
     */
    private HashMap<Integer, Team> readTeams(JsonReader reader) throws IOException {
        HashMap<Integer, Team> teams= new HashMap<>();
        reader.beginArray();
        while (reader.hasNext()) {
            Team team = new Team();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("id")) {
                    team.setId(reader.nextInt());
                }else if (name.equals("name")) {
                    team.setName(reader.nextString());
                }else if (name.equals("stadium")) {
                    team.setStadium(reader.nextString());
                } else {
                    Log.v(DEBUG_TAG, "value skipped: " + name);
                    reader.skipValue();
                }
            }
            reader.endObject();
            teams.put(team.getId(), team);
        }
        reader.endArray();
        return teams;
    }

    @Override
    public ApiJsonEvent returnFalse() {
        return new ApiJsonEvent(false, method);
    }
}
