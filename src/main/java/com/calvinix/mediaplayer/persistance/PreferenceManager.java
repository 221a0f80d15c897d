/*
 * Keeps the app's user choices in one private SharedPreferences file: context and menu selections,
 * media source choices, loop and shuffle modes, slideshow settings, language choices and login
 * flags. Every write goes through the setPreference overloads or the boolean setters, which share
 * one lazily created Editor and commit synchronously. Only int writes notify the single registered
 * PreferenceChangeListener. Reads query SharedPreferences directly, and each getter supplies its
 * own default for a missing key. setContextSelection also records a per-context "reviewed" key and
 * broadcasts CONTEXT_CHANGED, and each source setter mirrors its value into a matching rev_ key.
 */
package com.calvinix.mediaplayer.persistance;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.utils.Actions;

public class PreferenceManager {

    /**
     * Key for the selected device id, which is stored as a String; getSelectedDeviceUUID returns
     * "-1" when nothing is stored.
     */
    public static final String DEVICE_UUID_PREF_KEY = "device_uuid";
    /**
     * Holds the current context index as an int. setSelectedReviewedContext uses the values 0 to 5
     * to choose one of the six review keys below.
     */
    public static final String PREF_CONTEXT_SELECTION = "context_selection";
    public static final String PREF_VIDEO_REV_SELECTION = "video_review_selection";
    public static final String PREF_GALLERY_REV_SELECTION = "gallery_review_selection";
    public static final String PREF_MUSIC_REV_SELECTION = "music_review_selection";
    public static final String PREF_BROWSE_REV_SELECTION = "browse_review_selection";
    public static final String PREF_REMOTE_REV_SELECTION = "remote_review_selection";
    public static final String PREF_SETTINGS_REV_SELECTION = "settings_review_selection";
    /**
     * The keys from here to FIRSTTIMELANGUAGECHECK are instance fields, not static constants, so
     * callers reach them only through a PreferenceManager instance.
     */
    public String MUSICSOURCEENUM = "musicSourceEnum";
    public String SEARCH_SOURCE = "search_source";
    public String BROWSESOURCEENUM = "browseSourceEnum";
    public String REV_MUSICSOURCEENUM = "rev_musicSourceEnum";
    public String REV_SEARCH_SOURCE = "rev_search_source";
    public String REV_BROWSESOURCEENUM = "rev_browseSourceEnum";
    public String REV_SETTINGSSOURCEENUM = "rev_settingssourceenum";
    public String RADIO_CATEGORY_SELECTION = "radio_category_selection";
    public String SETTINGSSOURCEENUM = "settingssourceenum";
    public String FACEBOOKLOGGEDIN = "facebookloggedin";
    public String FIRSTTIMECHECK = "firstTimeCheck";
    public String LASTSELECTEDLOCALMUSICMENU = "lastSelectedLocalMusicMenu";
    public String FIRSTTIMELANGUAGECHECK = "firstTimeLanguageCheck";
    public static final String REV_PICTURESOURCEENUM = "rev_pictureSourceEnum";
    public static final String PICTURESOURCEENUM = "pictureSourceEnum";
    /**
     * Name of the private preferences file; every key in this class lives in this one file.
     */
    public static final String SHARED_PREF_NAME = "zappo_media_player_prefs";
    public static final String SELECTED_MEDIA = "selected_media";
    public static final String SELECTED_ITEM = "selected_item";
    public static final String FULLSCREEN_LOOP_MODE = "fullscreen_loop_mode";
    public static final String SELECTED_SUBMENU_ITEM = "selected_submenu_item";
    public static final String SELECTED_SUBMENU_ITEM_ID = "selected_submenu_item_id";
    public static final String PREF_MENU_SELECTION = "pref_menu_selection";
    public static final String PREF_MENU_SELECTION_NAME = "pref_menu_selection_NAME";
    public static final String DEBUG_MODE = "debug_mode";
    public static final String PLAYITEM_SCROLL_POSITION = "playitem_scroll_position";
    public static final String SLIDESHOW_LOOP_MODE = "slideshow_loop_mode";
    public static final String PLAYLIST_VIDEO_LOOP_MODE = "playlist_video_loop_mode";
    public static final String PLAYLIST_GALLERY_LOOP_MODE = "playlist_gallery_loop_mode";
    public static final String PLAYLIST_MUSIC_LOOP_MODE = "playlist_music_loop_mode";
    public static final String PLAYLIST_MUSIC_SHUFFLE_MODE = "playlist_music_shuffle_mode";
    public static final String PLAYLIST_BROWSE_LOOP_MODE = "playlist_browse_loop_mode";
    public static final String PLAYLIST_STATE_SELECTION = "playlist_state_selection";
    public static final String PREF_SLIDESHOW_TIMER = "slideshow_timer";
    /**
     * Returned by getSlideshowTimer when no timer value has been stored.
     */
    public static final int SLIDESHOW_TIMER_DEFAULT_VALUE = 10;
    public static final String PREF_LANGUAGE = "language";
    /**
     * Default for both getLanguage and getOldLanguage. With neither key written, both return this
     * value, so isLanguageChanged is false.
     */
    public static final String PREF_LANGUAGE_DEFAULT_VALUE = "EN";
    public static final String PREF_LANGUAGE_OLD = "old_language";
    public static final String PREF_VIDEO_LANGUAGE_SELECTION = "pref_vid_lang_selection";
    public static final String PREF_APP_LANGUAGE_SELECTION = "pref_APP_lang_selection";
    public static final String PREF_PODCAST_CATEGORY_ID = "podcast_category_id";
    public static final String PREF_PODCAST_CATEGORY_NAME = "pref_podcast_category_name";
    public static final String PREF_START_UP = "pref_start_up";
    public static final String PREF_VIEW_TYPE = "pref_view_type";
	public static final String PREF_SMB_IP_ADDRESS = "smb_ip_address";
    public static final String PREF_SLIDESHOW_MODE = "pref_slideshow_mode";
    public static final String PREF_SLIDESHOW_MODE_ID = "pref_slideshow_mode_id";
    /**
     * Package-private key, used here only by setTwitterLoggedIn and isTwitterLoggedInAlready.
     */
    static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    /**
     * The single instance, created lazily by getPrefs and kept for the life of the process.
     */
    private static PreferenceManager prefs;
    /**
     * Holds the application context passed in by getPrefs. The submenu getters use it to resolve
     * their string-resource defaults.
     */
    private Context context = null;
    private SharedPreferences preferences = null;
    /**
     * One Editor reused by every write. It stays null until the first write calls initEditor.
     */
    private SharedPreferences.Editor settings = null;

    // Notified when an int preference is changed
    private PreferenceChangeListener listener;

    /**
     * Opens the preferences file once in MODE_PRIVATE, and every getter reads from that handle.
     */
    private PreferenceManager(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance, so the application context of the context passed
     * then is kept for the process lifetime and later context arguments are ignored. Resource
     * lookups in the submenu getters go through that application context.
     */
    public static PreferenceManager getPrefs(Context context) {
        // The instance is built only while prefs is null, so the context passed on later calls has
        // no effect.
        if (prefs == null) {
            Log.v("Preference", "New instance");
            prefs = new PreferenceManager(context.getApplicationContext());
        }

        return prefs;
    }

    /**
     * Creates the Editor on first use and reuses it afterwards. Every write path calls this before
     * putX, because settings is null until then.
     */
    private void initEditor() {
        if (settings == null) {
            this.settings = preferences.edit();
        }
    }

    /**
     * Holds a single listener, so a new call replaces the previous one and passing null stops
     * notifications. Only the int overload of setPreference calls it.
     */
    public void setOnPreferenceChangeListener(PreferenceChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Method to save settings
     *
     * @param key   Key to store
     * @param value Value to set
     */
    public void setPreference(String key, String value) {
        initEditor();
        settings.putString(key, value);
        // commit writes to storage synchronously before returning, so a getter called right after
        // sees the new value. The boolean result is ignored.
        settings.commit();
    }

    /**
     * This is the only write overload that notifies the listener, and it does so after the commit,
     * so the listener reads the new value. For example, setContextSelection(2) triggers two
     * callbacks: first PREF_CONTEXT_SELECTION, then PREF_MUSIC_REV_SELECTION.
     */
    public void setPreference(String key, int value) {
        initEditor();
        settings.putInt(key, value);
        settings.commit();

        if (listener != null) {
            listener.onPreferenceChanged(key);
        }
    }

    /**
     * Boolean writes commit like the other overloads but never notify the listener.
     */
    public void setPreference(String key, boolean value) {
        initEditor();
        settings.putBoolean(key, value);
        settings.commit();
    }

    /**
     * Does the same as the boolean setPreference overload and also skips the listener.
     */
    public void setBoolPref(final String key, final boolean checked) {
        initEditor();
        settings.putBoolean(key, checked);
        settings.commit();
    }

    /**
     * Getting a boolean preference value
     *
     * @param key
     * @return Saved value
     */
    public boolean getBoolPref(String key) {
        // A missing key reads as true here. The named is...Enabled and is...Mode getters use false
        // instead, so the same unset key can read differently depending on the getter.
        return preferences.getBoolean(key, true);
    }

    /**
     * Get preference value for the given key.
     * If no value present for the key, then it returns an empty string
     *
     * @param key Key to get value
     * @return Get preference value
     */
    public String getPreference(String key) {
        return preferences.getString(key, "");
    }


    public String getSelectedDeviceUUID() {
        // The default is the text "-1", not a number, so callers compare it as a string.
        return preferences.getString(DEVICE_UUID_PREF_KEY, "-1");
    }

    public int getContextSelection() {
        // Returns -1 when no context has ever been stored. A first setContextSelection with any
        // value therefore differs and broadcasts CONTEXT_CHANGED.
        return preferences.getInt(PREF_CONTEXT_SELECTION, -1);
    }

    public void setSelectedDeviceUUID(String uuid) {
        setPreference(DEVICE_UUID_PREF_KEY, uuid);
    }

    public void setVideoPlalistloopMode(boolean value) {
        setPreference(PLAYLIST_VIDEO_LOOP_MODE, value);
    }

    /**
     * Loop and shuffle flags read as off until they have been set explicitly.
     */
    public boolean isVideoPlaylistLoopEnabled() {
        return preferences.getBoolean(PLAYLIST_VIDEO_LOOP_MODE, false);
    }

    public void setGalleryPlalistloopMode(boolean value) {
        setPreference(PLAYLIST_GALLERY_LOOP_MODE, value);
    }

    public boolean isGalleryPlaylistLoopEnabled() {
        return preferences.getBoolean(PLAYLIST_GALLERY_LOOP_MODE, false);
    }

    public void setMusicPlalistloopMode(boolean value) {
        setPreference(PLAYLIST_MUSIC_LOOP_MODE, value);
    }

    public boolean isMusicPlaylistLoopEnabled() {
        return preferences.getBoolean(PLAYLIST_MUSIC_LOOP_MODE, false);
    }

    public void setMusicPlalistShuffleMode(boolean value) {
        setPreference(PLAYLIST_MUSIC_SHUFFLE_MODE, value);
    }

    public boolean isMusicPlaylistShuffleEnabled() {
        return preferences.getBoolean(PLAYLIST_MUSIC_SHUFFLE_MODE, false);
    }

    public void setBrowsePlaylistloopMode(boolean value) {
        setPreference(PLAYLIST_BROWSE_LOOP_MODE, value);
    }

    public boolean isBrowsePlaylistLoopEnabled() {
        return preferences.getBoolean(PLAYLIST_BROWSE_LOOP_MODE, false);
    }

    public void setFullscreenLoopMode(boolean value) {
        setPreference(FULLSCREEN_LOOP_MODE, value);
    }

    public boolean isFullscreenLoopMode() {
        return preferences.getBoolean(FULLSCREEN_LOOP_MODE, false);
    }

    public boolean isDebugMode() {
        return preferences.getBoolean(DEBUG_MODE, false);
    }

    public void setSubmenuItem(String submenuItem) {
        setPreference(SELECTED_SUBMENU_ITEM, submenuItem);
    }

    public void setMenuItemId(String menuItemId) {
        setPreference(SELECTED_SUBMENU_ITEM_ID, menuItemId);
    }

    public String getSelectedSubmenuItem() {
        // When the key is absent, the default is looked up from a string resource through the
        // application context on every call.
        return preferences.getString(SELECTED_SUBMENU_ITEM, context.getResources().getString(R.string.internet_videos_highlights));
    }

    public void setMenuItemName(String name) {
        setPreference(PREF_MENU_SELECTION_NAME, name);
    }

    public String getSelectedmenuIName() {
        // Uses the same resource default as getSelectedSubmenuItem, so a fresh install reports
        // matching menu and submenu names.
        return preferences.getString(PREF_MENU_SELECTION_NAME, context.getResources().getString(R.string.internet_videos_highlights));
    }

    public String getSelectedSubmenuItemId() {
        // Stored as text, with "-1" meaning no submenu id has been saved.
        return preferences.getString(SELECTED_SUBMENU_ITEM_ID, "-1");
    }

    public void setSelectedMedia(String selectedMedia) {
        setPreference(SELECTED_MEDIA, selectedMedia);
    }

    /**
     * Reads the previous context before writing; if the write came first, the comparison would
     * always find the values equal and the action would never fire. Setting the same value again
     * still rewrites both keys and notifies the listener, but sends no action.
     */
    public void setContextSelection(int contextSelection) {
        boolean sendAction = false;
        final int lastContext = getContextSelection();
        if (lastContext != contextSelection) {
            sendAction = true;
        }

        setPreference(PREF_CONTEXT_SELECTION, contextSelection);

        setSelectedReviewedContext(contextSelection);

        if (sendAction) {
            // The action is sent only after both keys are committed, so receivers reading the
            // preferences see the new context.
            Actions.get().send(Actions.ActionEvent.CONTEXT_CHANGED);
        }
    }

    /**
     * Maps the context index to its review key and stores the index itself as the value. For
     * example, 3 writes 3 under PREF_BROWSE_REV_SELECTION. Each write goes through the int
     * overload and so notifies the listener.
     */
    public void setSelectedReviewedContext(int contextSelection) {
        switch (contextSelection) {

            case 0: {
                setPreference(PREF_VIDEO_REV_SELECTION, contextSelection);
                break;
            }

            case 1: {
                setPreference(PREF_GALLERY_REV_SELECTION, contextSelection);
                break;
            }

            case 2: {
                setPreference(PREF_MUSIC_REV_SELECTION, contextSelection);
                break;
            }

            case 3: {
                setPreference(PREF_BROWSE_REV_SELECTION, contextSelection);
                break;
            }

            case 4: {
                setPreference(PREF_REMOTE_REV_SELECTION, contextSelection);
                break;
            }

            case 5: {
                setPreference(PREF_SETTINGS_REV_SELECTION, contextSelection);
                break;
            }

            // Any value outside 0 to 5, including -1, is written to the video review key. For
            // example, 7 stores 7 under PREF_VIDEO_REV_SELECTION.
            default: {
                setPreference(PREF_VIDEO_REV_SELECTION, contextSelection);
            }
        }
    }

    public String getSelectedMedia() {
        return preferences.getString(SELECTED_MEDIA, "");
    }

    public String getSelectedItem() {
        return preferences.getString(SELECTED_ITEM, "");
    }

    public String getPictureSourceEnum() {
        // Source getters default to "LOCAL" for picture, music and browse, and to "ACCOUNT" for
        // settings.
        return preferences.getString(PICTURESOURCEENUM, "LOCAL");
    }

    public String getMusicSourceEnum() {
        return preferences.getString(MUSICSOURCEENUM, "LOCAL");
    }

    public String getBrowseSourceEnum() {
        return preferences.getString(BROWSESOURCEENUM, "LOCAL");
    }

    public String getSettingsEnum() {
        return preferences.getString(SETTINGSSOURCEENUM, "ACCOUNT");
    }

    /**
     * Each source setter stores the value under both the current key and the rev_ key. Calling a
     * rev_ setter alone updates only the rev_ key, so the two can then differ.
     */
    public void setPictureSourceEnum(String pictureSourceEnum) {
        setPreference(PICTURESOURCEENUM, pictureSourceEnum);
        setPictureReviewedSourceEnum(pictureSourceEnum);
    }

    public void setMusicSourceEnum(String musicSourceEnum) {
        setPreference(MUSICSOURCEENUM, musicSourceEnum);
        setMusicReviewedSourceEnum(musicSourceEnum);
    }

    public void setBrowseEnum(String browseEnum) {
        setPreference(BROWSESOURCEENUM, browseEnum);
        setBrowseReviewedEnum(browseEnum);
    }

    public void setSettingsSourceEnum(String setSettingsSourceEnum) {
        setPreference(SETTINGSSOURCEENUM, setSettingsSourceEnum);
        setSettingsReviewedSourceEnum(setSettingsSourceEnum);
    }

    /**
     * Write only the reviewed copy, leaving the current source key unchanged.
     */
    public void setPictureReviewedSourceEnum(String pictureSourceEnum) {
        setPreference(REV_PICTURESOURCEENUM, pictureSourceEnum);
    }

    public void setMusicReviewedSourceEnum(String musicSourceEnum) {
        setPreference(REV_MUSICSOURCEENUM, musicSourceEnum);
    }

    public void setBrowseReviewedEnum(String browseEnum) {
        setPreference(REV_BROWSESOURCEENUM, browseEnum);
    }

    public void setSettingsReviewedSourceEnum(String setSettingsSourceEnum) {
        setPreference(REV_SETTINGSSOURCEENUM, setSettingsSourceEnum);
    }

    public String getPictureReviewedSourceEnum() {
        // The reviewed getters use the same defaults as the current-source getters, so both read
        // alike before anything is stored.
        return preferences.getString(REV_PICTURESOURCEENUM, "LOCAL");
    }

    public String getMusicReviewedSourceEnum() {
        return preferences.getString(REV_MUSICSOURCEENUM, "LOCAL");
    }

    public String getBrowseReviewedSourceEnum() {
        return preferences.getString(REV_BROWSESOURCEENUM, "LOCAL");
    }

    public String getSettingsReviewedEnum() {
        return preferences.getString(REV_SETTINGSSOURCEENUM, "ACCOUNT");
    }

    public void setSlideShowLoopMode(boolean enableSlideshowLoopMode) {
        setPreference(SLIDESHOW_LOOP_MODE, enableSlideshowLoopMode);
    }

    public boolean isSlideshowLoopMode() {
        return preferences.getBoolean(SLIDESHOW_LOOP_MODE, false);
    }

    public void setSearchSource(String searchSource) {
        setPreference(SEARCH_SOURCE, searchSource);
    }

    public String getSearchSource() {
        // Returns an empty string when no search source has been saved.
        return preferences.getString(SEARCH_SOURCE, "");
    }

    public boolean firstTimeLoadCheck() {
        // Reads true until setFirstTimeLoadCheck(false) is stored; the language check further down
        // works the same way.
        return preferences.getBoolean(FIRSTTIMECHECK, true);
    }

    public void setFirstTimeLoadCheck(boolean firstTimeCheck) {
        setPreference(FIRSTTIMECHECK, firstTimeCheck);
    }

    public void setFirstTimeLanguageCheck(boolean firtsTimeLanguageCheck) {
        setPreference(FIRSTTIMELANGUAGECHECK, firtsTimeLanguageCheck);
    }

    public boolean getFirstTimeLanguageCheck() {
        return preferences.getBoolean(FIRSTTIMELANGUAGECHECK, true);
    }

    public void setLastSelectedLocalMusicMenu(String item) {
        setPreference(LASTSELECTEDLOCALMUSICMENU, item);
    }

    public String getLastSelectedMusicItem() {
        // "Albums" is returned as text when no local music menu has been stored.
        return preferences.getString(LASTSELECTEDLOCALMUSICMENU, "Albums");
    }

    public void setRadioCategory(String item) {
        setPreference(RADIO_CATEGORY_SELECTION, item);
    }

    public String getRadioCategory() {
        // Returns "radio_local_stations" as the default category string when nothing has been
        // stored.
        return preferences.getString(RADIO_CATEGORY_SELECTION, "radio_local_stations");
    }

    /**
     * Goes through the int overload, so changing the timer notifies the listener with
     * PREF_SLIDESHOW_TIMER.
     */
    public void setSlideShowTimer(int value) {
        setPreference(PREF_SLIDESHOW_TIMER, value);
    }

    public int getSlideshowTimer() {
        return preferences.getInt(PREF_SLIDESHOW_TIMER, SLIDESHOW_TIMER_DEFAULT_VALUE);
    }

    public void setLanguage(String value) {
        setPreference(PREF_LANGUAGE, value);
    }

    public String getLanguage() {
        return preferences.getString(PREF_LANGUAGE, PREF_LANGUAGE_DEFAULT_VALUE);
    }

    /**
     * Both language-index setters are int writes and so reach the listener. The stored index
     * defaults to 2 for the app and 0 for video.
     */
    public void setVideoLangSelection(int value) {
        setPreference(PREF_VIDEO_LANGUAGE_SELECTION, value);
    }

    public void setAppLanguage(int value) {
        setPreference(PREF_APP_LANGUAGE_SELECTION, value);
    }

    public int getAppLangSelection() {
        return preferences.getInt(PREF_APP_LANGUAGE_SELECTION, 2);
    }

    public int getVideoLangSelection() {
        return preferences.getInt(PREF_VIDEO_LANGUAGE_SELECTION, 0);
    }

    public void setFacebookLoggedIn(boolean isFacebookLoggedIn) {
        setPreference(FACEBOOKLOGGEDIN, isFacebookLoggedIn);
    }

    public boolean getFacebookLoggedIn() {
        return preferences.getBoolean(FACEBOOKLOGGEDIN, false);
    }

    public String getOldLanguage() {
        return preferences.getString(PREF_LANGUAGE_OLD, PREF_LANGUAGE_DEFAULT_VALUE);
    }

    /**
     * Compares the stored old and current language codes with equals, so case matters. For
     * example, with language set to "FR" and old_language never written, "EN" against "FR" gives
     * true. Calling setOldLanguage(getLanguage()) afterwards makes it false.
     */
    public boolean isLanguageChanged() {
        String oldLn = getOldLanguage();
        String newLn = getLanguage();

        if (!oldLn.equals(newLn)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTwitterLoggedInAlready() {
        return preferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
    }

    /**
     * Writes the key directly with the shared Editor, the same way setBoolPref does.
     */
    public void setTwitterLoggedIn(boolean checked) {
        initEditor();
        settings.putBoolean(PREF_KEY_TWITTER_LOGIN, checked);
        settings.commit();
    }

    public void setOldLanguage(String language) {
        setPreference(PREF_LANGUAGE_OLD, language);
    }

    public void setSelectedItem(String selectedItem) {
        setPreference(SELECTED_ITEM, selectedItem);
    }

    /**
     * Stored as an int and defaulting to 0 on read. Each call notifies the listener.
     */
    public void setScrollPostion(int value) {
        setPreference(PLAYITEM_SCROLL_POSITION, value);
    }

    public int getScrollPosition() {
        return preferences.getInt(PLAYITEM_SCROLL_POSITION, 0);
    }

    public void setDebugMode(boolean value) {
        setPreference(DEBUG_MODE, value);
    }

    public String getPlaylistStateSelection() {
        // Defaults to "auto" when no playlist state has been stored.
        return preferences.getString(PLAYLIST_STATE_SELECTION, "auto");
    }

    public void setPlaylistStateSelection(String playlistState) {
        setPreference(PLAYLIST_STATE_SELECTION, playlistState);
    }

    public void setPodcastCategoryId(String categoryId) {
        setPreference(PREF_PODCAST_CATEGORY_ID, categoryId);
    }

    public String getPodcastCategoryId() {
        // The category id is kept as a string, with "0" when unset.
        return preferences.getString(PREF_PODCAST_CATEGORY_ID, "0");
    }

    public void setPodcastCategoryName(String categoryname) {
        setPreference(PREF_PODCAST_CATEGORY_NAME, categoryname);
    }

    public int getViewType() {
        return preferences.getInt(PREF_VIEW_TYPE, 0);
    }

    public void setViewType(int type) {
        setPreference(PREF_VIEW_TYPE, type);
    }

    /**
     * A view type of 0 means grid. Because getViewType defaults to 0, an unset preference also
     * reports grid.
     */
    public boolean isGridViewType() {
        if (getViewType() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getPodcastCategoryName() {
        // Defaults to "Music" when no podcast category name has been stored.
        return preferences.getString(PREF_PODCAST_CATEGORY_NAME, "Music");
    }

    /**
     * The mode is stored under PREF_SLIDESHOW_MODE_ID, an int key that defaults to 0;
     * PREF_SLIDESHOW_MODE is not touched here.
     */
    public void setSlideShowMode(int mode) {
        setPreference(PREF_SLIDESHOW_MODE_ID, mode);
    }

    public int getSlideShowMode() {
        return preferences.getInt(PREF_SLIDESHOW_MODE_ID, 0);
    }

    /**
     * Stores whatever getValue returns, through the matching setPreference overload.
     */
    public void setMenuSelection(AppContext appContext) {
        setPreference(PREF_MENU_SELECTION, appContext.getValue());
    }

    public AppContext getMenuSelection() {
        // Reads the key as a String, defaulting to "VIDEO", and hands that text to
        // AppContext.valueOf. The stored text must therefore name a constant that valueOf accepts.
        final String menu = preferences.getString(PREF_MENU_SELECTION, "VIDEO");
        return AppContext.valueOf(menu);
    }

    /**
     * Interface to listen for changes
     */
    public interface PreferenceChangeListener {
        /**
         * Indicates preference value changed for the given key
         *
         * @param key Change preference key
         */
        public void onPreferenceChanged(String key);
    }
}
