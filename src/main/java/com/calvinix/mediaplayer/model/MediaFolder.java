/*
 * Models a browsable folder that owns two live lists, child folders and media items, which are
 * filled through the add and create methods and read back through getters. Identity and display
 * data (id, parent id, title, date, source, thumbnail, item count) travel through an Android
 * Parcel. The lists, track count, orientation and contact flag are not parcelled, so a folder
 * rebuilt from a parcel starts with empty lists. getItemsSize counts list entries, while itemCount
 * is a separate number that callers set.
 */
package com.calvinix.mediaplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MediaFolder implements Parcelable, BaseItem
{
    private String                 id;
    private String                 parentId;
    private String                 title;
    private String                 date;
    /**
     * Public and may be null; writeToParcel replaces a null value with Source.LOCAL before writing
     * it.
     */
    public  Source                 source;
    private boolean                isFlickrContact = false;
    private ArrayList<MediaFolder> subFolder;
    private ArrayList<MediaItem>   mediaItems;
    /**
     * A caller-supplied count that is not kept in step with the lists; it is the only count that
     * goes into the parcel.
     */
    int itemCount = 0;
    int numberofTracks = 0;
    String thumbNailUri;
    int orientation = 0;

    /**
     * Lets Android rebuild folders from a Parcel through the Parcel constructor below.
     */
    public static final Creator<MediaFolder> CREATOR = new Creator<MediaFolder>()
    {
        @Override
        public MediaFolder[] newArray(final int size)
        {
            return new MediaFolder[size];
        }

        @Override
        public MediaFolder createFromParcel(final Parcel source)
        {
            return new MediaFolder(source);
        }
    };

    public MediaFolder()
    {
        subFolder = new ArrayList<>();
        mediaItems = new ArrayList<>();
    }

    public MediaFolder(
            String id, String title
    )
    {
        this.id = id;
        this.title = title;
        subFolder = new ArrayList<>();
        mediaItems = new ArrayList<>();
    }

    public MediaFolder(
            String id, String title, Source source
    )
    {
        this.id = id;
        this.title = title;
        subFolder = new ArrayList<>();
        mediaItems = new ArrayList<>();
        this.source = source;
    }

    public MediaFolder(
            String title
    )
    {
        this.title = title;
        subFolder = new ArrayList<>();
        mediaItems = new ArrayList<>();
    }

    public MediaFolder(
            Source source
    )
    {
        subFolder = new ArrayList<>();
        mediaItems = new ArrayList<>();
        this.source = source;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field on
     * one side only shifts every later value.
     */
    public MediaFolder(
            Parcel parcel
    )
    {
        subFolder = new ArrayList<>();
        mediaItems = new ArrayList<>();
        id = parcel.readString();
        parentId = parcel.readString();
        title = parcel.readString();
        date = parcel.readString();
        source = Source.valueOf(parcel.readString());
        itemCount = parcel.readInt();
        thumbNailUri = parcel.readString();
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getId()
    {
        return id;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Empties both lists; removeMedias and removeFolders each empty only one of them.
     */
    public void clear()
    {
        mediaItems.clear();
        subFolder.clear();
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public void setDate(String dateModified)
    {
        this.date = dateModified;
    }

    @Override
    public String getDate()
    {
        return date;
    }

    @Override
    public Source getSource()
    {
        return source;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getThumbUri()
    {
        return thumbNailUri;
    }

    public void setThumbNailUri(String thumbNailUri)
    {
        this.thumbNailUri = thumbNailUri;
    }

    public String getThumbNailUri()
    {
        return thumbNailUri;
    }

    public int getItemCount()
    {
        return itemCount;
    }

    public void setItemCount(int itemCount)
    {
        this.itemCount = itemCount;
    }

    /**
     * Builds the item, appends it to this folder's media list and returns it so the caller can
     * fill in its details; the video and image variants work the same way.
     */
    public MusicItem createMusicItem(
            String url, Source source
    )
    {
        MusicItem musicItem = new MusicItem(url, source);
        mediaItems.add(musicItem);
        return musicItem;
    }

    public VideoItem createVideoItem(
            String url, Source source
    )
    {
        VideoItem videoItem = new VideoItem(url, source);
        mediaItems.add(videoItem);
        return videoItem;
    }

    public ImageItem createImageItem(
            String url, Source source
    )
    {
        ImageItem imageItem = new ImageItem(url, source);
        mediaItems.add(imageItem);
        return imageItem;
    }

    /**
     * Removes whatever item sits at that position, of any media type; an index outside 0..size-1
     * throws IndexOutOfBoundsException.
     */
    public void removeMusicItem(int index)
    {
        mediaItems.remove(index);
    }

    public void removeMusicItem(MusicItem musicItem)
    {
        mediaItems.remove(musicItem);
    }

    /**
     * Returns the folder's own list, so any change the caller makes to it changes this folder.
     */
    public ArrayList<MediaItem> getMediaItems()
    {
        return mediaItems;
    }

    public ArrayList<MediaFolder> getSubFolders()
    {
        return subFolder;
    }

    public void addFolder(MediaFolder mediaFolder)
    {
        subFolder.add(mediaFolder);
    }

    /**
     * Appends in the given list's order and keeps duplicates, since ArrayList does not check for
     * them.
     */
    public void addAllFolders(ArrayList<MediaFolder> mediaFolders)
    {
        subFolder.addAll(mediaFolders);
    }

    public void addMedia(MediaItem mediaItem)
    {
        mediaItems.add(mediaItem);
    }

    public void addAllMedia(ArrayList<MediaItem> mediaItemArrayList)
    {
        mediaItems.addAll(mediaItemArrayList);
    }

    public void removeMedias()
    {
        mediaItems.clear();
    }

    public void removeFolders()
    {
        subFolder.clear();
    }

    public MediaItem getMediaItem(int index)
    {
        return mediaItems.get(index);
    }

    /**
     * Counts both lists together: 3 media items and 2 subfolders give 5. This can differ from
     * getItemCount.
     */
    public int getItemsSize()
    {
        return mediaItems.size() + subFolder.size();
    }

    public void setIsFlickrContact(boolean isFlickrContact)
    {
        this.isFlickrContact = isFlickrContact;
    }

    public boolean getIsFlickrContact()
    {
        return isFlickrContact;
    }

    @Override
    public String toString()
    {
        // Concatenating with an empty string turns a null title into the text "null" instead of
        // throwing.
        return "" + title;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(id);
        parcel.writeString(parentId);
        parcel.writeString(title);
        parcel.writeString(date);
        // Assigns LOCAL to the field itself, so after parcelling, getSource on this instance
        // returns LOCAL rather than null.
        if (source == null)
        {
            source = Source.LOCAL;
        }

        parcel.writeString(source.getValue());
        parcel.writeInt(itemCount);
        parcel.writeString(thumbNailUri);
    }
    public int getNumberOfTracks()
    {
        return numberofTracks;
    }

    public void setNumberOfTracks(int numberofTracks)
    {
        this.numberofTracks = numberofTracks;
    }
    public void setOrientation(int orientation){
        this.orientation =orientation;
    }
    public int getOrientation(){
        return orientation;
    }
}
