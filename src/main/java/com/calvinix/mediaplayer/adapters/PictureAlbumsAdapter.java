/*
 * Shows the contents of one MediaFolder as grid cells or list rows, with subfolders first and then
 * media items; the layout is chosen by the view type stored in preferences. getView reuses or
 * inflates a cell. bindItem then fills its text and visibility, setListener wires clicks, and
 * loadAlbumArt asks ImageFactory for the thumbnail. In grid mode, highlightAlbum picks the
 * selection, checkbox or now-playing marker from the preference slideshow mode, the application's
 * device mode and the album set through setSelectedItem. setSelectedItem and setPlaybackStatus
 * redraw the list through notifyDataSetChanged, which rereads the view type first.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.flickr.FlickrBase;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.Source;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.CommonFunctions;
import com.calvinix.mediaplayer.utils.ImageFactory;
import com.calvinix.mediaplayer.utils.MediaModule;
import com.calvinix.mediaplayer.utils.MultiModeArray;
import com.calvinix.mediaplayer.utils.PicasaModule;
import com.calvinix.mediaplayer.utils.YouTubeModule.YouTubeType;

import java.util.ArrayList;

/**
 * Keeps no copy of the items: every count and lookup reads the folder given to the constructor, so
 * changes to that folder appear after the next notifyDataSetChanged.
 */
public class PictureAlbumsAdapter extends BaseAdapter {

    private Context mContext;
	private MediaPlayerApplication mApp;
	private PlaylistGallery playlistGallery;
	
	private MediaFolder mediaFolder;
	private MediaModule mediaModule;

	public static final int ITEM_ID = 1000;
	private OnItemsClickListener onItemsClickListener;
	/**
	 * Starts empty, so getPlaybackStatus yields an empty label until setPlaybackStatus is called.
	 */
	private String plabackStatus = "";
	private String currentUri = null;
	/**
	 * Compared by URI with each grid item in highlightAlbum. setSelectedItem sets it, and
	 * setPlaybackStatus clears it on the manual-stop status.
	 */
	private MediaItem selectedAlbum;
	
	private int cellHeight = 0;
	private Source source;
	
	/**
	 * Points at the now-playing label of the last grid cell bound for the selected item. Cells are
	 * recycled, so that view can later show a different item.
	 */
	public TextView nowPlayingTxt;
	private boolean hideCount = true;
	/**
	 * Read only in the constructor and in notifyDataSetChanged, so a preference change takes
	 * effect on the next redraw.
	 */
	private int viewStyle  = 0;//0=Grid,1=List; default set to grid.
	private PreferenceManager prefs;

	/**
	 * prefs must be non-null because its view type is read at once. A null folder leaves source
	 * null, but getCount and getItem still read the folder.
	 */
	public PictureAlbumsAdapter(Context context, MediaFolder mediaFolder, PlaylistGallery playlistGallery, PreferenceManager prefs) {
		source = mediaFolder != null ? mediaFolder.getSource() : null;
		mContext = context;
		mApp = (MediaPlayerApplication)context.getApplicationContext();
		
		this.mediaFolder = mediaFolder;
		mediaModule = new MediaModule(context);
		this.playlistGallery = playlistGallery;
		this.prefs = prefs;
		viewStyle = prefs.getViewType();
		initPictureObject(context, source);
	}
	
	public void setOnItemsClickListener(OnItemsClickListener onImageClickListener) {
	    this.onItemsClickListener = onImageClickListener;
	}
	@Override
    public void notifyDataSetChanged() {
        viewStyle = prefs.getViewType();
        super.notifyDataSetChanged();
    }

	/**
	 * For a LOCAL source this builds a fresh MediaModule in place of the constructor's one; for
	 * any other source it keeps the existing one.
	 */
	private void initPictureObject(Context context, Source source) {
	    if (source == Source.LOCAL) mediaModule = new MediaModule(context);
	}
	
	/**
	 * Uses the same order as getItem's positions: every subfolder first, then every media item.
	 */
	public ArrayList<Object> getItems() {
	    ArrayList<Object> allItems = new ArrayList<Object>();
        allItems.addAll(mediaFolder.getSubFolders());
        allItems.addAll(mediaFolder.getMediaItems());
        return allItems;
	}
	
	/**
	 * Returns the gallery's own list reference, so this adapter and the gallery see the same
	 * contents.
	 */
	public ArrayList<MediaItem> getMultimodeItems(){
		return playlistGallery.multimodeItems; 
	}
	
	/**
	 * Returns the gallery's field itself; highlightAlbum asks it which items are in the slideshow.
	 */
	public MultiModeArray getSlideshowItems(){
		return playlistGallery.createSlideshowItems;
	}

	@Override
	public int getCount() {
	    return mediaFolder.getItemsSize();
	}
	
	@Override
	public Object getItem(int position) {
	    // For example, with 3 subfolders and 5 media items, position 2 returns subfolder 2 and
	    // position 4 returns media item 4 - 3 = 1.
	    if (position < (mediaFolder.getSubFolders().size())) {
	        return (Object)mediaFolder.getSubFolders().get(position);
	    }
	    position = position - mediaFolder.getSubFolders().size();
	    return (Object)mediaFolder.getMediaItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the list gets no stable ids from this adapter.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		boolean isGrid = viewStyle == 0;
		Object item = getItem(position);
		boolean isFolder = item instanceof MediaFolder;
		
		// A recycled view is reused only if it matches the current style. List holders look up
		// txtKind and grid holders leave it null, so a null txtKind marks a grid cell. Any
		// mismatch inflates a new layout. This relies on every convertView carrying a ViewHolder
		// tag.
		if(convertView == null || isGrid != (((ViewHolder)convertView.getTag()).txtKind == null)) {
			convertView = LayoutInflater.from(mContext).inflate(isGrid ? 
					R.layout.picture_items_grid_item : R.layout.picture_items_list_item, parent, false);
			holder = new ViewHolder(convertView, isGrid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The cell is bound before its listeners and art are set, so it never shows the previous
		// item's text with the new item's image.
		bindItem(holder, position, item, convertView, isGrid);
		
		setListener(convertView, position);
		loadAlbumArt(holder, item, isGrid);
		return convertView;
	}
	
	/**
	 * kind defaults to the folder label and is replaced by the MIME type for media items.
	 * albumSize is filled only for folders. Grid cells get size, video overlay, titles and
	 * markers; list rows get only the kind text in addition to title and date.
	 */
	public void bindItem(ViewHolder holder, int position, Object item, View convertView, boolean isGrid) {
	    int visibility = View.VISIBLE;
	    String title ="", date="", albumSize = "", kind= mContext.getResources().getString(R.string.folder);
	    
	    if (item instanceof MediaItem) {
	        MediaItem mediaItem = (MediaItem) item;
	        title = formatTitle(item);
	        date = mediaItem.getDate();
	        kind = mediaItem.getMimeType();
        } else if (item instanceof MediaFolder) {
            MediaFolder mediaFolder = (MediaFolder) item;
            title = formatTitle(item);
            date = mediaFolder.getDate();
            albumSize = String.valueOf(mediaFolder.getItemCount());
        }
		holder.txtAlbumTitle.setText(title);
		holder.txtAlbumDate.setText(date);
	    // isDateEnabled always returns true for list rows, so only grid cells hide dates.
	    holder.txtAlbumDate.setVisibility(isDateEnabled(item,isGrid) ? View.VISIBLE : View.GONE);
	    
	    // for grid view set Album item classes
	    if (isGrid) {
	        holder.txtAlbumSize.setText(albumSize);
	        holder.imgPlayOverlay.setVisibility(item instanceof VideoItem ? View.VISIBLE : View.GONE);
	        holder.lytTitlesContainer.setVisibility(isTitleEnabled(item, isGrid)?  View.VISIBLE : View.GONE);
	        visibility = isAlbumSizeEnabled(item) ? View.VISIBLE : View.GONE;
            holder.txtAlbumSize.setVisibility(visibility);
            // These markers are reset on every bind so a recycled cell does not keep the previous
            // item's state; highlightAlbum may turn them back on.
            holder.txt_now_playing_on_tv.setVisibility(View.GONE);
            holder.selected_imageview.setVisibility(View.GONE);

            Object selectedItem = getItem(position);
            highlightAlbum(selectedAlbum, selectedItem, holder);
	       
        } else {
            holder.txtKind.setText(kind);
        }
    }

    /**
     * Folders get no marker changes here. Slideshow mode 2 shows the checkbox when the slideshow
     * set holds the item. Mode 1 with an EXTERNAL device shows the playback label on the selected
     * item. Any other mode shows the selection image on an ANDROID device and the playback label
     * otherwise. Mode 2 casts every non-folder item to MediaItem.
     */
    private void highlightAlbum(MediaItem selectedAlbum, Object item,
            ViewHolder holder) {

        if (!(item instanceof MediaFolder)) {

            int slideShowMode = prefs.getSlideShowMode();

            if (slideShowMode == 2) {
                if (getSlideshowItems().isAdded((MediaItem) item)) {
                    holder.selectCheckbox.setVisibility(View.VISIBLE);
                } else {
                    holder.selectCheckbox.setVisibility(View.GONE);
                }

                holder.txt_now_playing_on_tv.setVisibility(View.GONE);
                holder.addedToQueue.setVisibility(View.GONE);
            } else if (slideShowMode == 1
                    && ((MediaPlayerApplication) mContext
                            .getApplicationContext()).deviceMode == DeviceMode.EXTERNAL) {
                holder.selectCheckbox.setVisibility(View.GONE);
                if (item instanceof MediaItem) {

                    holder.addedToQueue.setVisibility(View.INVISIBLE);
                    // Stops any queue-label animation that a click started on this recycled view.
                    holder.addedToQueue.clearAnimation();

                    holder.selected_imageview.setVisibility(View.GONE);

                    if (selectedAlbum != null
                            && item != null
                            && selectedAlbum.getURI().equals(
                                    ((MediaItem) item).getURI())) {
                        holder.txt_now_playing_on_tv.setVisibility(View.VISIBLE);

                        holder.txt_now_playing_on_tv
                                .setText(getPlaybackStatus());

                        // Keeps the label so its text can be updated without rebinding the cell.
                        nowPlayingTxt = holder.txt_now_playing_on_tv;
                        holder.addedToQueue.setVisibility(View.GONE);
                    } else {
                        holder.txt_now_playing_on_tv.setVisibility(View.GONE);
                        holder.addedToQueue.setVisibility(View.GONE);
                    }
                }

            } else {
                holder.selectCheckbox.setVisibility(View.GONE);
                holder.addedToQueue.setVisibility(View.GONE);
                if (item instanceof MediaItem) {
                    if (((MediaPlayerApplication) mContext
                            .getApplicationContext()).deviceMode == DeviceMode.ANDROID) {
                        holder.txt_now_playing_on_tv.setVisibility(View.GONE);

                        if (selectedAlbum != null
                                && item != null
                                && selectedAlbum.getURI().equals(
                                        ((MediaItem) item).getURI())) {
                            holder.selected_imageview.setVisibility(View.VISIBLE);

                        } else {
                            holder.selected_imageview.setVisibility(View.GONE);
                        }
                    } else {
                        holder.selected_imageview.setVisibility(View.GONE);

                        if (selectedAlbum != null
                                && item != null
                                && selectedAlbum.getURI().equals(
                                        ((MediaItem) item).getURI())) {
                            holder.txt_now_playing_on_tv.setVisibility(View.VISIBLE);

                            holder.txt_now_playing_on_tv
                                    .setText(getPlaybackStatus());

                            nowPlayingTxt = holder.txt_now_playing_on_tv;
                        } else {
                            holder.txt_now_playing_on_tv.setVisibility(View.GONE);
                        }
                    }
                }

            }

        }

    }
	
	/**
	 * Items from an SMB source go through ImageFactory's Load, while every other item gets
	 * LoadThumb with its orientation. Folders load their thumbnail URI, with a placeholder that
	 * matches the grid or list style.
	 */
	private void loadAlbumArt(ViewHolder holder, Object item, boolean isGrid) {
        if (item instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) item;
            final Source itemSource = mediaItem.getSource();
            if (itemSource == Source.SMB) {
                ImageFactory.get(mContext).Load(holder.imgAlbumArt, mediaItem);
            } else {
                ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, mediaItem.getOrientation(), mediaItem);
            }
        } else if (item instanceof MediaFolder) {
            MediaFolder mediaFolder = (MediaFolder)item;

            ImageFactory.get(mContext).LoadThumb(holder.imgAlbumArt, mediaFolder.getThumbNailUri(), isGrid ? 
                        R.drawable.placeholder_folder_2x : R.drawable.placeholder_tablecell_folder_2x);
        }
	}
	
	/**
	 * Returns an empty string for null or for types that are neither folder nor item. Folders with
	 * the fixed "my photos" or "my contacts" ids get localized titles instead of their own names.
	 */
	private String formatTitle(Object item) {
        String title = "";
        
        if (item != null) {
            if (item instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) item;
                title = mediaItem.getTitle();
            } else if (item instanceof MediaFolder) {
                MediaFolder folder = (MediaFolder) item;
                title = folder.getTitle();
                
                final Source source = folder.getSource();
                if (source != null && mContext != null) {
                    final String id = folder.getId();
                    switch (source) {
                        case PICASA:
                            if (!TextUtils.isEmpty(id) && id.equals(PicasaModule.PICASA_MY_CONTACTS)) {
                                title = mContext.getResources().getString(R.string.my_contacts);
                            } else if (!TextUtils.isEmpty(id) && id.equals(PicasaModule.PICASA_MY_PHOTOS)) {
                                title = mContext.getResources().getString(R.string.my_photos);
                            }
                            break;
                        case FLICKR:
                            if (!TextUtils.isEmpty(id) && id.equals(FlickrBase.FLICKR_MYCONTACTS_ID)) {
                                title = mContext.getResources().getString(R.string.my_contacts);
                            } else if (!TextUtils.isEmpty(id) && id.equals(FlickrBase.FLICKR_MYPHOTOS_ID)) {
                                title = mContext.getResources().getString(R.string.my_photos);
                            }
                            break;
                    }
                }
            }
            // Applies to both items and folders: any title containing a slash is passed through
            // CommonFunctions.replaceString.
            if (!TextUtils.isEmpty(title) && title.contains("/"))
                title = CommonFunctions.replaceString(title, "/");
            }
        return title;
	}
	
	/**
	 * True only for folders and videos, so titles of other media items in grid cells stay hidden.
	 */
	private boolean isTitleEnabled(Object item, boolean isGrid) {
	    boolean enabled = false;
	    if (item != null) {
            if (item instanceof MediaFolder) {
                enabled = true;
            } else if (item instanceof VideoItem) {
                enabled = true;
            }
        }
	    return enabled;
	}
	
	/**
	 * Always false for anything that is not a folder. A folder shows its size unless it matches
	 * one of these cases: a YouTube or web folder whose id names one of the five listed types, a
	 * Flickr or Picasa root or contact folder or a child of contacts, one of three fixed cloud
	 * root ids, or any DLNA or YouTube folder.
	 */
	private boolean isAlbumSizeEnabled(Object item){
	    if (item instanceof MediaFolder) {

	        final Source folderSource = ((MediaFolder) item).getSource();
	        String id = "";
	        if (item != null) {
	            id = ((MediaFolder) item).getId();
	        }
	        
	        // youTubeTypeOf returns null for ids that are not constant names, so ordinary album
	        // ids fail every comparison and fall through to the next cases.
	        if (item != null && (folderSource == Source.YOUTUBE || folderSource == Source.WEB)
	                && ((youTubeTypeOf(id) == YouTubeType.MYUPLOADS) || (youTubeTypeOf(id) == YouTubeType.SUBCRIPTIONS) || 
                            (youTubeTypeOf(id) == YouTubeType.WATCHLATER) || (youTubeTypeOf(id) == YouTubeType.PLAYLISTS) ||
                            (youTubeTypeOf(id) == YouTubeType.LIKED))) 
                return false;
            else if (folderSource == Source.FLICKR && (((MediaFolder) item).getId().equals(FlickrBase.FLICKR_MYPHOTOS_ID) || 
                    ((MediaFolder) item).getId().equals(FlickrBase.FLICKR_MYCONTACTS_ID) || 
                    ((MediaFolder) item).getParentId() != null && ((MediaFolder) item).getParentId().equals(FlickrBase.FLICKR_MYCONTACTS_ID))) 
                return false;
            else if (folderSource == Source.PICASA && (((MediaFolder) item).getId().equals(PicasaModule.PICASA_MY_PHOTOS) || 
                    ((MediaFolder) item).getId().equals(PicasaModule.PICASA_MY_CONTACTS) || 
                    ((MediaFolder) item).getParentId() != null && ((MediaFolder) item).getParentId().equals(PicasaModule.PICASA_MY_CONTACTS))) 
                return false;
            else if (folderSource == Source.CLOUD && (((MediaFolder) item).getId().equals("proximus##root##audios") 
                    || ((MediaFolder) item).getId().equals("proximus##root##images") || 
                    ((MediaFolder) item).getId().equals("proximus##root##videos"))) 
                return false;
            else if (folderSource == Source.DLNA || folderSource == Source.YOUTUBE) 
                return false;
            else return true;
        }
        return false;
	}

	/**
	 * Grid cells hide the date for the same special YouTube, Flickr and Picasa folders as
	 * isAlbumSizeEnabled, and for every video. The last test checks the adapter's own source, not
	 * the item's. For example, a local-type image inside an SMB folder view still hides its date.
	 */
	private boolean isDateEnabled(Object item, boolean isGrid){
	        final Source folderSource = item instanceof MediaFolder ? ((MediaFolder) item).getSource() : null;
	        String id = "";
	        if (item instanceof MediaFolder) {
	            id = ((MediaFolder) item).getId();
	        }
	        
	        if (!isGrid) return true;
	        else if (item != null && (folderSource == Source.YOUTUBE || folderSource == Source.WEB)
	                && ((youTubeTypeOf(id) == YouTubeType.MYUPLOADS) || (youTubeTypeOf(id) == YouTubeType.SUBCRIPTIONS) || 
                            (youTubeTypeOf(id) == YouTubeType.WATCHLATER) || (youTubeTypeOf(id) == YouTubeType.PLAYLISTS) ||
                            (youTubeTypeOf(id) == YouTubeType.LIKED))) 
                return false;
            else if (folderSource == Source.FLICKR && (((MediaFolder) item).getId().equals(FlickrBase.FLICKR_MYPHOTOS_ID) || 
                    ((MediaFolder) item).getId().equals(FlickrBase.FLICKR_MYCONTACTS_ID) || 
                    ((MediaFolder) item).getParentId() != null && ((MediaFolder) item).getParentId().equals(FlickrBase.FLICKR_MYCONTACTS_ID))) 
                return false;
            else if (folderSource == Source.PICASA && (((MediaFolder) item).getId().equals(PicasaModule.PICASA_MY_PHOTOS) || 
                    ((MediaFolder) item).getId().equals(PicasaModule.PICASA_MY_CONTACTS) || 
                    ((MediaFolder) item).getParentId() != null && ((MediaFolder) item).getParentId().equals(PicasaModule.PICASA_MY_CONTACTS))) 
                return false;
            else if (item instanceof VideoItem) return false;
            else if (source == Source.SMB || source == Source.DLNA 
                    || source == Source.YOUTUBE) 
                return false;
            else return true;
	}

	/**
	 * Enum.valueOf throws IllegalArgumentException when no constant has this name; that case is
	 * mapped to null so callers can compare without a try.
	 */
	private static YouTubeType youTubeTypeOf(String id) {
		try {
			return YouTubeType.valueOf(id);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The context must be a MediaPlayerActivity, or the cast throws ClassCastException.
	 */
	public int getContainerHeight() {
		return ((MediaPlayerActivity)mContext).getContainerHeight();
	}

	public void setCellHeight(int height) {
		cellHeight = height;
	}
	
	public interface OnItemsClickListener {
	    public void onItemClick(int position, View view);
	    public void onItemLongClick(int position, View view);
	}

	/**
	 * Runs on every bind and replaces both listeners, so a recycled view reports the position it
	 * currently shows rather than the one it was created for.
	 */
	private void setListener(View convertView, final int position) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemsClickListener != null) {
					
					// Defaults to 4 when there are no prefs, which skips the queue label and goes
					// straight to the listener.
					int slideShowMode = 4;
					if(prefs!=null){
					  slideShowMode = prefs.getSlideShowMode();	
					}
					
					Object vTag = v.getTag();
					if ( vTag != null && vTag instanceof PictureAlbumsAdapter.ViewHolder ) {
						if(slideShowMode == 1){
							ViewHolder holder = (ViewHolder) v.getTag();
							try{
								// The label reads "already added" if the multimode list holds this
								// item and "added to queue" otherwise. Any exception is caught so
								// the click still reaches the listener; examples are a folder
								// failing the MediaItem cast, or a list row whose holder has no
								// queue label.
								if(getMultimodeItems().contains((MediaItem) getItem(position))){
									holder.addedToQueue.setVisibility(View.VISIBLE);
									holder.addedToQueue.setText(mContext.getResources().getString(R.string.already_added));
								}else{
									holder.addedToQueue.setVisibility(View.VISIBLE);
									holder.addedToQueue.setText(mContext.getResources().getString(R.string.added_to_queue));
								}
								
								// Clearing first lets repeated taps restart the animation from the
								// beginning.
								holder.addedToQueue.clearAnimation();
								Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.enable_animation);
								holder.addedToQueue.startAnimation(anim);
							}catch(Exception e){
								
							}
						}
						
						onItemsClickListener.onItemClick(position, v);
					}
				}
			}
		});
		// A long press is also routed to onItemClick. Returning true consumes the event, so no
		// click follows on release.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onItemsClickListener != null) {
					onItemsClickListener.onItemClick(position, v);
				}
				return true;
			}
		});
	}
	
	/**
	 * currentUri follows the selected album's URI, or null when none is selected. In slideshow
	 * mode 1 there is no redraw here, so the marker updates only on the next notifyDataSetChanged,
	 * such as one from setPlaybackStatus.
	 */
	public void setSelectedItem(MediaItem mediaItem) {
	    selectedAlbum = mediaItem;
        if (selectedAlbum != null) currentUri = selectedAlbum.getURI();
        else currentUri = null;
        if (prefs.getSlideShowMode() != 1){
        	notifyDataSetChanged();
	    }
    }
	
	/**
	 * Only the exact status "STOPPED" is replaced by the localized string; any other status,
	 * including empty, is shown unchanged.
	 */
	private String getPlaybackStatus() {
        return mContext != null && !TextUtils.isEmpty(plabackStatus) && 
                plabackStatus.equals("STOPPED") ?
                mContext.getResources().getString(R.string.stopped) : plabackStatus;
	}

	public void setPlaybackStatus(String playbackStatus) {
		plabackStatus = playbackStatus;
		// The fixed manual-stop status clears the selection, so after the redraw below no cell
		// matches and every now-playing label is hidden.
		if( playbackStatus!= null && playbackStatus.equals("proximus_manual_stop")){
			selectedAlbum = null;
		}
		notifyDataSetChanged();
    }
	
	/**
	 * Fields that belong to the other style stay null: grid holders have no txtKind, and list
	 * holders have no size, queue or marker views. getView relies on this to tell the two apart.
	 */
	public static class ViewHolder {
		public TextView txtAlbumTitle;
		public TextView txtAlbumDate;
		public ImageView imgAlbumArt;
		public TextView txtAlbumSize;
		public ImageView imgPlayOverlay;

		public View nowPlayingOverlay;
		public int position;
		public LinearLayout lytTitlesContainer;
        public TextView addedToQueue;
        public ImageView selectCheckbox;
        public TextView txt_now_playing_on_tv;
        public ImageView selected_imageview;

        public TextView txtKind;
        /**
         * Music item View Holder
         */
        public TextView txtMusicTitle;
        public TextView txtNowPlaying;
        public TextView txtDuration;
        public View imgMusicSpeeker;
        public ImageView imgFavIcon;
        
		public ViewHolder(View v, boolean isGrid) {
			txtAlbumTitle = (TextView) v.findViewById(R.id.txtAlbumTitle);
			txtAlbumDate = (TextView) v.findViewById(R.id.txtAlbumDate);
			imgAlbumArt = (ImageView) v.findViewById(R.id.imgAlbumArt);
		
            if (isGrid) {
		        lytTitlesContainer = (LinearLayout) v.findViewById(R.id.lytTitlesContainer);
		        txtAlbumSize = (TextView) v.findViewById(R.id.txtAlbumSize);
		        addedToQueue = (TextView) v.findViewById(R.id.addedToQueue);
		        selectCheckbox = (ImageView) v.findViewById(R.id.select_checkbox);
		        imgPlayOverlay = (ImageView) v.findViewById(R.id.imgPlayOverlay);
		        txt_now_playing_on_tv = (TextView) v.findViewById(R.id.txt_now_playing_on_tv);
		        selected_imageview = (ImageView) v.findViewById(R.id.selected_imageview);
            } else {
            	txtKind = (TextView) v.findViewById(R.id.txtKind);
            	// Music items
            	txtMusicTitle= (TextView)v.findViewById(R.id.music_title);
            	txtNowPlaying= (TextView)v.findViewById(R.id.now_playing);
            	txtDuration= (TextView)v.findViewById(R.id.txt_duration);
            	imgMusicSpeeker = v.findViewById(R.id.imgmusicAlbumArt);
            	imgFavIcon= (ImageView)v.findViewById(R.id.fav_icon);
            }
		}
	}
	
}
