package dravato.com.americancup;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android's launcher would, waits for the feed and prints the
 * list that the screen shows. Run it with the README's start command; the test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		// The activity comes from the manifest's launcher entry, so whatever it names must have a
		// listView.
		Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dravato.com.americancup");
		String screen = start.getComponent().getClassName();
		Activity activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), start).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		// The feed loads in the background, and the adapter is set only when it is done.
		MainTest.idleUntil(() -> list.getAdapter() != null);
		ListAdapter titles = list.getAdapter();
		System.out.println("== " + activity.getTitle() + " ==");
		for (int i = 0; i < titles.getCount(); i++)
			System.out.println(titles.getItem(i));
	}
}
