/*
 * Extends the SDK media item with app-side data such as source, ids, dates, thumbnail, size and a
 * shortened MIME type. setSource keeps the app Source and the inherited itemSource string in step.
 * isSharable decides sharing from the source and the media type together.
 */
package com.calvinix.mediaplayer.model;

import com.dortelix.sdk.CalviNixMediaItem;

import java.util.Date;

public class MediaItem extends com.dortelix.sdk.model.MediaItem implements BaseItem
{
        /**
         * Shown until setDurationString supplies a real duration.
         */
        private String durationString = "00:00";
    private String dateString;
    private int dateInSeconds;
    private Source source;
    private boolean isSharable=true;
    private long size;
    private String id;
    private boolean isYouTube= false;

    private Date modifiedDate;
    private String thumbNailUri;
    private String parentId;
    private String description;
    private String shareableUrl;
    private int index;
    private int orientation = 0;
    /**
     * Holds only the part after the slash and defaults to "", so getMimeType never returns null.
     */
    private String mimeType="";

    /**
     * Routes the source through setSource so the inherited itemSource is filled too.
     */
    public MediaItem(String url, CalviNixMediaItem.MediaType mediaType, Source source)
    {
        super(url, mediaType);
        setSource(source);
    }

    public void setModifiedDate(Date modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }

    public Date getModifiedDate()
    {
        return modifiedDate;
    }

    public void setDate(String dateString)
    {
        this.dateString = dateString;
    }
    public int getDateInSeconds()
    {
        return dateInSeconds;
    }

    /**
     * Stored as an int and kept separate from dateString and modifiedDate; no setter derives one
     * of these from another.
     */
    public void setDateInSeconds(int seconds)
    {
         dateInSeconds = seconds;
    }

    @Override
    public String getDate()
    {
        return dateString;
    }

    @Override
    public Source getSource()
    {
        return source;
    }

    @Override
    public String getTitle()
    {
        // Delegates to the SDK superclass, which holds the title.
        return super.getTitle();
    }

    @Override
    public String getThumbUri()
    {
        return thumbNailUri;
    }

    /**
     * A null source clears this.source but leaves the inherited itemSource at its earlier value.
     */
    public void setSource(Source source)
    {
        this.source = source;
        if (source != null)
        {
            this.itemSource = source.getValue();
        }
    }

    public String getThumbNailUri()
    {
        return thumbNailUri;
    }

    public void setThumbNailUri(String thumbNailUri)
    {
        this.thumbNailUri = thumbNailUri;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setShareableUrl(String shareableUrl)
    {
        this.shareableUrl = shareableUrl;
    }

    public String getShareableUrl()
    {
        return shareableUrl;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * Either condition alone allows sharing. An SMB image returns true and an SMB video returns
     * false. An item with a null source returns true because it matches none of the three blocked
     * sources.
     */
    public boolean isSharable()
    {
        // Local, DLNA and SMB videos and audio cannot be shared
        return source != Source.LOCAL && source != Source.DLNA && source != Source.SMB
                || mediaType != CalviNixMediaItem.MediaType.VIDEO && mediaType != CalviNixMediaItem.MediaType.AUDIO;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDurationString(String durationString)
    {
        this.durationString = durationString;
    }

    public String getDurationString()
    {
        return durationString;
    }

    public void setSharable(boolean isSharable) {
        this.isSharable = isSharable;
    }

   public long getSize(){
       return size;
   }
    public void setSize(long size){
        this.size = size;
    }
    public void setIsYouTube(boolean isyoutube){
        this.isYouTube = isyoutube;
    }
    public boolean getIsYouTube(){
        return isYouTube;
    }
    public void setOrientation(int orientation){
        this.orientation =orientation;
    }
    public int getOrientation(){
        return orientation;
    }
    /**
     * The full MIME string still goes to the superclass; only the local copy is shortened. A
     * trailing slash, as in "image/", yields "image" because split drops trailing empty strings. A
     * null value leaves the previous local copy unchanged.
     */
    public void setMimeType(String mimeType)
    {
        // Keeps only the part after the last slash, e.g. "jpeg" from "image/jpeg"
        super.setMIMEType(mimeType);
        if(mimeType !=null)
        {
            try {
                if (mimeType.contains("/")) {
                    String[] array = mimeType.split("/");
                    this.mimeType = array[array.length - 1];
                } else {
                    this.mimeType = mimeType;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public String getMimeType()
    {
        return mimeType;
    }

}
