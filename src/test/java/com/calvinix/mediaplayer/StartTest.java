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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvinix.mediaplayer.fragments.Settings.SettingsMenuFragment;
import com.calvinix.mediaplayer.fragments.gallery.PicturesMenuFragment;
import com.calvinix.mediaplayer.fragments.menu.GridMenuFragment;
import com.calvinix.mediaplayer.fragments.menu.MusicMenuFragment;
import com.calvinix.mediaplayer.persistance.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start of the program: splash, terms and pager, main menu contexts and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent splashTarget(boolean startUp) {
		PreferenceManager.getPrefs(RuntimeEnvironment.getApplication()).setBoolPref("pref_start_up", startUp);
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void launcherOpensStartUpOnFirstRunAndThePlayerAfterwards() {
		Intent first = splashTarget(true);
		assertEquals(StartUpActivity.class.getName(), first.getComponent().getClassName());
		assertTrue(first.getBooleanExtra("enable_tutorial", false));

		Intent later = splashTarget(false);
		assertEquals(MediaPlayerActivity.class.getName(), later.getComponent().getClassName());
	}

	@Test
	public void termsAcceptedThenPagerLeadsToThePlayer() {
		PreferenceManager prefs = PreferenceManager.getPrefs(RuntimeEnvironment.getApplication());
		prefs.setBoolPref("pref_start_up", true);
		StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		View terms = activity.findViewById(R.id.lyt_second);
		View pagerLayout = activity.findViewById(R.id.lyt_first);
		assertEquals(View.VISIBLE, terms.getVisibility());
		assertEquals(View.GONE, pagerLayout.getVisibility());

		activity.findViewById(R.id.btn_accept_terms).performClick();
		assertEquals(View.GONE, terms.getVisibility());
		assertEquals(View.VISIBLE, pagerLayout.getVisibility());

		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = activity.findViewById(R.id.pager_start_up);
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup dots = activity.findViewById(R.id.page_controller);
		assertTrue(dots.getChildAt(3).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());

		activity.findViewById(R.id.getting_started).performClick();
		assertFalse(prefs.getBoolPref("pref_start_up"));
		assertTrue(activity.isFinishing());
		assertEquals(MediaPlayerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private ActivityController<MediaPlayerActivity> player;

	@After
	public void closePlayer() {
		if (player != null)
			player.pause().stop().destroy();
	}

	private MediaPlayerActivity player() {
		player = Robolectric.buildActivity(MediaPlayerActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return player.get();
	}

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
		assertEquals(0, activity.getSelectedContext());

		activity.findViewById(R.id.menu_remote).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.remote_container).getVisibility());
	}

	@Test
	public void backAtTheRootAsksToExit() {
		MediaPlayerActivity activity = player();
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.exit_app_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
