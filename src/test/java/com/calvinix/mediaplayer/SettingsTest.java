package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvinix.mediaplayer.fragments.Settings.SettingsAboutFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsHelpFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsLegalFragment;
import com.calvinix.mediaplayer.fragments.Settings.SettingsPreferenceFragment;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

import standin.FeedbackHandler;
import standin.StandInServer;

/** Settings: its menu, preferences, help, legal and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	MediaPlayerActivity openSettings() {
		MediaPlayerActivity activity = player();
		// idle runs after the click, so callers see the Settings content and menu in place.
		activity.findViewById(R.id.menu_settings).performClick();
		idle();
		return activity;
	}

	static Fragment page(MediaPlayerActivity activity, int position) {
		// Returns whatever fragment is shown after the tap, so the caller's position decides which
		// page is checked.
		tap(grid(activity.findViewById(R.id.menu_item_container)), position);
		return content(activity);
	}

	static String title(MediaPlayerActivity activity) {
		return ((TextView) activity.findViewById(R.id.heading_textview)).getText().toString();
	}

	@Test
	public void menuOpensEachPage() {
		MediaPlayerActivity activity = openSettings();
		Class<?>[] pages = { SettingsFragment.class, SettingsPreferenceFragment.class, SettingsHelpFragment.class,
				SettingsLegalFragment.class, SettingsAboutFragment.class };
		// Index 0 is not tapped; positions 1 to 4 are checked in order, which leaves the About
		// page open for the checks below.
		for (int i = 1; i < pages.length; i++)
			assertEquals(pages[i], page(activity, i).getClass());
		assertTrue(title(activity).endsWith(activity.getString(R.string.about)));
		TextView version = content(activity).getView().findViewById(R.id.about_version);
		// The version line is the about_version string, then " 1.93-R", then the svn_revision_no
		// string.
		assertEquals(activity.getString(R.string.about_version) + " 1.93-R" + activity.getString(R.string.svn_revision_no),
				version.getText().toString());
	}

	@Test
	public void preferencesKeepTheSlideshowTimerAndPictureInPicture() {
		MediaPlayerActivity activity = openSettings();
		View view = page(activity, 1).getView();
		// Tapping tile 5 of the preference grid must store 60 as the slideshow timer.
		tap(grid(view.findViewById(R.id.gridView)), 5);
		PreferenceManager prefs = PreferenceManager.getPrefs(activity);
		assertEquals(60, prefs.getSlideshowTimer());

		ToggleButton pip = view.findViewById(R.id.pip).findViewById(R.id.toggle_button);
		pip.performClick();
		// Picture-in-picture is kept as an int under "pip_pref" in the default shared preferences;
		// one click gives 1, while 0 is read back when the key is absent.
		assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("pip_pref", 0));
	}

	static boolean checked(ListView list, int row) {
		// Reads isSelected on a row freshly built by the adapter, so it reflects the kept choice
		// rather than a recycled view.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.checkLanguage).isSelected();
	}

	/** A language's row in the list is the index kept for it, and the row shown as chosen. */
	@Test
	public void chosenLanguageIsAppliedKeptByItsRowAndReloadsTheTerms() {
		MediaPlayerActivity activity = openSettings();
		ListView languages = page(activity, 1).getView().findViewById(R.id.language_list);
		// Row 2, whose names in the next test are the English ones, starts out chosen.
		assertTrue(checked(languages, 2));
		// Picking row 5 keeps 5 as the selection, "DE" as the language, and applies the de locale
		// at once.
		languages.performItemClick(null, 5, 5);
		PreferenceManager prefs = PreferenceManager.getPrefs(activity);
		assertEquals(5, prefs.getAppLangSelection());
		assertEquals("DE", prefs.getLanguage());
		assertEquals(new Locale("de"), activity.getResources().getConfiguration().locale);

		// The legal page then loads the terms file for the chosen language,
		// termsandconditions_de.html.
		WebView terms = page(activity, 3).getView().findViewById(R.id.terms_and_conditions_webview);
		assertTrue(shadowOf(terms).getLastLoadedUrl().endsWith("termsandconditions_de.html"));
		// The preferences page is opened again to check that the chosen mark moved from row 2 to
		// row 5.
		languages = page(activity, 1).getView().findViewById(R.id.language_list);
		assertTrue(checked(languages, 5));
		assertFalse(checked(languages, 2));
		// Row 0 keeps selection 0 and applies the fr locale.
		languages.performItemClick(null, 0, 0);
		assertEquals(0, prefs.getAppLangSelection());
		assertEquals(new Locale("fr"), activity.getResources().getConfiguration().locale);
	}

	/** Each offered language renames the main menu and the heading; the next context opens in it with its tiles. */
	@Test
	public void eachLanguageRenamesTheMenuAndTheTitles() {
		MediaPlayerActivity activity = openSettings();
		ListView languages = page(activity, 1).getView().findViewById(R.id.language_list);
		// names[i] holds the Settings menu title and the Preferences heading expected after
		// picking row i, from row 0 French to row 6 Turkish.
		String[][] names = { { "Paramètres", "Préférences" }, { "Instellingen", "Voorkeuren" }, { "Settings", "Preferences" },
				{ "Definições", "Preferências" }, { "Ajustes", "Preferencias" }, { "Einstellungen", "Voreinstellungen" },
				{ "Ayarlar", "Tercihler" } };
		for (int i = 0; i < names.length; i++) {
			languages.performItemClick(null, i, i);
			assertEquals(names[i][0], ((TextView) activity.findViewById(R.id.menu_settings)
					.findViewById(R.id.menu_button_title)).getText().toString());
			assertEquals(names[i][1], title(activity));
		}
		// The last row picked is 6, so the Music context opens with Turkish names in the heading
		// and in its first tile.
		activity.findViewById(R.id.menu_music).performClick();
		idle();
		assertEquals("Müzik", title(activity));
		assertEquals("Cihazım", text(grid(activity.findViewById(R.id.menu_item_container)), 0, R.id.txtMenu));
	}

	/** The language kept in the preferences is the one a new start of the player shows. */
	@Test
	public void keptLanguageShowsAtTheNextStart() {
		// Set before openSettings builds the player, so the language is read from the preferences
		// at start.
		PreferenceManager.getPrefs(RuntimeEnvironment.getApplication()).setLanguage("DE");
		MediaPlayerActivity activity = openSettings();
		assertEquals("Einstellungen", title(activity));
	}

	@Test
	public void helpReplaysTheTutorialAndOpensTheFaq() {
		MediaPlayerActivity activity = openSettings();
		// pref_start_up is set to false before the tutorial is replayed from the help page.
		PreferenceManager.getPrefs(activity).setBoolPref("pref_start_up", false);
		View help = page(activity, 2).getView();
		help.findViewById(R.id.start_tut_txt).performClick();
		Intent tutorial = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartUpActivity.class.getName(), tutorial.getComponent().getClassName());
		// The default passed is true, so the assertion fails if the extra is missing as well as if
		// it is true.
		assertFalse(tutorial.getBooleanExtra("enable_tutorial", true));
		// The replay shows the pages only, and its last page ends it without a second player.
		StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class, tutorial).setup().get();
		assertEquals(View.VISIBLE, startUp.findViewById(R.id.lyt_first).getVisibility());
		idle();
		((android.support.v4.view.ViewPager) startUp.findViewById(R.id.pager_start_up)).setCurrentItem(3, false);
		idle();
		startUp.findViewById(R.id.getting_started).performClick();
		assertTrue(startUp.isFinishing());
		// null means the replay starts no further activity when it finishes.
		assertEquals(null, shadowOf(startUp).getNextStartedActivity());

		help.findViewById(R.id.mst_freq_asked_txt).performClick();
		Intent faq = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		// The FAQ link carries the app language, here English, as ?lang=en.
		assertTrue(faq.getDataString().endsWith("?lang=en"));
	}

	@Test
	public void feedbackIsSentToTheLogServerAndConfirmed() throws Exception {
		StandInServer server = new StandInServer(0, new File("stubs/data"));
		server.start();
		// The log URL is read from this system property, which is cleared in finally so other
		// tests do not send to a stopped server.
		System.setProperty("calvinix.log.url", server.getBaseUrl() + "/log2.php");
		try {
			MediaPlayerActivity activity = openSettings();
			View help = page(activity, 2).getView();
			((TextView) help.findViewById(R.id.edt_txt_email)).setText("ann@example.org");
			((TextView) help.findViewById(R.id.edt_txt_description)).setText("The remote does not connect");
			help.findViewById(R.id.send_button).performClick();
			// The dialog is awaited rather than read at once, since it only shows after the send
			// completes.
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(com.dortelix.R.string.ztv_AppLogSent),
					((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
			// The last log the handler received carries the e-mail as a field and ends with a
			// newline followed by the description.
			String log = FeedbackHandler.received.get(FeedbackHandler.received.size() - 1);
			assertTrue(log.contains("email=ann@example.org"));
			assertTrue(log.endsWith("\nThe remote does not connect"));
		} finally {
			System.clearProperty("calvinix.log.url");
			server.stop();
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void onAPhoneTheAccountsListShowsEveryAccount() {
		// On a 360x640 dp screen every adapter row has a child view, and the last one must be
		// shown whole.
		ListView accounts = page(openSettings(), 0).getView().findViewById(R.id.listview_act);
		assertEquals(accounts.getAdapter().getCount(), accounts.getChildCount());
		assertTrue(showsWhole(accounts.getChildAt(accounts.getChildCount() - 1), accounts));
	}

	@Test
	public void accountEventRefreshesTheAccountList() {
		MediaPlayerActivity activity = openSettings();
		// Opens the accounts page directly through onSettingsRootSelected instead of tapping the
		// menu.
		activity.onSettingsRootSelected(Source.ACCOUNT, "0", activity.getString(R.string.Accounts));
		idle();
		ListView accounts = content(activity).getView().findViewById(R.id.listview_act);
		// A one-slot array so the anonymous observer can count into it.
		final int[] changes = { 0 };
		accounts.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		Actions.get().send(Actions.ActionEvent.ACCOUNT_STATUS_CHANGED);
		// A single ACCOUNT_STATUS_CHANGED event must notify the list adapter exactly once.
		assertEquals(1, changes[0]);
	}
}
