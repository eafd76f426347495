// Stand-in for the app's data host and image host, which can't be had here: a small HTTP server on
// 127.0.0.1 that serves the leagues of a folder of JSON files (league_<id>.json) and a placeholder
// image for every team. The app reaches it through the JVM's proxy setting (http.proxyHost and
// http.proxyPort), so the URLs in its code stay as they are.
package datahost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataHost
{
	/**
	 * This matches against the whole path, so any prefix before /api/get_league/ is accepted, and
	 * the digits after it become the league id.
	 */
	private static final Pattern	LEAGUE		= Pattern.compile(".*/api/get_league/(\\d+)");
	/**
	 * This is used with find() on the query string, so the parameter may come first or after an
	 * '&'; for example, "a=1&timestamp=-1" gives -1.
	 */
	private static final Pattern	TIMESTAMP	= Pattern.compile("(?:^|&)timestamp=(-?\\d+)");
	private static final Pattern	LOGO		= Pattern.compile(".*/data/teamlogos/\\d+\\.png");
	private static final Pattern	PHOTO		= Pattern.compile(".*/data/teamphotos/blur/\\d+\\.jpg");
	/**
	 * A status is compared here only after it is upper-cased, so "Finished AET" counts as
	 * finished.
	 */
	private static final List<String>	FINISHED	= Arrays.asList("FINISHED", "FINISHED AET", "FINISHED AP");

	private final File				folder;
	private final HttpServer		server;
	/**
	 * The server's handler thread adds to this list while the test reads it, so it is
	 * synchronized, and getRequests hands out a copy.
	 */
	private final List<String>		requests	= Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Starts serving the folder's leagues, on a free port, and points this JVM's HTTP connections at
	 * it.
	 */
	public DataHost(File folder) throws IOException
	{
		this.folder = folder;
		// Port 0 lets the system choose a free port, and a backlog of 0 keeps the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		// With these properties set, http URLs opened in this JVM go to this server as a proxy.
		// The request URI then holds the full URL, which is why the path patterns start with ".*".
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	public void stop()
	{
		server.stop(0);
	}

	/**
	 * The URIs asked for so far, oldest first.
	 */
	public List<String> getRequests()
	{
		return new ArrayList<String>(requests);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		URI uri = exchange.getRequestURI();
		// Every URI is recorded first, including those that end in a 404 or a 500.
		requests.add(uri.toString());
		String path = uri.getPath();
		byte[] body = null;
		String type = "application/json";
		try
		{
			Matcher league = LEAGUE.matcher(path);
			if (league.matches())
				body = league(Integer.parseInt(league.group(1)), uri.getQuery());
			else if (LOGO.matcher(path).matches())
			{
				body = Files.readAllBytes(new File(folder, "teamlogo.png").toPath());
				type = "image/png";
			}
			else if (PHOTO.matcher(path).matches())
			{
				body = Files.readAllBytes(new File(folder, "teamphoto.jpg").toPath());
				type = "image/jpeg";
			}
		}
		catch (JSONException e)
		{
			// A league file that is malformed or lacks a key the code reads ends here, with status
			// 500 and no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		// A 404 goes back for a path that matches no pattern and for a league with no file.
		if (body == null)
			exchange.sendResponseHeaders(404, -1);
		else
		{
			exchange.getResponseHeaders().set("Content-Type", type);
			// The body is fully built in memory first, so its exact length can be sent as a fixed
			// Content-Length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
		exchange.close();
	}

	/**
	 * The stored league with its standings and scores, or only the scores when the client's
	 * timestamp is that of the stored data; null for an unknown league.
	 */
	private byte[] league(int id, String query) throws IOException, JSONException
	{
		File file = new File(folder, "league_" + id + ".json");
		if (!file.isFile())
			return null;
		JSONObject stored = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		JSONArray fixtures = stored.getJSONArray("fixtures");

		JSONObject reply = new JSONObject();
		Matcher timestamp = TIMESTAMP.matcher(query == null ? "" : query);
		// The full league is sent when the query has no timestamp or when it differs from the
		// stored one. For example, with a stored timestamp of 1000, "timestamp=-1" gets
		// everything, while "timestamp=1000" gets only the scores.
		if (!timestamp.find() || Long.parseLong(timestamp.group(1)) != stored.getLong("timestamp"))
		{
			// The client reads teams before fixtures and standings, so they go first.
			for (String key : new String[] { "id", "name", "country", "timestamp", "teams", "fixtures" })
				reply.put(key, stored.get(key));
			reply.put("standings", standings(stored.getJSONArray("teams"), fixtures));
		}
		// Scores for every fixture are always part of the reply, whichever branch was taken above.
		JSONArray scores = new JSONArray();
		for (int i = 0; i < fixtures.length(); i++)
		{
			JSONObject fixture = fixtures.getJSONObject(i);
			scores.put(new JSONObject().put("fixture_id", fixture.getInt("id"))
					.put("home_goals", fixture.optInt("home_goals"))
					.put("away_goals", fixture.optInt("away_goals"))
					.put("status", fixture.getString("status")));
		}
		reply.put("scores", scores);
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The teams' figures from the finished fixtures, best first: points, then goal difference, then
	 * goals for.
	 */
	private JSONArray standings(JSONArray teams, JSONArray fixtures) throws JSONException
	{
		// Every team starts with all figures at 0, so a team without finished fixtures still gets
		// a row of zeros.
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < teams.length(); i++)
		{
			JSONObject row = new JSONObject().put("team_id", teams.getJSONObject(i).getInt("id"));
			for (String key : new String[] { "played", "played_home", "played_away", "won", "draw", "lost", "goals_for", "goals_against", "points" })
				row.put(key, 0);
			rows.add(row);
		}
		for (int i = 0; i < fixtures.length(); i++)
		{
			JSONObject fixture = fixtures.getJSONObject(i);
			// Only finished fixtures count toward the table, and only for those must home_goals
			// and away_goals be present.
			if (!FINISHED.contains(fixture.getString("status").toUpperCase(Locale.ENGLISH)))
				continue;
			int home = fixture.getInt("home_goals");
			int away = fixture.getInt("away_goals");
			for (JSONObject row : rows)
			{
				if (row.getInt("team_id") == fixture.getInt("home_team_id"))
					add(row, "played_home", home, away);
				else if (row.getInt("team_id") == fixture.getInt("away_team_id"))
					add(row, "played_away", away, home);
			}
		}
		// The comparator sorts ascending and is then reversed, so all three keys run highest
		// first. For example, two teams on 10 points with goal differences of +3 and +5 come out
		// with the +5 team first. The sort is stable, so teams tied on all three keys keep their
		// order from the teams array.
		Collections.sort(rows, Comparator.comparingInt((JSONObject row) -> row.optInt("points"))
				.thenComparingInt(row -> row.optInt("goals_for") - row.optInt("goals_against"))
				.thenComparingInt(row -> row.optInt("goals_for")).reversed());
		return new JSONArray(rows);
	}

	private static void add(JSONObject row, String side, int scored, int conceded) throws JSONException
	{
		// Here the result is judged from this row's side of the fixture. For example, after a 2-1
		// home win, the home row gets won, 3 points and goals 2 for, 1 against, and the away row
		// gets lost, 0 points and goals 1 for, 2 against.
		String result = scored > conceded ? "won" : scored == conceded ? "draw" : "lost";
		for (String key : new String[] { "played", side, result })
			row.put(key, row.getInt(key) + 1);
		row.put("goals_for", row.getInt("goals_for") + scored);
		row.put("goals_against", row.getInt("goals_against") + conceded);
		row.put("points", row.getInt("points") + (scored > conceded ? 3 : scored == conceded ? 1 : 0));
	}
}
