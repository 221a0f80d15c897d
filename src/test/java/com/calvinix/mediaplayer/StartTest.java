/*
 * Drives the app's launch path under Robolectric: the splash screen's choice between the first-run
 * start-up screen and the player, the terms and page dots of the start-up screen, the player's
 * main menu, its phone and tablet layouts, and the exit dialog. Each test builds its own
 * activities and runs the main looper by hand, so posted work and fragment transactions happen
 * only where a test idles it. The first-run preference is written before the splash or start-up
 * activity is built.
 */
package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvinix.mediaplayer.fragments.Settings.SettingsMenuFragment;
import com.calvinix.mediaplayer.fragments.gallery.PicturesMenuFragment;
import com.calvinix.mediaplayer.fragments.menu.GridMenuFragment;
import com.calvinix.mediaplayer.fragments.menu.MusicMenuFragment;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.jess.ui.TwoWayGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start of the program: splash, terms and pager, main menu contexts and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/**
	 * Advances the main looper's clock 1.6 s so the splash's delayed hand-off has run, and the
	 * splash must be finishing by then. With startUp true the returned intent targets
	 * StartUpActivity; with false it targets MediaPlayerActivity.
	 */
	private Intent splashTarget(boolean startUp) {
		PreferenceManager.getPrefs(RuntimeEnvironment.getApplication()).setBoolPref("pref_start_up", startUp);
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void launcherOpensStartUpOnFirstRunAndThePlayerAfterwards() {
		// Both calls run in one test, so the second splash sees the preference rewritten to false
		// and must pick the player instead.
		Intent first = splashTarget(true);
		assertEquals(StartUpActivity.class.getName(), first.getComponent().getClassName());
		assertTrue(first.getBooleanExtra("enable_tutorial", false));

		Intent later = splashTarget(false);
		assertEquals(MediaPlayerActivity.class.getName(), later.getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashOpensNothingAfterwards() {
		PreferenceManager.getPrefs(RuntimeEnvironment.getApplication()).setBoolPref("pref_start_up", false);
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Back is pressed 500 ms in, well before 1.6 s has passed. The activity is then destroyed
		// and the clock moved past 1.6 s, so a hand-off still posted after destroy would show up
		// as a started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void termsAcceptedThenPagerLeadsToThePlayer() {
		PreferenceManager prefs = PreferenceManager.getPrefs(RuntimeEnvironment.getApplication());
		prefs.setBoolPref("pref_start_up", true);
		StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// lyt_second holds the terms and lyt_first the pager; on first run the terms show alone
		// until accepted.
		View terms = activity.findViewById(R.id.lyt_second);
		View pagerLayout = activity.findViewById(R.id.lyt_first);
		assertEquals(View.VISIBLE, terms.getVisibility());
		assertEquals(View.GONE, pagerLayout.getVisibility());

		activity.findViewById(R.id.btn_accept_terms).performClick();
		assertEquals(View.GONE, terms.getVisibility());
		assertEquals(View.VISIBLE, pagerLayout.getVisibility());

		// Pending work from the accept click runs before the pager is moved straight to index 3,
		// without smooth scrolling.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = activity.findViewById(R.id.pager_start_up);
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup dots = activity.findViewById(R.id.page_controller);
		// The dot row follows the pager: after the move, dot 3 is selected and dot 0 no longer is.
		assertTrue(dots.getChildAt(3).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());

		activity.findViewById(R.id.getting_started).performClick();
		// Getting started clears the first-run flag, so a later splash goes straight to the
		// player, as in the first test.
		assertFalse(prefs.getBoolPref("pref_start_up"));
		assertTrue(activity.isFinishing());
		assertEquals(MediaPlayerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicks a main-menu button and idles so the fragment transaction commits. It then checks the
	 * exact class of the fragment in menu_item_container and the heading text against the given
	 * string resource.
	 */
	private void choose(MediaPlayerActivity activity, int menuId, Class<? extends Fragment> fragment, int title) {
		activity.findViewById(menuId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = activity.getFragmentManager().findFragmentById(R.id.menu_item_container);
		assertNotNull(shown);
		assertEquals(fragment, shown.getClass());
		TextView heading = activity.findViewById(R.id.heading_textview);
		assertEquals(activity.getString(title), heading.getText().toString());
	}

	@Test
	public void mainMenuSwitchesContexts() {
		MediaPlayerActivity activity = player();
		choose(activity, R.id.menu_picture, PicturesMenuFragment.class, R.string.title_gallery);
		choose(activity, R.id.menu_music, MusicMenuFragment.class, R.string.title_music);
		choose(activity, R.id.menu_settings, SettingsMenuFragment.class, R.string.title_settings);
		choose(activity, R.id.menu_video, GridMenuFragment.class, R.string.title_video);
		// Video is chosen last, so the selected context it reports is 0.
		assertEquals(0, activity.getSelectedContext());

		// Remote asserts no fragment or heading; it only has to make remote_container visible.
		activity.findViewById(R.id.menu_remote).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.remote_container).getVisibility());
	}

	/** Settings, then its first page (Accounts) as the sub-menu offers it. */
	private void openAccounts(MediaPlayerActivity activity) {
		choose(activity, R.id.menu_settings, SettingsMenuFragment.class, R.string.title_settings);
		TwoWayGridView grid = activity.getFragmentManager().findFragmentById(R.id.menu_item_container).getView()
				.findViewById(R.id.gridView);
		// The first item's view is built from the adapter and passed with position 0 and id 0, as
		// a tap on the first tile would be.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onAPhoneTheHamburgerShowsTheMenuOverTheContentUntilContentOpens() {
		MediaPlayerActivity activity = player();
		View menu = activity.findViewById(R.id.container_menu);
		View hamburger = activity.findViewById(R.id.button_slidemenu);
		// On a phone the menu starts hidden and the hamburger toggles it; opening content hides it
		// again.
		assertFalse(menu.isShown());
		hamburger.performClick();
		assertTrue(menu.isShown());
		openAccounts(activity);
		assertFalse(menu.isShown());
		View accounts = activity.findViewById(R.id.proximus_list);
		assertTrue(accounts.isShown());
		// The accounts list spans the whole window width, so the content is not sharing the screen
		// with the menu.
		assertEquals(activity.getWindow().getDecorView().getWidth(), accounts.getWidth());
		// Two clicks open and close the menu, so it ends hidden.
		hamburger.performClick();
		hamburger.performClick();
		assertFalse(menu.isShown());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onATabletTheMenuStaysBesideTheContent() {
		MediaPlayerActivity activity = player();
		openAccounts(activity);
		View menu = activity.findViewById(R.id.container_menu);
		assertTrue(menu.isShown());
		int[] content = new int[2];
		// getLocationInWindow fills [x, y]. The content's x equals the menu's width, so the
		// content starts where the menu ends instead of lying under it.
		activity.findViewById(R.id.main_content).getLocationInWindow(content);
		assertEquals(menu.getWidth(), content[0]);
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp")
	public void onATabletEveryMenuButtonAndSubMenuTileShows() {
		MediaPlayerActivity activity = player();
		View column = activity.findViewById(R.id.menu_container);
		for (int id : new int[] { R.id.menu_video, R.id.menu_picture, R.id.menu_music, R.id.menu_remote, R.id.menu_settings })
			assertTrue(showsWhole(activity.findViewById(id).findViewById(R.id.menu_button_title), column));
		browse(activity, 0);
		RecyclerView tiles = grid(activity.findViewById(R.id.menu_item_container));
		// The video sub-menu reached through browse(activity, 0) lays out 8 tiles, and each must
		// fit wholly inside the grid.
		assertEquals(8, tiles.getChildCount());
		for (int i = 0; i < tiles.getChildCount(); i++)
			assertTrue(showsWhole(tiles.getChildAt(i), tiles));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp")
	public void theContextChosenLastShowsItsTilesAtTheNextStart() throws Exception {
		// The gallery is chosen, then the app is closed and recreated. The new player must open in
		// the gallery, whose grid is a TwoWayGridView of 7 tiles.
		choose(player(), R.id.menu_picture, PicturesMenuFragment.class, R.string.title_gallery);
		closeApp();
		freshApp();
		MediaPlayerActivity activity = player();
		TwoWayGridView tiles = activity.findViewById(R.id.menu_item_container).findViewById(R.id.gridView);
		assertEquals(7, tiles.getChildCount());
		for (int i = 0; i < tiles.getChildCount(); i++) {
			View tile = tiles.getChildAt(i);
			assertTrue(showsWhole(tile, tiles) && showsWhole(tile.findViewById(R.id.txtMenu), tile));
		}
	}

	@Test
	public void backAtTheRootAsksToExit() {
		MediaPlayerActivity activity = player();
		// Back at the root shows a dialog instead of finishing; only its exit button finishes the
		// activity.
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.exit_app_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
