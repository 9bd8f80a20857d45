/*
 * Drives ActivityListApp under Robolectric through the catalog site's data. The extra it is opened
 * with picks the level: none for categories, then CATEGORY, SUB_CATEGORY and NAME for one app's
 * detail. Rows and images arrive from background loads, so each check first waits with
 * MainTest.idleUntil. Taps and controls are then judged by the intent that started() takes from
 * the activity. The walk test builds each level from the intent the last tap started, so the
 * levels chain as they would in the app.
 */
package dravato.com.americancup;

import static dravato.com.americancup.MainTest.click;
import static dravato.com.americancup.MainTest.idleUntil;
import static dravato.com.americancup.MainTest.menuItem;
import static dravato.com.americancup.MainTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The catalog screen on the stand-in's data: its four levels, its controls and its error text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogTest {

	/**
	 * A null extra leaves the intent bare, which opens the top level; setup() takes the activity
	 * through create, start and resume.
	 */
	static ActivityListApp open(String extra, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityListApp.class);
		return Robolectric.buildActivity(ActivityListApp.class, extra == null ? intent : intent.putExtra(extra, value)).setup().get();
	}

	/** Waits for the list's rows and returns their labels. */
	static String labels(ListView list, int rows) throws InterruptedException {
		// The adapter's items are maps, and each label is followed by ';', so two categories read
		// "Board Games;Tools;".
		idleUntil(() -> list.getChildCount() == rows);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < rows; i++)
			labels.append(((Map<?, ?>) list.getAdapter().getItem(i)).get("nav_label")).append(';');
		return labels.toString();
	}

	/** Width of the image that the view shows: 32 for the stand-in's images, 48 for the placeholder. */
	static int width(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
	}

	static Intent tap(ActivityListApp level, ListView list, int row) {
		// The row's own view is passed, with position and id both set to the row index.
		list.performItemClick(list.getChildAt(row), row, row);
		return started(level, ActivityListApp.class);
	}

	@Test
	public void walksFromCategoriesToOneAppsDetail() throws Exception {
		ActivityListApp level = open(null, null);
		ListView list = level.findViewById(R.id.listCategory);
		assertEquals("Board Games;Tools;", labels(list, 2));

		// The next level is built from the intent the tap started, carrying the extra that this
		// level put on it.
		level = Robolectric.buildActivity(ActivityListApp.class, tap(level, list, 0)).setup().get();
		list = level.findViewById(R.id.listCategory);
		assertEquals("Chess;Checkers;", labels(list, 2));

		level = Robolectric.buildActivity(ActivityListApp.class, tap(level, list, 0)).setup().get();
		ListView names = level.findViewById(R.id.listCategory);
		assertEquals("Sea Chess;Knight Tour;", labels(names, 2));
		// Icons load after the labels, so the test waits until both rows show 32-wide images
		// rather than the 48-wide placeholder.
		idleUntil(() -> width(names.getChildAt(0).findViewById(R.id.nav_icon)) == 32
				&& width(names.getChildAt(1).findViewById(R.id.nav_icon)) == 32);

		Intent detail = tap(level, names, 0);
		assertEquals("Sea Chess", detail.getStringExtra("NAME"));
		ActivityListApp app = Robolectric.buildActivity(ActivityListApp.class, detail).setup().get();
		idleUntil(() -> width(app.findViewById(R.id.nav_screen2)) == 32);
		assertEquals("Sea Chess", app.<TextView>findViewById(R.id.nav_label).getText().toString());
		assertEquals("Chess against the computer on a sailing theme.", app.<TextView>findViewById(R.id.nav_descrizioni).getText().toString());
		assertEquals(32, width(app.findViewById(R.id.nav_icon)));
		assertEquals(32, width(app.findViewById(R.id.nav_screen0)));
		// The fourth screenshot keeps the placeholder while the others load.
		assertEquals(48, width(app.findViewById(R.id.nav_screen3)));
	}

	@Test
	public void controlsGoWhereTheyName() throws Exception {
		ActivityListApp names = open("SUB_CATEGORY", "Chess");
		// Waits for the two rows, so the controls are used only on a loaded level.
		labels(names.findViewById(R.id.listCategory), 2);
		names.findViewById(R.id.button_back).performClick();
		// Back from a subcategory opens its parent category; Refresh then reopens the same
		// subcategory.
		assertEquals("Board Games", started(names, ActivityListApp.class).getStringExtra("CATEGORY"));
		click(names, "Refresh");
		assertEquals("Chess", started(names, ActivityListApp.class).getStringExtra("SUB_CATEGORY"));

		ActivityListApp app = open("NAME", "Sea Chess");
		TextView label = app.findViewById(R.id.nav_label);
		// The detail level is ready once its name label is filled.
		idleUntil(() -> label.getText().length() > 0);
		app.findViewById(R.id.button_back).performClick();
		assertEquals("Chess", started(app, ActivityListApp.class).getStringExtra("SUB_CATEGORY"));
		click(app, "Market");
		// Read directly rather than through started(), because this intent carries an action and
		// data but no component.
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=example.seachess", market.getDataString());
		click(app, "Home");
		started(app, main.class);
		click(app, "Menu");
		// Menu opens the top level, so the intent has no extras at all.
		assertNull(started(app, ActivityListApp.class).getExtras());
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(app, main.class);

		// Option 0 opens the catalog at its top level, and option 1 opens the web screen on the
		// catalog site.
		menuItem(app, 0).click();
		assertNull(started(app, ActivityListApp.class).getExtras());
		menuItem(app, 1).click();
		assertEquals("http://www.catalog.example", started(app, ActivityWeb.class).getStringExtra("URL"));
	}

	@Test
	public void showsTheErrorTextWhenTheSiteFails() throws Exception {
		// The site answers 404 for a category it does not hold, so ParseJSON.read returns "" and
		// the level shows its connection error in red instead of rows.
		ActivityListApp level = open("CATEGORY", "No Such Category");
		TextView error = level.findViewById(R.id.nav_descrizioni);
		idleUntil(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("Error, active a connection", error.getText().toString());
		assertEquals(Color.RED, error.getCurrentTextColor());
	}
}
