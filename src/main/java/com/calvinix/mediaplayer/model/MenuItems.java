/*
 * Builds fresh lists of menu entries for the pictures, music, browse and settings screens. Each
 * builder reads the online and Wi-Fi state once from ConnectionStatus, then creates items through
 * the six-argument MenuItem constructor, so every entry is SELECTED with type PICTURES.
 * Network-share entries are enabled by Wi-Fi, internet services by being online, and local entries
 * always. The flags are a snapshot, so a menu must be rebuilt to reflect a change in connectivity.
 * Ids are strings local to each menu, and the same id can name different entries in different
 * menus.
 */
package com.calvinix.mediaplayer.model;

import android.app.Activity;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.R;

import java.util.ArrayList;

/**
 * Static data model class to maintain all browse, music and other menu items
 * icons, ids and names in this class
 */

public class MenuItems
{
    /**
     * Returns seven entries whose ids run 0, 1, 7, 4, 8, 6, 5 in list order, so list position and
     * id differ; for example, the third entry has id "7".
     */
    public static ArrayList<MenuItem> getPicturesMenuItems(Activity activity)
    {
        ArrayList<MenuItem> pituresGridItems = new ArrayList<>();
        boolean isOnline = false; boolean isWifiEnabled = false;
        // One connectivity snapshot serves every entry built below.
        ConnectionStatus connectionStatus = ConnectionStatus.get();
        isOnline = connectionStatus.isOnline();
        isWifiEnabled = connectionStatus.isWifiEnabled();
        // The cast throws ClassCastException if the activity is not a MediaPlayerActivity.
        MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) activity;
        // My device is always enabled, whatever the connectivity.
        pituresGridItems.add(new MenuItem("0",activity.getResources().getString(R.string.my_device), MenuItem.MenuType.PICTURES,
                R.drawable.ic_mydevice, MenuItem.ConnectivityType.OFFLINE, true));
        // Enabled by the Wi-Fi state rather than by internet access.
        pituresGridItems.add(new MenuItem("1", activity.getResources().getString(R.string.dlna_servers), MenuItem.MenuType.PICTURES,
                R.drawable.ic_dlnaservers, MenuItem.ConnectivityType.OFFLINE,isWifiEnabled));
        // The internet services from here down are enabled only when online.
        pituresGridItems.add(new MenuItem("7", activity.getResources().getString(R.string.youtube), MenuItem.MenuType.PICTURES,
                R.drawable.youtube, MenuItem.ConnectivityType.ONLINE, isOnline));
        pituresGridItems.add(new MenuItem("4", activity.getResources().getString(R.string.picasa), MenuItem.MenuType.PICTURES,
                R.drawable.ic_picassa, MenuItem.ConnectivityType.ONLINE,isOnline));
        pituresGridItems.add(new MenuItem("8", activity.getResources().getString(R.string.slideshows), MenuItem.MenuType.PICTURES,
                R.drawable.ques, MenuItem.ConnectivityType.ONLINE,isOnline));
        pituresGridItems.add(new MenuItem("6", activity.getResources().getString(R.string.facebook), MenuItem.MenuType.PICTURES,
                R.drawable.ic_facebook, MenuItem.ConnectivityType.ONLINE,isOnline));
        // Flickr has id "5" here but "6" in the browse menu.
        pituresGridItems.add(new MenuItem("5", activity.getResources().getString(R.string.flickr), MenuItem.MenuType.PICTURES,
                R.drawable.ic_flickr, MenuItem.ConnectivityType.ONLINE,isOnline));
        return pituresGridItems;
    }
    /**
     * Returns only the two network-share entries, DLNA and SMB, both enabled by the Wi-Fi state.
     */
    public static ArrayList<MenuItem> getPicturesOtherSourcesMenu(Activity activity)
    {
        ArrayList<MenuItem> pituresGridItems = new ArrayList<>();
        boolean isWifiEnabled = false;
        boolean isOnline = false;
        ConnectionStatus connectionStatus = ConnectionStatus.get();
        isOnline = connectionStatus.isOnline();
        isWifiEnabled =connectionStatus.isWifiEnabled();
        MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) activity;
        pituresGridItems.add(new MenuItem("1", activity.getResources().getString(R.string.dlna_servers), MenuItem.MenuType.PICTURES,
                R.drawable.ic_dlnaservers, MenuItem.ConnectivityType.OFFLINE,isWifiEnabled));
        pituresGridItems.add(new MenuItem("2", activity.getResources().getString(R.string.smb_shares), MenuItem.MenuType.PICTURES,
                R.drawable.ic_smbshares, MenuItem.ConnectivityType.OFFLINE, isWifiEnabled));
        return pituresGridItems;
    }
    /**
     * Returns the same two entries and ids as getPicturesOtherSourcesMenu, and the MenuType is
     * PICTURES here as well.
     */
    public static ArrayList<MenuItem> getMusicOtherSourcesMenu(Activity activity)
    {
        ArrayList<MenuItem> musicMenuItems = new ArrayList<>();
        boolean isWifiEnabled = false;
        boolean isOnline = false;
        ConnectionStatus connectionStatus = ConnectionStatus.get();
        isOnline = connectionStatus.isOnline();
        isWifiEnabled =connectionStatus.isWifiEnabled();
        MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) activity;
        musicMenuItems.add(new MenuItem("1", activity.getResources().getString(R.string.dlna_servers),
                MenuItem.MenuType.PICTURES,R.drawable.ic_dlnaservers, MenuItem.ConnectivityType.OFFLINE,isWifiEnabled));
        musicMenuItems.add(new MenuItem("2", activity.getResources().getString(R.string.smb_shares),
                MenuItem.MenuType.PICTURES, R.drawable.ic_smbshares, MenuItem.ConnectivityType.OFFLINE, isWifiEnabled));
        return musicMenuItems;
    }
    /**
     * Returns five entries, or an empty list when activity is null: the null check comes after the
     * cast, and casting null does not throw. Here id "4" is radio and "5" is podcasts, unlike in
     * the pictures menu.
     */
    public static ArrayList<MenuItem> getMusicMenuItems(Activity activity)
    {
        ArrayList<MenuItem> musicMenuItems = new ArrayList<>();
        boolean isOnline = false;
        boolean isWifiEnabled = false;
        ConnectionStatus connectionStatus = ConnectionStatus.get();
        isOnline = connectionStatus.isOnline();
        isWifiEnabled =connectionStatus.isWifiEnabled();
        MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) activity;
        if (mediaPlayerActivity != null)
        {
            // Always enabled, like the device entry in every menu that has one.
            musicMenuItems.add(new MenuItem("0", activity.getResources().getString(R.string.my_device),
                    MenuItem.MenuType.PICTURES, R.drawable.ic_mydevice, MenuItem.ConnectivityType.OFFLINE, true));
            musicMenuItems.add(new MenuItem("4", activity.getResources().getString(R.string.radio), MenuItem.MenuType.PICTURES,
                    R.drawable.radio,MenuItem.ConnectivityType.ONLINE,isOnline));
            musicMenuItems.add(new MenuItem("1", activity.getResources().getString(R.string.dlna_servers),
                    MenuItem.MenuType.PICTURES,R.drawable.ic_dlnaservers, MenuItem.ConnectivityType.OFFLINE,isWifiEnabled));
            musicMenuItems.add(new MenuItem("5", activity.getResources().getString(R.string.podcasts), MenuItem.MenuType.PICTURES,
                    R.drawable.podcasts,MenuItem.ConnectivityType.ONLINE,isOnline));
            // Id "6" is the playlists entry here, while in the pictures menu it is Facebook.
            musicMenuItems.add(new MenuItem("6", activity.getResources().getString(R.string.playlist_proximus), MenuItem.MenuType.PICTURES,
                    R.drawable.menu_playlists,MenuItem.ConnectivityType.ONLINE,isOnline));
        }
        // A new list is built on each call, so callers may change it without affecting later
        // menus.
        return musicMenuItems;
    }

    /**
     * Returns eight entries with ids 0 to 8 in order, skipping 3, or an empty list when activity
     * is null. DLNA and SMB follow the Wi-Fi state; the five internet entries follow the online
     * state.
     */
    public static ArrayList<MenuItem> getBrowseMenuItems(Activity activity)
    {
        ArrayList<MenuItem> browseMenuItems = new ArrayList<>();
        boolean isOnline = false;
        boolean isWifiEnabled = false;
        ConnectionStatus connectionStatus = ConnectionStatus.get();
        isOnline = connectionStatus.isOnline();
        isWifiEnabled =connectionStatus.isWifiEnabled();
        MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) activity;
        if (mediaPlayerActivity != null)
        {
            browseMenuItems.add(new MenuItem("0", activity.getResources().getString(R.string.my_device),
                    MenuItem.MenuType.PICTURES,R.drawable.ic_mydevice, MenuItem.ConnectivityType.OFFLINE, true));
            browseMenuItems.add(new MenuItem("1", activity.getResources().getString(R.string.dlna_servers),
                    MenuItem.MenuType.PICTURES,R.drawable.ic_dlnaservers, MenuItem.ConnectivityType.OFFLINE,isWifiEnabled));
            browseMenuItems.add(new MenuItem("2", activity.getResources().getString(R.string.smb_shares),
                    MenuItem.MenuType.PICTURES,R.drawable.ic_smbshares, MenuItem.ConnectivityType.OFFLINE,isWifiEnabled));
            // YouTube has id "4" here but "7" in the pictures menu, and Picasa moves from "4"
            // there to "5" here.
            browseMenuItems.add(new MenuItem("4", activity.getResources().getString(R.string.youtube), MenuItem.MenuType.PICTURES,
                    R.drawable.youtube, MenuItem.ConnectivityType.ONLINE,isOnline));
            browseMenuItems.add(new MenuItem("5", activity.getResources().getString(R.string.picasa), MenuItem.MenuType.PICTURES,
                    R.drawable.ic_picassa, MenuItem.ConnectivityType.ONLINE,isOnline));
            browseMenuItems.add(new MenuItem("6", activity.getResources().getString(R.string.flickr), MenuItem.MenuType.PICTURES,
                    R.drawable.ic_flickr, MenuItem.ConnectivityType.ONLINE,isOnline));
            browseMenuItems.add(new MenuItem("7", activity.getResources().getString(R.string.facebook), MenuItem.MenuType.PICTURES,
                    R.drawable.ic_facebook,MenuItem.ConnectivityType.ONLINE,isOnline));
            // Id "8" labels media playlists here but slideshows in the pictures menu, and both use
            // the same icon.
            browseMenuItems.add(new MenuItem("8", activity.getResources().getString(R.string.media_playlists), MenuItem.MenuType.PICTURES,
                    R.drawable.ques, MenuItem.ConnectivityType.ONLINE,isOnline));
        }

        return browseMenuItems;
    }
    /**
     * Returns five settings entries with ids 0 to 4, or an empty list when activity is null. Only
     * Accounts depends on connectivity and is enabled when online; the other four are always
     * enabled, whatever their ConnectivityType.
     */
    public static ArrayList<MenuItem> getSettingsMenuItems(Activity activity)
    {
        ArrayList<MenuItem> settingsMenuItems = new ArrayList<>();
        boolean isOnline = false;
        boolean isWifiEnabled = false;
        ConnectionStatus connectionStatus = ConnectionStatus.get();
        isOnline = connectionStatus.isOnline();
        isWifiEnabled =connectionStatus.isWifiEnabled();
        MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) activity;
        if (mediaPlayerActivity != null)
        {
            settingsMenuItems.add(new MenuItem("0", activity.getResources().getString(R.string.Accounts), MenuItem.MenuType.PICTURES,
                    R.drawable.accounts, MenuItem.ConnectivityType.OFFLINE, isOnline));
            settingsMenuItems.add(new MenuItem("1", activity.getResources().getString(R.string.preferences), MenuItem.MenuType.PICTURES,
                    R.drawable.pref, MenuItem.ConnectivityType.OFFLINE,true));
            settingsMenuItems.add(new MenuItem("2", activity.getResources().getString(R.string.help), MenuItem.MenuType.PICTURES,
                    R.drawable.help,MenuItem.ConnectivityType.OFFLINE, true));
            // A ConnectivityType of ONLINE does not disable this entry, because enabled is passed
            // as true.
            settingsMenuItems.add(new MenuItem("3", activity.getResources().getString(R.string.legal), MenuItem.MenuType.PICTURES,
                    R.drawable.legal,MenuItem.ConnectivityType.ONLINE, true));
            settingsMenuItems.add(new MenuItem("4", activity.getResources().getString(R.string.about), MenuItem.MenuType.PICTURES,
                    R.drawable.about,MenuItem.ConnectivityType.ONLINE, true));
        }

        return settingsMenuItems;
    }
}
