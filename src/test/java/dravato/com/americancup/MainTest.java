/*
 * Tests the feed list in main, an item in podcast, ActivityWeb and the options menus of all three
 * under Robolectric. Its static helpers idleUntil, started, click and menuItem are shared with
 * CatalogTest. The feed load runs on a background thread, fills the static arrays fields and then
 * hands the titles to the list. podcast reads those same arrays, so an item screen works only
 * after a load in the same process.
 */
package dravato.com.americancup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The feed list, an item, refresh, the web screen and the options menus of these screens. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** Runs the main looper until the condition holds, as background threads hand their results to it. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Checks every 20 ms for at most 15 seconds, idling the main looper each round so that
		// work posted from background threads runs; the final assert fails with "timed out" if the
		// condition never holds.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The intent that the activity started last, checked against the screen that it names. */
	static Intent started(Activity activity, Class<?> screen) {
		// Takes the intent off Robolectric's record of started activities, so the next call sees
		// another one, and fails unless its component is that screen.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks the layout's control that shows this word. */
	static void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// Only the first view found is clicked, so the word must pick out one control on the
		// screen.
		found.get(0).performClick();
	}

	static RoboMenuItem menuItem(Activity activity, int index) {
		// Each call builds a fresh menu through the activity's own onCreateOptionsMenu, so an
		// index follows the order in which that method adds items.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return (RoboMenuItem) menu.getItem(index);
	}

	static main loadedMain() throws InterruptedException {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		idleUntil(() -> list.getAdapter() != null);
		return activity;
	}

	@Test
	public void listsFeedTitlesBehindTheProgressDialog() throws Exception {
		main activity = Robolectric.buildActivity(main.class).setup().get();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog shows while the feed loads, and it is gone once the list has its
		// adapter.
		assertEquals("Loading American Cup. Please wait...", shadowOf(dialog).getMessage());
		ListView list = activity.findViewById(R.id.listView);
		idleUntil(() -> list.getAdapter() != null);
		assertFalse(dialog.isShowing());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Race 1: the defender wins the start", list.getAdapter().getItem(0));
		assertEquals("Rest day in the harbour", list.getAdapter().getItem(2));
	}

	@Test
	public void turningTheScreenWhileLoadingDropsTheOldLoad() throws Exception {
		ArrayList<Runnable> loads = new ArrayList<>();
		// AsyncTask work is held in loads instead of running, so the screen can be recreated while
		// its load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<main> screen = Robolectric.buildActivity(main.class).setup();
		ListView old = screen.get().findViewById(R.id.listView);
		Dialog dialog = ShadowDialog.getLatestDialog();
		screen.recreate();
		// Recreating the screen dismisses the old screen's dialog.
		assertFalse(dialog.isShowing());
		loads.forEach(load -> new Thread(load).start());
		ListView list = screen.get().findViewById(R.id.listView);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// The held loads fill only the new screen's list; the old list never gets an adapter.
		assertNull(old.getAdapter());
	}

	@Test
	public void withNoNetworkNothingLoads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, the half second of sleep and one idle give any load time to
		// show, yet neither a dialog nor an adapter appears.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main activity = Robolectric.buildActivity(main.class).setup().get();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(((ListView) activity.findViewById(R.id.listView)).getAdapter());
	}

	@Test
	public void tappingATitleOpensThatItem() throws Exception {
		main activity = loadedMain();
		ListView list = activity.findViewById(R.id.listView);
		// Passes a null view and position 1, so the item opened is the second title.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("dravato.com.americancup.PODCAST", intent.getAction());
		// The intent names the item screen only by its PODCAST action, and the package manager
		// resolves that action to podcast.
		ComponentName screen = intent.resolveActivity(activity.getPackageManager());
		assertEquals(podcast.class.getName(), screen.getClassName());

		podcast item = Robolectric.buildActivity(podcast.class, intent.setComponent(screen)).setup().get();
		assertEquals("Race 2: the challenger answers", item.<android.widget.TextView>findViewById(R.id.textView1).getText().toString());
		String html = shadowOf((WebView) item.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertEquals("<p>A shift on the second beat gave the <i>challenger</i> the lead.</p>", html);

		// As after the system restarted the process behind this screen: back to the list, which loads again.
		arrays.PodcastTitle = arrays.PodcastContent = arrays.PodcastMedia = null;
		assertTrue(Robolectric.buildActivity(podcast.class, intent).setup().get().isFinishing());
	}

	@Test
	public void refreshStartsMainAgain() throws Exception {
		main activity = loadedMain();
		// Refresh restarts main and finishes the current instance.
		click(activity, "Refresh");
		started(activity, main.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webScreenLoadsItsUrlAndGoesBackToMain() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWeb.class).putExtra("URL", "http://www.appmaker.example");
		ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
		WebView view = web.findViewById(R.id.webView1);
		assertEquals("http://www.appmaker.example", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertTrue(view.getSettings().getBuiltInZoomControls());

		click(web, "Back");
		started(web, main.class);
		// A fresh activity is built to test the back key as well as the Back button; both go to
		// main and finish.
		web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(web, main.class);
		assertTrue(web.isFinishing());
	}

	@Test
	public void optionsMenusStartTheScreensTheyName() throws Exception {
		main list = loadedMain();
		menuItem(list, 0).click();
		started(list, ActivityListApp.class);
		menuItem(list, 1).click();
		assertEquals("http://www.appmaker.example", started(list, ActivityWeb.class).getStringExtra("URL"));

		// The podcast screen opened here reads the arrays that loadedMain just filled.
		Intent intent = new Intent(list, podcast.class).putExtra("podcastnumber", 0);
		podcast item = Robolectric.buildActivity(podcast.class, intent).setup().get();
		menuItem(item, 0).click();
		started(item, main.class);
		menuItem(item, 1).click();
		assertEquals("http://www.appmaker.example/elenco_app.php", started(item, ActivityWeb.class).getStringExtra("URL"));
		menuItem(item, 2).click();
		assertEquals("http://www.appmaker.example", started(item, ActivityWeb.class).getStringExtra("URL"));

		intent = new Intent(list, ActivityWeb.class).putExtra("URL", "http://www.appmaker.example");
		ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
		menuItem(web, 0).click();
		// The web screen's option 0 opens the catalog at its top level, with no extras, and option
		// 1 opens the catalog site.
		assertNull(started(web, ActivityListApp.class).getExtras());
		menuItem(web, 1).click();
		assertEquals("http://www.catalog.example", started(web, ActivityWeb.class).getStringExtra("URL"));
	}
}
