/*
 * Holds fixed label strings and category names and has no behavior of its own. Constants groups
 * the labels by topic in nested classes. Several labels start or end with a space so they can be
 * joined with another value into a phrase. Categories maps each enum constant to a separate
 * display string returned by getValue.
 */
package com.calvinix.mediaplayer.google_analytics;

public class GoogleAnalyticsHelper {

    /**
     * Example join: USER_IN + Contexts.MUSIC + SECTION gives "User is in Music section".
     */
    public static class Constants {
        public static class Contexts {
            public static final String GALLERY = "Gallery";
            public static final String MUSIC = "Music";
            public static final String ONLINE_VIDEOS = "Online Videos";
        }

        /**
         * MY_DEVICE here is "Personal Music", unlike DataSource.MY_DEVICE ("My Device"), so the
         * two constants are not interchangeable.
         */
        public static class Music {
            public static final String AUDIO_PODCASTS = "Audio Podcasts";
            public static final String RADIO = "Radio";
            public static final String MY_DEVICE = "Personal Music";
        }

        public static class DataSource {
            public static final String CLOUD = "Cloud";
            public static final String DLNA = "Dlna";
            public static final String MY_DEVICE = "My Device";
            public static final String SMB = "Smb";
        }

        /**
         * RADIO repeats the value of Music.RADIO, so the label text alone does not tell which
         * group it came from.
         */
        public static class SourceCloud {
            public static final String FLICKR = "Flickr";
            public static final String PICASA = "Picasa";
            public static final String PROXIMUS = "Proximus";
            public static final String YOUTUBE = "YouTube";
            public static final String FB = "Facebook";
            public static final String RADIO = "Radio";
            public static final String AUDIO_PODCAST = "Audio Podcast";
        }

        public static class DeviceInfo {
            /**
             * Both device strings end with a space, so appended text reads straight after "OS".
             */
            public static final String PHONE = "Android Phone and OS ";
            public static final String TABLET = "Android Tablet and OS ";
        }

        public static class Feature {
            public static final String SOURCE = "Source";
            public static final String PREVIEW = "Preview";
            public static final String PLAYLIST = "Playlist";
            public static final String SLIDESHOW = "Slideshow";
            public static final String PIP = "Pip";
            public static final String SEARCH = "Search";
            public static final String LANGUAGE_FILTER = "Language Filter";
            /**
             * USER_SEARCH is a prefix for searched text rather than a feature name like the other
             * entries.
             */
            public static final String USER_SEARCH = "Searched path is ";
        }

        public static class OnlineVideos {
            public static final String YOUTUBE = "YouTube";
            public static final String PODCASTS = "Video Podcasts";
        }

        public static final String PLAY_NOW = "Play Now";
        public static final String PLAY_NEXT = "Play Next";
        public static final String ADD_TO_QUEUE = "Add to queue";
        public static final String PLAYBACK = "Playback";
        /**
         * The leading space makes SECTION a suffix, for example after a context name.
         */
        public static final String SECTION = " section";
        public static final String PREVIEW = "Preview";

        /**
         * Field prefixes ending in colon and space, to be followed directly by the value.
         */
        public static final String PATH = "Path: ";
        public static final String TITLE = "Title: ";
        public static final String URL = "Url: ";

        public static final String STARTS_PLAYBACK = "Starts Playback";
        public static final String PLAYING_ON_TV = "Playing On TV";

        /**
         * These three use lower-case underscore form, unlike the spaced labels around them.
         */
        public static final String VIDEO_PLAYING_PREVIEW = "video_playing_preview";
        public static final String VIDEO_PLAYING_EXTERNAL = "video_playing_external";
        public static final String VIDEO_PLAYING_ANDROID = "video_playing_android";

        public static final String USER_IN = "User is in ";
        public static final String USER_AT = "User is at ";
        public static final String USER_SELECTED = "User selected";

        public static final String USER_CREATED = "User created";
        public static final String SLIDESHOWS = "slideshows";
    }

    /**
     * Constant names differ from their labels: DATA_SOURCE.name() is "DATA_SOURCE", but getValue()
     * returns "Data Source", so use getValue wherever the readable label is needed.
     */
    public enum Categories {
        CONTEXT("Context"),
        ONLINE_VIDEO_BRANDS("Online Video Brand"),
        ONLINE_VIDEO_PROVIDER("Online Video Provider"),
        MUSIC("Music"),
        FEATURE("Feature"),
        DATA_SOURCE("Data Source"),
        SOURCE_CLOUD("Cloud Source"),
        DEVICE_INFO("Device Information");

        /**
         * Set once in the constructor and never changed afterwards.
         */
        private String value;

        Categories(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
