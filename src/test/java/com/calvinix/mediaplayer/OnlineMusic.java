package com.calvinix.mediaplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import com.calvinix.mediaplayer.fragments.menu.MusicMenuFragment;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.service_handler.ServiceHandler;
import com.calvinix.mediaplayer.utils.MusicPlayer;
import com.calvinix.mediaplayer.utils.UrlUtilClass;
import com.jess.ui.TwoWayGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test support for radio and podcasts: the stand-in server, the Music menu and waiting. */
class OnlineMusic {

	private static StandInServer server;
	private static ActivityController<MediaPlayerActivity> player;

	/** Starts the stand-in once and points the radio directory and the back end at it. */
	static StandInServer serve() throws Exception {
		if (server == null) {
			server = new StandInServer(0, new File("stubs/data"));
			server.start();
		}
		// Singletons that would keep the settings, player and screens of an earlier test.
		new AppTest() {}.freshApp();
		forget(MusicPlayer.class, "musicPlayer");
		PreferenceManager prefs = PreferenceManager.getPrefs(RuntimeEnvironment.getApplication());
		prefs.setPreference(UrlUtilClass.PREF_WEB_SERVICE_BASE_URL,
				server.getBaseUrl() + "/MediaPlayerServices/services/mediacontent/");
		prefs.setPreference(ServiceHandler.PREF_RADIO_DIRECTORY_URL, server.getBaseUrl() + "/dar/");
		return server;
	}

	private static void forget(Class<?> type, String field) {
		try {
			Field singleton = type.getDeclaredField(field);
			singleton.setAccessible(true);
			singleton.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The player, opened on Music, with the Music menu's entry of that id (4 radio, 5 podcasts) chosen. */
	static MediaPlayerActivity openMusicSource(String id) {
		player = Robolectric.buildActivity(MediaPlayerActivity.class).setup();
		idle();
		return chooseMusicSource(player.get(), id);
	}

	/** Closes the player that openMusicSource opened, as leaving the app does. */
	static void closePlayer() {
		if (player != null)
			player.pause().stop().destroy();
		player = null;
	}

	static MediaPlayerActivity chooseMusicSource(MediaPlayerActivity activity, String id) {
		activity.findViewById(R.id.menu_music).performClick();
		idle();
		MusicMenuFragment menu = (MusicMenuFragment) activity.getFragmentManager().findFragmentById(R.id.menu_item_container);
		TwoWayGridView grid = (TwoWayGridView) menu.getView().findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (id.equals(item.findViewById(R.id.txtMenu).getTag()))
				grid.performItemClick(item, i, i);
		}
		idle();
		return activity;
	}

	static Fragment shown(MediaPlayerActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.main_content);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the background work the app started makes done true. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
