/*
 * Checks Api over real HTTP, and Blur on a small bitmap. The league call goes to the data host
 * that AppTest starts; other calls reach a one-off HttpServer that receiver makes the proxy target
 * by setting http.proxyPort. Api reports each result as an ApiJsonEvent on the Otto bus this test
 * subscribes to, and call waits for one event and takes it off the list, so the list is empty
 * again before the next call.
 */
package com.ai.bundesliga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.ai.speelschemaCore.api.Api;
import com.ai.speelschemaCore.api.ApiImage;
import com.ai.speelschemaCore.api.events.ApiJsonEvent;
import com.ai.speelschemaCore.lib.Blur;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ApiTest extends AppTest
{
	Context				context	= RuntimeEnvironment.getApplication();
	Bus					bus		= new Bus();
	Api					api		= new Api(bus, context);
	List<ApiJsonEvent>	events	= new ArrayList<ApiJsonEvent>();
	byte[]				received;
	String				receivedType;

	@Before
	public void listen()
	{
		// Registered before any call; an event posted with no subscriber never reaches the list
		// and the wait times out.
		bus.register(this);
	}

	@Subscribe
	public void onEvent(ApiJsonEvent event)
	{
		events.add(event);
	}

	/**
	 * A receiver of this test's own behind the proxy setting: it keeps the request and answers
	 * with the status and body given.
	 */
	HttpServer receiver(int status, String reply) throws Exception
	{
		// Port 0 has the system pick a free loopback port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			received = exchange.getRequestBody().readAllBytes();
			receivedType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Only the port is set; the app's requests reach this server until another receiver sets a
		// new port.
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		return server;
	}

	ApiJsonEvent call(String method) throws Exception
	{
		api.call(method);
		AppStart.waitFor(() -> events.size() == 1);
		assertEquals(method, events.get(0).method);
		return events.remove(0);
	}

	@Test
	public void callGivesTheJsonAndWrapsAnArray() throws Exception
	{
		// Eight is the number of fixture lines in SEASON.
		assertEquals(8, call("get_league/4?timestamp=" + STAMP).getData().getJSONArray("scores").length());

		HttpServer server = receiver(200, "[1,2,3]");
		ApiJsonEvent event = call("list");
		server.stop(0);
		// A top-level array still succeeds, wrapped under content with its three numbers.
		assertTrue(event.success);
		assertEquals(3, event.getData().getJSONArray("content").length());
	}

	@Test
	public void badJsonHttpErrorAndNoHostGiveFailedEvents() throws Exception
	{
		HttpServer server = receiver(200, "not json");
		assertFalse(call("bad").success);
		server.stop(0);
		server = receiver(500, "{}");
		// Status 500 fails even with a valid JSON body, just as plain text fails with status 200.
		assertFalse(call("error").success);
		server.stop(0);
		// Nothing answers on the stopped receiver's port.
		assertFalse(call("gone").success);
	}

	@Test
	public void postSendsFieldsAndJpegsAsMultipart() throws Exception
	{
		HttpServer server = receiver(200, "{\"ok\":true}");
		List<NameValuePair> vars = new ArrayList<NameValuePair>();
		vars.add(new BasicNameValuePair("team", "Alpha"));
		List<ApiImage> images = new ArrayList<ApiImage>();
		images.add(new ApiImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "logo"));
		api.call("upload", null, vars, images);
		AppStart.waitFor(() -> events.size() == 1);
		server.stop(0);

		assertTrue(events.get(0).getData().getBoolean("ok"));
		// The boundary follows boundary= in Content-Type; 9 is that key's length.
		String boundary = receivedType.substring(receivedType.indexOf("boundary=") + 9);
		assertTrue(receivedType.startsWith("multipart/form-data"));
		// ISO-8859-1 turns each byte into one char, so the JPEG data stays byte for byte and its
		// two leading bytes can be matched.
		String body = new String(received, StandardCharsets.ISO_8859_1);
		// Split on the boundary, part 0 is the preamble, 1 the team field, 2 the image and 3 the
		// closing dashes.
		String[] parts = body.split("--" + boundary);
		assertEquals("--\r\n", parts[3]);
		assertTrue(parts[1], parts[1].contains("Content-Disposition: form-data; name=\"team\"\r\n"));
		assertTrue(parts[1], parts[1].endsWith("\r\n\r\nAlpha\r\n"));
		// (?s) lets .* cross line breaks; the filename is digits, an underscore and the image's
		// name.
		assertTrue(parts[2], parts[2].matches("(?s)\r\nContent-Disposition: form-data; name=\"logo\"; filename=\"\\d+_logo.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n.*\r\n\r\n\u00ff\u00d8.*\r\n"));
	}

	@Test
	public void connectionCheckToastsWhenOffline()
	{
		assertTrue(api.hasConnection());
		assertTrue(api.ifHasConnection());

		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(api.hasConnection());
		assertFalse(api.ifHasConnection());
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blurAveragesOverTheRadiusIntoACopy()
	{
		Bitmap original = Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888);
		original.eraseColor(Color.BLACK);
		original.setPixel(3, 2, Color.WHITE);
		original.setPixel(0, 0, Color.WHITE);

		Bitmap blurred = new Blur().blur(original, 1);

		assertEquals(6, blurred.getWidth());
		assertEquals(5, blurred.getHeight());
		assertEquals(Bitmap.Config.ARGB_8888, blurred.getConfig());
		// The source keeps its white pixel, so the blur is written to a new bitmap.
		assertEquals(Color.WHITE, original.getPixel(3, 2));
		// Nine pixels around (4, 3); four at the corner (0, 0), cut off by the edges.
		assertEquals(Color.rgb(28, 28, 28), blurred.getPixel(4, 3));
		assertEquals(Color.rgb(64, 64, 64), blurred.getPixel(0, 0));
		// The window around (5, 4) reaches neither white pixel.
		assertEquals(Color.BLACK, blurred.getPixel(5, 4));
	}
}
