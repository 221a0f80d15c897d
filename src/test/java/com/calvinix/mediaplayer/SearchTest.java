package com.calvinix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvinix.mediaplayer.fragments.VideoListFragment;
import com.calvinix.mediaplayer.listeners.OnActions;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.Actions;
import com.calvinix.mediaplayer.utils.UrlUtilClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The search box under the top bar, for the context that is open. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	@Test
	public void videoSearchBoxHandsTheQueryToTheVideoListAndSearchButtonTogglesIt() throws Exception {
		StandInServer server = new StandInServer(0, new File("stubs/data"));
		server.start();
		final List<Actions.ActionEvent> events = new ArrayList<Actions.ActionEvent>();
		OnActions recorder = new OnActions() {
			@Override
			public void onAction(Actions.ActionEvent event) {
				events.add(event);
			}
		};
		try {
			PreferenceManager.getPrefs(RuntimeEnvironment.getApplication()).setPreference(
					UrlUtilClass.PREF_WEB_SERVICE_BASE_URL, server.getBaseUrl() + "/MediaPlayerServices/services/mediacontent/");
			MediaPlayerActivity activity = player();
			activity.findViewById(R.id.imageSearch).performClick();
			idle();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.search_container).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.container_search_video).getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.container_search_other).getVisibility());
			assertTrue(content(activity) instanceof VideoListFragment);

			Actions.addListener(recorder);
			TextView box = activity.findViewById(R.id.edt_search_video);
			box.setText("cats");
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			idle();
			assertTrue(events.contains(Actions.ActionEvent.ITEM_SEARCHED));
			assertTrue(((TextView) activity.findViewById(R.id.heading_textview)).getText().toString()
					.endsWith("Search | cats"));

			View searchButton = activity.findViewById(R.id.search_button);
			searchButton.performClick();
			assertEquals(View.GONE, activity.findViewById(R.id.search_container).getVisibility());
			searchButton.performClick();
			idle();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.container_search_video).getVisibility());
		} finally {
			Actions.removeListener(recorder);
			server.stop();
		}
	}
}
