/*
 * Represents one renderer whose getters and setters hold its identity and display metadata, while
 * its play, stop, pause, seek, volume and mute methods drive playback through the AppSideMain
 * singleton. Each control call first makes this renderer's uuid the selected one and then calls
 * the matching method on the shared playback object, so uuid must be set before any control call.
 * All the play methods end in playMediaItems, with single URLs or items wrapped into a one-element
 * list.
 */
package com.dortelix.sdk;

import java.util.ArrayList;
import java.util.List;

public class CalviNixRenderer {

    private String uuid;
    private String friendlyName;
    private String displayName;
    private String manufacturer;
    private String icon;
    private String modelName;
    private String ipAddress;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    // Start playback of an image.
    public void playImage(String imageURL) {
        // Typed as IMAGE with no MIME type.
        CalviNixMediaItem zmi = new CalviNixMediaItem(imageURL,
                CalviNixMediaItem.MediaType.IMAGE);
        playMediaItem(zmi);
    }

    // Start playback from the given URL.
    public void playMedia(String contetnURL) {
        // The one-argument constructor types the item as VIDEO with no MIME type, so any other
        // type needs playMediaItem with an explicitly built item.
        CalviNixMediaItem zmi = new CalviNixMediaItem(contetnURL);
        playMediaItem(zmi);
    }

    public void playMediaItem(CalviNixMediaItem ztvMediaItem) {
        // The list is new and has one element, so itemToPlay 0 starts this item.
        List<CalviNixMediaItem> currentPlaylist = new ArrayList<CalviNixMediaItem>();
        currentPlaylist.add(ztvMediaItem);
        playMediaItems(currentPlaylist, 0);
    }

    public void playMediaItems(List<CalviNixMediaItem> ztvMediaItemList,
            int itemToPlay) {
        // Selection is skipped when this renderer is already selected. A null selection always
        // triggers selectRenderer.
        String currentRendererUUID = AppSideMain.getInstance()
                .getSelectedRendererUUId();
        if (currentRendererUUID == null || !currentRendererUUID.equals(uuid)) {
            AppSideMain.getInstance().selectRenderer(uuid);
        }

        // itemToPlay is an index into the list passed to watch. The last argument is a fixed label
        // string naming this caller.
        AppSideMain.getInstance().playback.watch(ztvMediaItemList, itemToPlay,
                "CalviNixRenderer");

    }

    public void stopMedia() {
        // Unlike the other controls, stop reselects this renderer unconditionally, even when it is
        // already selected.
        AppSideMain.getInstance().selectRenderer(uuid);
        AppSideMain.getInstance().playback.stop();
    }

    public void pauseMedia() {
        String currentRendererUUID = AppSideMain.getInstance()
                .getSelectedRendererUUId();
        if (currentRendererUUID == null || !currentRendererUUID.equals(uuid)) {
            AppSideMain.getInstance().selectRenderer(uuid);
        }
        AppSideMain.getInstance().playback.pause();
    }

    public void seekMedia(int percentage) {
        String currentRendererUUID = AppSideMain.getInstance()
                .getSelectedRendererUUId();
        if (currentRendererUUID == null || !currentRendererUUID.equals(uuid)) {
            AppSideMain.getInstance().selectRenderer(uuid);
        }
        // percentage is passed on as given, with no range check here.
        AppSideMain.getInstance().playback.seek(percentage);
    }

    public void setVolume(int volume) {
        String currentRendererUUID = AppSideMain.getInstance()
                .getSelectedRendererUUId();
        if (currentRendererUUID == null || !currentRendererUUID.equals(uuid)) {
            AppSideMain.getInstance().selectRenderer(uuid);
        }
        // volume is passed on unchanged, with no clamping in this class.
        AppSideMain.getInstance().playback.setVolume(volume);
    }

    public void setMute(boolean value) {
        String currentRendererUUID = AppSideMain.getInstance()
                .getSelectedRendererUUId();
        if (currentRendererUUID == null || !currentRendererUUID.equals(uuid)) {
            AppSideMain.getInstance().selectRenderer(uuid);
        }
        AppSideMain.getInstance().playback.setMute(value);
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
