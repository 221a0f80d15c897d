package com.calvinix.mediaplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinix.mediaplayer.model.ZTVDevice;
import com.dortelix.sdk.CalviNixMediaItem;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: starts the player as a fresh app (the singletons that outlive an app are dropped),
 * closes it after the test, and reaches its views as a user does.
 */
public abstract class AppTest {

	private static final String[][] SINGLETONS = { { "persistance.PreferenceManager", "prefs" },
			{ "model.PlaylistManager", "playlistManager" }, { "db.DBHelper", "dbHelper" },
			{ "db.SavedQueueDb", "savedQueueDb" }, { "customviews.CustomVideoPlayerView", "myObject" },
			{ "customviews.VLCVideoPlayer", "myObject" }, { "vlcutils.VLCInstance", "sMainMediaPlayer" },
			{ "DragController", "instance" }, { "model.DeviceManager", "dm" } };
	/** Classes whose static collections (fragment stacks, listeners) outlive an app. */
	private static final String[] STATIC_COLLECTIONS = { "utils.FragmentStack", "utils.Actions", "utils.TopBar",
			"model.ConnectionStatus" };

	ActivityController<MediaPlayerActivity> controller;

	@Before
	public void freshApp() throws Exception {
		for (String[] s : SINGLETONS) {
			Field field = Class.forName("com.calvinix.mediaplayer." + s[0]).getDeclaredField(s[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		for (String name : STATIC_COLLECTIONS)
			for (Field field : Class.forName("com.calvinix.mediaplayer." + name).getDeclaredFields())
				if (Modifier.isStatic(field.getModifiers()) && Collection.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					((Collection<?>) field.get(null)).clear();
				}
	}

	@After
	public void closeApp() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	MediaPlayerActivity player() {
		controller = Robolectric.buildActivity(MediaPlayerActivity.class).setup();
		idle();
		return controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets the app's clock run on. */
	static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && !done.call()) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	static Fragment content(MediaPlayerActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.main_content);
	}

	/** The first list or grid inside root. */
	static RecyclerView grid(View root) {
		if (root instanceof RecyclerView)
			return (RecyclerView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				RecyclerView found = grid(((ViewGroup) root).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	static View cell(RecyclerView grid, int position) {
		idle();
		grid.scrollToPosition(position);
		idle();
		return grid.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Taps the item as a user would: its own view when it listens, else its cell. */
	static void tap(RecyclerView grid, int position) {
		View cell = cell(grid, position);
		View item = ((ViewGroup) cell).getChildAt(0);
		(item != null && item.hasOnClickListeners() ? item : cell).performClick();
		idle();
	}

	/**
	 * Opens Browse, taps the tile at position and gives back the grid of the content it opens. The
	 * main menu shows no Browse button: its click reaches the activity as MainMenuFragment passes it.
	 */
	static RecyclerView browse(MediaPlayerActivity activity, int tile) {
		View browseButton = new View(activity);
		browseButton.setId(R.id.menu_browse);
		activity.onMenuClick(browseButton);
		idle();
		tap(grid(activity.getFragmentManager().findFragmentById(R.id.menu_item_container).getView()), tile);
		return grid(content(activity).getView());
	}

	/** Picks, in the renderer list, a TV that keeps the URIs it is asked to play, and gives them back. */
	static List<String> chooseRenderer(MediaPlayerActivity activity) throws Exception {
		final List<String> played = new CopyOnWriteArrayList<>();
		final ZTVDevice tv = new ZTVDevice("tv-1", "Living room", "Chromecast") {
			@Override
			public void playMediaItems(List<CalviNixMediaItem> items, int itemToPlay) {
				played.add(items.get(itemToPlay).getURI());
			}

			@Override
			public void stopMedia() {
			}
		};
		activity.getZtvDevices().add(0, tv);
		((ListView) activity.findViewById(R.id.renderer_listview)).performItemClick(null, 0, 0);
		waitFor(() -> ((MediaPlayerApplication) activity.getApplication()).deviceManager.selectedDevice == tv);
		return played;
	}

	/** Whether the view is laid out whole within the area, as the window shows them. */
	public static boolean showsWhole(View view, View area) {
		int[] v = new int[2], a = new int[2];
		view.getLocationInWindow(v);
		area.getLocationInWindow(a);
		return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && v[0] >= a[0] && v[1] >= a[1]
				&& v[0] + view.getWidth() <= a[0] + area.getWidth() && v[1] + view.getHeight() <= a[1] + area.getHeight();
	}

	static String text(RecyclerView grid, int position, int id) {
		return ((TextView) cell(grid, position).findViewById(id)).getText().toString();
	}
}
