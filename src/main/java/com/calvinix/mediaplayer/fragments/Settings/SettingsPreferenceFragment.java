/*
 * Builds the settings preferences page and saves each choice as soon as it is made. The page has
 * three controls: a horizontal list of slideshow timer choices, a vertical list of app languages,
 * and a picture-in-picture toggle. The toggle is stored as 0 or 1 under "pip_pref" in the default
 * SharedPreferences, and the timer goes through PreferenceManager. A language pick goes to
 * PreferenceManager and to the "locale" key. It also compares the pick with
 * MediaPlayerApplication.previousLocale to set six static per-section flags. After a language
 * change, refreshViews reloads every label from the activity's resources, so the page shows the
 * new language without being rebuilt.
 */
package com.calvinix.mediaplayer.fragments.Settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.HrListAdapter;
import com.calvinix.mediaplayer.adapters.SettingsLanguageAdapter;
import com.calvinix.mediaplayer.fragments.ContextViewFragment;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.LanguageItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class SettingsPreferenceFragment extends ContextViewFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITION = "position";

    View view;
    SharedPreferences defaultPreference;
    HListView horizontalListView;
    HrListAdapter hListAdapter;
    ListView listView;
    SettingsLanguageAdapter settingsLanguageAdapter;
    /**
     * Raw resource arrays; getAllTags copies the timer labels into tags, and loadLanguages copies
     * the language names into languages.
     */
    String tag[], language[];
    ToggleButton pipButton;
    private ArrayList<String> tags = new ArrayList<String>();
    ArrayList<String> languages = new ArrayList<String>();
    PreferenceManager preferenceManager;
    /**
     * Timer values read from their own resource array and passed with the tags labels to
     * HrListAdapter, which maps a clicked position to the value that is saved.
     */
    int[] slideshow_values;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.settings_preference_page, container, false);
        horizontalListView = (HListView) view.findViewById(R.id.gridView);
        listView = (ListView) view.findViewById(R.id.language_list);
        // These two must run before the adapters are built, because getAllTags fills tags and
        // slideshow_values, which the HrListAdapter constructor takes.
        loadLanguages();
        getAllTags();

        defaultPreference = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferenceManager = PreferenceManager.getPrefs(getActivity());
        hListAdapter = new HrListAdapter(getActivity(), tags,
                slideshow_values);
        settingsLanguageAdapter = new SettingsLanguageAdapter(getActivity(), LanguageItem.getLanguages(getActivity()), listView, preferenceManager);
        horizontalListView.setAdapter(hListAdapter);
        listView.setAdapter(settingsLanguageAdapter);
        pipButton = (ToggleButton) view.findViewById(R.id.pip).findViewById(R.id.toggle_button);
        // A missing key reads as 0, so the toggle starts off; any nonzero stored value, such as 1,
        // shows it on.
        int pipPrefValue = defaultPreference.getInt("pip_pref", 0);
        if (pipPrefValue == 0)
            pipButton.setChecked(false);
        else
            pipButton.setChecked(true);
        pipButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously, so the value is on disk before the handler
                // returns.
                if (isChecked)
                    defaultPreference.edit().putInt("pip_pref", 1).commit();
                else
                    defaultPreference.edit().putInt("pip_pref", 0).commit();
            }
        });
        // Highlights the stored timer value; if the lookup throws, the trace is printed and the
        // adapter keeps whatever selection it had.
        try {
            int index = hListAdapter.getIndexForValue(preferenceManager
                    .getSlideshowTimer());
            hListAdapter.setSelectedIndex(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        horizontalListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The highlight is updated only after the value is saved, so a failed
                        // save leaves the previous choice shown.
                        try {
                            preferenceManager.setSlideShowTimer(hListAdapter
                                    .getSlideshowValue(position));
                            hListAdapter.setSelectedIndex(position);
                            hListAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        // Each pick stores the language, switches the locale, flags the other sections, and then
        // reloads this page's texts.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                // Stored before the try block, so the position is saved even if the locale switch
                // below fails.
                preferenceManager.setAppLanguage(position);

                try {
                    LanguageItem languageItem = settingsLanguageAdapter.getItem(position);
                    CommonFunctions.changeLanguage(preferenceManager, getActivity(), languageItem.getLanguage());
                    // Example: previousLocale "en" and a pick of "fr" set all six flags true;
                    // picking "en" again sets them all false. A null previousLocale throws here,
                    // and the catch skips the rest of the block.
                    if (!MediaPlayerApplication.previousLocale.equals(languageItem.getLanguage())) {
                        MediaPlayerApplication.isIsLanguageChangedVideo = true;
                        MediaPlayerApplication.isIsLanguageChangedGallery = true;
                        MediaPlayerApplication.isIsLanguageChangedMusic = true;
                        MediaPlayerApplication.isIsLanguageChangedBrowse = true;
                        MediaPlayerApplication.isIsLanguageChangedRemote = true;
                        MediaPlayerApplication.isIsLanguageChangedSettings = true;
                    } else {
                        MediaPlayerApplication.isIsLanguageChangedVideo = false;
                        MediaPlayerApplication.isIsLanguageChangedGallery=false;
                        MediaPlayerApplication.isIsLanguageChangedMusic=false;
                        MediaPlayerApplication.isIsLanguageChangedBrowse=false;
                        MediaPlayerApplication.isIsLanguageChangedRemote=false;
                        MediaPlayerApplication.isIsLanguageChangedSettings=false;
                    }
                    if (defaultPreference != null)
                        defaultPreference.edit().putString("locale", languageItem.getLanguage()).commit();
                    // Updated last, so the comparison above always uses the locale from the
                    // previous pick.
                    MediaPlayerApplication.previousLocale = languageItem.getLanguage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs outside the try, so the list and labels are rebuilt even when the change
                // above threw.
                settingsLanguageAdapter.refreshLanguage(LanguageItem.getLanguages(getActivity()));
                refreshViews();
                settingsLanguageAdapter.notifyDataSetChanged();


            }
        });

        return view;
    }

    /**
     * Puts title and position as strings in the argument bundle under ARG_TITLE and ARG_POSITION.
     */
    public static SettingsPreferenceFragment newInstance(String title,
                                                         String position) {
        SettingsPreferenceFragment fragment = new SettingsPreferenceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    private void getAllTags() {
        tag = getResources().getStringArray(R.array.Timer_settings);
        slideshow_values = getResources().getIntArray(
                R.array.slideshow_timer_values);
        // Cleared first so a repeated onCreateView does not add the same timer labels twice.
        tags.clear();
        if (tag != null && tag.length > 0) {
            for (String tag_1 : tag) {
                tags.add(tag_1);
            }
        }

    }


    /**
     * Appends each name to languages without clearing it first.
     */
    private void loadLanguages() {
        language = getResources().getStringArray(R.array.languages);
        if (language != null && language.length > 0) {
            for (String browse_1 : language) {
                languages.add(browse_1);
            }
        }

    }


    @Override
    public void refreshViews() {

        // Skipped before the view is inflated or after the fragment is detached, since both
        // findViewById and getActivity() would fail then.
        if (null != view && getActivity() != null) {
            // Read from the activity, whose configuration CommonFunctions.changeLanguage has just
            // switched, so each label comes back in the new language.
            Resources res = getActivity().getResources();
            TextView textView1 = (TextView) (view
                    .findViewById(R.id.app_language_txt));
            textView1.setText(res.getString(R.string.app_language));
            textView1 = (TextView) (view
                    .findViewById(R.id.gallery_setting_txt));
            textView1.setText(res.getString(R.string.Slideshow_Timer));
            textView1 = (TextView) (view.findViewById(R.id.pip_txt));
            textView1.setText(res.getString(R.string.pip));
            textView1 = (TextView) (view.findViewById(R.id.pip_text));
            textView1.setText(res.getString(R.string.pipoff));
            // Two title parts, settings and preferences, handed to the shared setTitle of
            // ContextViewFragment.
            Integer[] titles = new Integer[]{R.string.title_settings, R.string.preferences};
            setTitle(AppContext.SETTINGS, getActivity(), true, titles);

        }
    }


}
