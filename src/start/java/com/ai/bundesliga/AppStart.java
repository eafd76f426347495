/*
 * Runs the app end to end under Robolectric and prints its rounds screen; its static helpers serve
 * the tests too. launch finds the launcher activity and open brings it to resumed, waitFor then
 * pumps the main looper until the app reaches a state, and screen, page, rows and text flatten the
 * views shown into lines of text. The host is stopped in finally, so a timed-out wait still frees
 * it.
 */
package com.ai.bundesliga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import datahost.DataHost;

/**
 * Starts the app as Android would, with Robolectric as its host: the stubs/ data host on this
 * machine, which the JVM's proxy setting points the app's hosts at, and the manifest's launcher
 * activity under DEApplication. Prints what the screen shows once the league has loaded.
 * <p>
 * mvn -q test -Dtest=AppStart [-Ddata=folder of league_&lt;id&gt;.json]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		// -Ddata names another folder of league files; stubs/data is the default.
		DataHost host = new DataHost(new File(System.getProperty("data", "stubs/data")));
		try
		{
			Activity activity = launch().get();
			waitFor(() -> activity.findViewById(R.id.preloader).getVisibility() == View.GONE);
			System.out.println(screen(activity));
		}
		finally
		{
			host.stop();
		}
	}

	/**
	 * Opens the activity of the manifest's MAIN/LAUNCHER intent, as the launcher does.
	 */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException
	{
		Context context = RuntimeEnvironment.getApplication();
		// The user taps the launcher's icon, so the screen is in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// The package manager resolves this package's MAIN/LAUNCHER activity; with none the intent
		// is null and open throws NullPointerException.
		return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/**
	 * Creates, starts and resumes the activity that an intent names, as Android does after
	 * startActivity.
	 */
	public static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException
	{
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Runs the main looper, its clock keeping up with the time, while background work goes on,
	 * until the condition holds.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Ten seconds of wall-clock time bound the wait, not looper time.
		long end = System.currentTimeMillis() + 10000;
		// A first idle runs what is already queued, so a condition met by pending work returns
		// without sleeping; that is why waitFor(() -> true) serves as a plain flush.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			// Sleeping lets background threads such as network loads go on; idleFor then moves the
			// looper clock ahead by the same 20 ms, so delayed messages fall due as they would on
			// a device.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * The rounds screen as text: the league name, the round and a line per row of the page shown.
	 */
	public static String screen(Activity activity)
	{
		StringBuilder screen = new StringBuilder();
		screen.append(text(activity.findViewById(R.id.competition))).append('\n');
		screen.append(text(activity.findViewById(R.id.sub))).append('\n');
		for (String row : rows(page(activity)))
			screen.append(row).append('\n');
		return screen.toString();
	}

	/**
	 * The list of the rounds page shown.
	 */
	public static ListView page(Activity activity)
	{
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The current item's fragment is asked of the adapter and its root view taken as the list;
		// a page with another root throws ClassCastException.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return (ListView) page.getView();
	}

	/**
	 * The text of each of a list's rows, as its adapter shows them.
	 */
	public static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(text(adapter.getView(i, null, list)));
		return rows;
	}

	/**
	 * The texts of a view and of those in it, one space apart.
	 */
	public static String text(View view)
	{
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				String child = text(group.getChildAt(i));
				// Empty child texts are dropped and the rest joined by one space: children
				// 'Alpha', '' and '2' give 'Alpha 2'.
				if (!child.isEmpty())
					text.append(text.length() > 0 ? " " : "").append(child);
			}
		}
		return text.toString();
	}
}
