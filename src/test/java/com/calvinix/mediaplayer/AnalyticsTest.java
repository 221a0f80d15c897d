/*
 * Robolectric tests that start the splash screen and the player, act as a user would, and then
 * check the event strings tagged on the application's analytics session, which tagged() reads
 * through reflection. AppTest resets the app's singletons before each test and closes the player
 * after it.
 */
package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.localytics.android.LocalyticsSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Analytics: the app's events reach the analytics session. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppTest {

	static List<String> tagged() throws Exception {
		// The session sits in a private field of the application, so reflection is the only way
		// in; the tests treat the returned list as being in tagging order, first event at index 0.
		Field session = MediaPlayerApplication.class.getDeclaredField("analytics");
		session.setAccessible(true);
		return ((LocalyticsSession) session.get(RuntimeEnvironment.getApplication())).getTaggedEvents();
	}

	@Test
	public void appOpenAndChosenSourceAreTagged() throws Exception {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		assertTrue(tagged().get(0).startsWith("Device Information | Android Phone and OS "));

		MediaPlayerActivity activity = player();
		activity.findViewById(R.id.menu_picture).performClick();
		idle();
		tap(grid(activity.findViewById(R.id.menu_item_container)), 0);
		List<String> events = tagged();
		assertEquals("Data Source | My Device | User is in " + activity.getTopbarPath() + " section",
				events.get(events.size() - 1));
	}

	@Test
	public void anAppOpenedAtHalfPastMidnightAndASongPlayedOnARendererAreTagged() throws Exception {
		// The clock reads 00:30 in a time zone made for it.
		long day = 24 * 3600000L, offset = Math.floorMod(1800000L - new Date().getTime(), day);
		TimeZone zone = TimeZone.getDefault();
		// Offsets over half a day are moved down one day, so +22.5 h becomes -1.5 h and the offset
		// stays within ±12 h.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "00:30"));
		try {
			Robolectric.buildActivity(SplashScreenActivity.class).setup();
		} finally {
			// Restored in finally so the made-up zone cannot leak into later tests, even if the
			// splash screen throws.
			TimeZone.setDefault(zone);
		}
		assertTrue(tagged().get(0).endsWith(" | It is night"));

		MusicStore.install(RuntimeEnvironment.getApplication());
		MediaPlayerActivity activity = player();
		chooseRenderer(activity);
		MusicTest.songs(activity).performItemClick(null, 0, 0);
		idle();
		assertTrue(tagged().contains("Music | Local Playback | Playing On TV"));
	}
}
