/*
 * Backs a TwoWayView grid of media items, sizing each cell with SpannableGridLayoutManager spans
 * and drawing each video through a VideoContextLayout. Which overlay a video shows is set by four
 * boolean flags on each VideoItem: isNowPlaying for the inline player, showPreview,
 * showQueueOverlay and isPlayingOnTv. The show and remove methods set or clear these flags across
 * the list and then request a rebind; binding reads the flags back into the cell and records the
 * positions of flagged items. Playback on the device (DeviceMode.ANDROID) and on an external
 * screen (DeviceMode.EXTERNAL) use different flags, so notifyDeviceChanged resets them when the
 * mode switches. The context must be a MediaPlayerActivity, because binding and overlay code cast
 * it to one.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.customviews.CustomVideoPlayerView;
import com.calvinix.mediaplayer.customviews.VideoContextLayout;
import com.calvinix.mediaplayer.fragments.VideoListFragment;
import com.calvinix.mediaplayer.interfaces.GridLastItemReachedListener;
import com.calvinix.mediaplayer.interfaces.OnSeekingListener;
import com.calvinix.mediaplayer.listeners.OnVideoContextOverlayListener;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.LanguageItem;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.VideoItem;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.utils.ImageFactory;

import java.util.List;

import org.lucasr.twowayview.TwoWayView;
import org.lucasr.twowayview.widget.SpannableGridLayoutManager;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.SimpleViewHolder>  {

    public static final String TAG = "VideoListAdapter";
    /**
     * Kept so the seek listener can stop this view from taking over touch gestures while a video
     * is being scrubbed.
     */
    private final TwoWayView mRecyclerView;
    private  GridLastItemReachedListener gridLastItemReachedListener;
    private final Context mContext;

    /**
     * Public and shared with callers; every position used below is an index into this list, so
     * changes made elsewhere must be followed by a notify call.
     */
    public List<MediaItem> content ;
    private MediaPlayerApplication mApp;
    private PlaylistManager playlistManager;
    private PreferenceManager preferenceManager;
    /**
     * Index of the item flagged isNowPlaying, or -1 when none is known; getNextItem and
     * getPreviousItem step from it.
     */
    private int currentPlayItemPos = -1;
    /**
     * Index of the item last shown as playing on the external screen, or -1; notifyDeviceChanged
     * uses it to restore that overlay.
     */
    private int playingOnTvPos = -1;
    /**
     * Index of the item last shown with the preview player, or -1; set by binding and by
     * findCurrentPlayingItem.
     */
    public int playingPreviewOnTvPos = -1;
    private OnVideoContextOverlayListener onVideoContextOverlayListener;
    /**
     * Handed to each VideoContextLayout; only the disallow callback acts.
     */
    OnSeekingListener onSeekingListener = new OnSeekingListener() {
        @Override
        public void onSeekAllow() {

        }

        @Override
        public void onSeekDissAllow() {
            Log.v(TAG,"onSeekDissAllow");
            // Asks the grid and its parents not to intercept the rest of the current gesture, so a
            // horizontal seek drag is not taken as a scroll of the grid.
            mRecyclerView.requestDisallowInterceptTouchEvent(true);
        }
    };

    public VideoListAdapter(Context context, TwoWayView recyclerView, List<MediaItem> content, PreferenceManager prefMgr) {
        this.mContext = context;
        this.content = content;

        // mApp stays null when no context is given, and notifyDeviceChanged then does nothing.
        if(this.mContext!=null)
             mApp = (MediaPlayerApplication) mContext.getApplicationContext();
        playlistManager = PlaylistManager.getInstance(mApp);
        mRecyclerView = recyclerView;
        this.preferenceManager = prefMgr;
    }

    public void setListeners(OnVideoContextOverlayListener onVideoContextOverlayListener,GridLastItemReachedListener gridLastItemReachedListener){
        this.onVideoContextOverlayListener = onVideoContextOverlayListener;
        this.gridLastItemReachedListener = gridLastItemReachedListener;
    }

    /**
     * Looks the item up with List.indexOf, so the match uses the item's equals; the full refresh
     * that follows rebinds every cell anyway.
     */
    public void notifyItemChanged(MediaItem videoItem)
    {   notifyItemChanged(content.indexOf(videoItem));
        notifyDataSetChanged();
    }

    public void addItem(VideoItem videoItem,int pos) {
        // pos must lie between 0 and the list size; List.add throws for any other value.
        content.add(pos,videoItem);
        notifyItemInserted(pos);
    }

    public void removeItem(final int pos) {
        // An out-of-range pos leaves the list unchanged, but the grid is still refreshed in full.
        if (content.size()>pos && pos>-1)
            content.remove(pos);
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // create a new view
        View v =  LayoutInflater.from(mContext)
                .inflate(R.layout.video_grid_item, parent, false);
        // View lookups happen once here, in the holder's constructor, and are reused on every
        // rebind of this cell.
        return new SimpleViewHolder(v);
    }

    /**
     * Sets the cell's span before filling it, because span and content both depend on the position
     * and the device type.
     */
    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        View view = holder.itemView;
        // A position past the end of the list leaves the recycled cell as it was.
        if(content.size()>position) {
            MediaItem videoItem = content.get(position);
            SpannableGridLayoutManager.LayoutParams lp =
                    (SpannableGridLayoutManager.LayoutParams) view.getLayoutParams();
            // On tablets the spans repeat in groups of five: (position + 1) % 5 is 1 or 2 for the
            // first two cells of each group, which get 27 by 48, and the other three get 18 by 32.
            // For example, position 0 gives 1, a large cell; position 2 gives 3 and position 4
            // gives 0, both small cells. Both sizes keep a 48:27 = 32:18 = 16:9 width to height
            // ratio.
            if (((MediaPlayerActivity) mContext).isTablet()) {
                if ((position + 1) % 5 == 1) {
                    lp.rowSpan = 27;
                    lp.colSpan = 48;
                } else if ((position + 1) % 5 == 2) {
                    lp.rowSpan = 27;
                    lp.colSpan = 48;
                } else if ((position + 1) % 5 == 3) {
                    lp.rowSpan = 18;
                    lp.colSpan = 32;
                } else if ((position + 1) % 5 == 4) {
                    lp.rowSpan = 18;
                    lp.colSpan = 32;
                } else if ((position + 1) % 5 == 0) {
                    lp.rowSpan = 18;
                    lp.colSpan = 32;
                }
            } else {
                // On phones the language and search entries are recognised by their id matching
                // the fragment's constants and get a short 2 by 8 cell; every other item gets a 9
                // by 16 cell.
                if (!VideoListFragment.VideoItemLanguage.equals(videoItem.getId())&&!VideoListFragment.VideoItemSearch.equals(videoItem.getId())) {
                    lp.rowSpan = 9;
                    lp.colSpan = 16;
                } else {
                    lp.rowSpan = 2;
                    lp.colSpan = 8;
                }
            }
            view.setLayoutParams(lp);
            initVideoItem(holder, videoItem, position);

        }
    }

    /**
     * Called after the device mode changes so that only flags that suit the new mode stay set.
     */
    public void notifyDeviceChanged(){
        if(mApp!=null ) {
               if(mApp.getDeviceMode() == DeviceMode.ANDROID) {
                   // Playing on the device: every overlay flag is cleared.
                   removeOverlays(true, true, true, true);
               }
               else if(mApp.getDeviceMode() == DeviceMode.EXTERNAL){
                   // Playing externally: queue overlays and inline players are cleared, while the
                   // TV and preview flags are kept and then shown again.
                   removeOverlays(true, true, false, false);
                   if(playingOnTvPos != -1){
                       showPlayerOverlays(playingOnTvPos);
                   }else {
                        // With no remembered TV position, the playlist manager's current items are
                        // matched against the list instead.
                        findCurrentPlayingItem();
                   }
                   if(playingPreviewOnTvPos != -1){
                        showPreviewInlinePlayer(playingPreviewOnTvPos);
                   }else {
                        findCurrentPlayingItem();
                   }
               }
        }
    }

    /**
     * Finds the playlist manager's current and preview items in the list and flags them. Two items
     * match by id when both ids are non-null; otherwise they match by URI. Only the first match is
     * flagged. The preview search runs only when the current item is a VideoItem.
     */
    public void findCurrentPlayingItem(){
        MediaItem mediaItem = playlistManager.getCurrentItem();
        MediaItem mediaItemPreview = playlistManager.getPreviewCurrentItem();
        if(mediaItem!=null  && mediaItem instanceof VideoItem) {
            for(int i=0;i<content.size();i++) {
                VideoItem currentItem = (VideoItem) mediaItem;
                MediaItem item = content.get(i);
                if (currentItem.getId() != null && item.getId() != null) {
                    if (currentItem.getId() != null && currentItem.getId().equals(item.getId())) {
                        playingOnTvPos = i;
                        showNowPlayingOverlay(i);
                        break;
                    }
                }else {
                    // without ids, match the items by URI
                    if(currentItem.getURI().equals(item.getURI())){
                        playingOnTvPos = i;
                        showNowPlayingOverlay(i);
                        break;
                    }
                }
            }
            if(mediaItemPreview!=null ) {
                for (int i = 0; i < content.size(); i++) {
                    // The preview item is cast to VideoItem without a type check, so it has to be
                    // one.
                    VideoItem videoItem = (VideoItem) mediaItemPreview;
                    MediaItem item = content.get(i);
                    if (videoItem.getId() != null && item.getId() != null) {
                        if (videoItem.getId() != null && videoItem.getId().equals(item.getId())) {
                            playingPreviewOnTvPos = i;
                            showPreviewInlinePlayer(i);
                            break;
                        }
                    }else {
                        // without ids, match the items by URI
                        if(videoItem.getURI().equals(item.getURI())){
                            playingPreviewOnTvPos = i;
                            showPreviewInlinePlayer(i);
                            break;
                        }
                    }
                }
            }
        }else {
            // With no current video, only the playing-on-TV flags are cleared.
            removeOverlays(false,false,true,false);
        }
    }

    /**
     * Binds one cell and, as a side effect, records the positions of flagged items into the
     * adapter's position fields, so those fields follow whatever was bound last.
     */
    private void initVideoItem( SimpleViewHolder holder,MediaItem videoItem,int position) {
    /*
    On phones the language selection and search items get their own views; every other item is shown in the video context layout.
     */
        if(((MediaPlayerActivity) mContext).isTablet()){
            // On tablets every item, including the language and search entries, is drawn by the
            // video context layout.
            holder.container_language_selection.setVisibility(View.GONE);
            holder.imageSearch.setVisibility(View.GONE);
            holder.videoContextLayout.setVisibility(View.VISIBLE);
            holder.videoContextLayout.setPosition(position);
            holder.videoContextLayout.setOnSeekListener(onSeekingListener);
            if(videoItem instanceof VideoItem) {
                if(((VideoItem)videoItem).isNowPlaying) {
                    // The checks form an else-if chain, so an item that is now playing does not
                    // update the TV or preview positions.
                    currentPlayItemPos= position;

                }else if(((VideoItem)videoItem).isPlayingOnTv){
                    playingOnTvPos = position;
                }else if(((VideoItem)videoItem).showPreview){
                    playingPreviewOnTvPos = position;
                }

                holder.videoContextLayout.setVideoItem((VideoItem) videoItem);
            }
            // The layout gets this adapter and the overlay listener so its own controls can call
            // back into the adapter's methods.
            holder.videoContextLayout.setAdapter(this);
            holder.videoContextLayout.setVideoContextOverlayListener(onVideoContextOverlayListener);

        }else {
        // The saved language index picks an entry from the language filter list; index 0 shows the
        // default language icon with no code text, and any other index shows that language's icon
        // and code.
        int lang_pos = preferenceManager.getVideoLangSelection();
        LanguageItem  languageItem = LanguageItem.getLanguageFilters((MediaPlayerActivity)mContext).get(lang_pos);
        if(VideoListFragment.VideoItemLanguage.equals(videoItem.getId())) {
            holder.container_language_selection.setVisibility(View.VISIBLE);
            holder.imageSearch.setVisibility(View.GONE);
            holder.videoContextLayout.setVisibility(View.GONE);
            if(lang_pos==0) {
                ImageFactory.get(mContext).Load(holder.imageLanguageSelection, R.drawable.m_top_language_2x, R.drawable.m_top_language_2x);
                holder.txtLanguageSelection.setText("");
            }
            else {
                ImageFactory.get(mContext).Load(holder.imageLanguageSelection, languageItem.getLangDrawableId(), languageItem.getLangDrawableId());
                holder.txtLanguageSelection.setText(languageItem.getLangCode());
            }
        }else if(VideoListFragment.VideoItemSearch.equals(videoItem.getId())){
            holder.container_language_selection.setVisibility(View.GONE);
            holder.imageSearch.setVisibility(View.VISIBLE);
            holder.videoContextLayout.setVisibility(View.GONE);
        }else {
            holder.container_language_selection.setVisibility(View.GONE);
            holder.imageSearch.setVisibility(View.GONE);
            holder.videoContextLayout.setVisibility(View.VISIBLE);
            holder.videoContextLayout.setPosition(position);
            holder.videoContextLayout.setOnSeekListener(onSeekingListener);
            if(videoItem instanceof VideoItem) {
                if(((VideoItem)videoItem).isNowPlaying) {
                    currentPlayItemPos= position;

                }else if(!((VideoItem)videoItem).showQueueOverlay){

                    if(((VideoItem)videoItem).isPlayingOnTv){
                        playingOnTvPos = position;
                    }
                     else if(((VideoItem) videoItem).showPreview){
                        playingPreviewOnTvPos = position;
                    }
                }
                holder.videoContextLayout.setVideoItem((VideoItem) videoItem);
            }
            holder.videoContextLayout.setAdapter(this);
            holder.videoContextLayout.setVideoContextOverlayListener(onVideoContextOverlayListener);
        }
        }
    }

    public int currentPlayingItemPosition(){
        return  currentPlayItemPos;
    }
    /**
     * Moves the now-playing flag one step forward. For example, with currentPlayItemPos 2 in a
     * list of 5, the flag moves from item 2 to item 3, the field becomes 3 and item 3 is returned.
     * From the last item a toast is shown and null is returned. Any exception from the list is
     * printed and also gives null: with currentPlayItemPos -1, the lookup at -1 throws and the
     * position stays -1.
     */
    public MediaItem getNextItem(){
        int currentPlayPos = currentPlayItemPos+1;
        if(currentPlayPos>=content.size()){
            Toast.makeText(mContext,"Reached end of play list",Toast.LENGTH_SHORT).show();
        }else {
            try {
                MediaItem videoItem = content.get(currentPlayItemPos);
                if (videoItem instanceof VideoItem)
                    ((VideoItem) videoItem).isNowPlaying = false;
                MediaItem newItem = content.get(currentPlayPos);
                if (newItem instanceof VideoItem)
                    ((VideoItem) newItem).isNowPlaying = true;
                currentPlayItemPos = currentPlayPos;
                return newItem;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return  null;
    }

    /**
     * Mirror of getNextItem going backwards. From position 0 the target would be -1, so a toast is
     * shown and null is returned with no flags changed.
     */
    public MediaItem getPreviousItem(){
        int currentPlayPos = currentPlayItemPos-1;
        if (currentPlayPos<0){
            Toast.makeText(mContext,"Reached end of play list",Toast.LENGTH_SHORT).show();
        }else {
            try {
                MediaItem videoItem = content.get(currentPlayItemPos);
                if (videoItem instanceof VideoItem)
                    ((VideoItem) videoItem).isNowPlaying = false;
                MediaItem newItem = content.get(currentPlayPos);
                if (newItem instanceof VideoItem)
                    ((VideoItem) newItem).isNowPlaying = true;
                currentPlayItemPos = currentPlayPos;
                return newItem;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return  null;
    }

    @Override
    public int getItemCount() {
        return content.size();
    }

    /**
     * Picks the overlay for a tapped cell from the device mode. On the device it opens the inline
     * player. On an external screen, the item matching the current item by id gets the now-playing
     * overlay, the one matching the preview item gets the preview player, and any other item gets
     * the queue overlay.
     */
    public void showPlayerOverlays(int position){
        if(mApp.getDeviceMode() == DeviceMode.ANDROID) {
            showInlinePlayer(position);
        }else if(mApp.getDeviceMode() == DeviceMode.EXTERNAL){
            MediaItem currentItem = playlistManager.getCurrentItem();
            MediaItem currentItemPreview = playlistManager.getPreviewCurrentItem();
            if (currentItem != null && currentItem instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) currentItem;
                // The preview item is cast without a type check, so it must be a VideoItem or
                // null.
                VideoItem videoItemPreview = (VideoItem) currentItemPreview;
                try {
                    MediaItem item = content.get(position);
                    if(videoItem.getId()!=null && videoItem.getId().equals(item.getId())) {
                        // When the activity reports that the previous screen was search, both the
                        // id and the URI must match before the now-playing overlay is shown.
                        if (((MediaPlayerActivity) mContext).getPreviousItem().equals("search")) {
                            // coming from search, the id alone is not enough: the URI has to match too
                            if (item.getURI().equals(videoItem.getURI())) {
                                showNowPlayingOverlay(position);
                            }
                        }else{
                            showNowPlayingOverlay(position);
                        }
                    }
                     else if(videoItemPreview!=null && videoItemPreview.getId() != null && videoItemPreview.getId().equals(item.getId())) {
                        showPreviewInlinePlayer(position);
                    }else{
                        showQueueOverlay(position);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        else if(currentItemPreview != null && currentItemPreview == content.get(position)){
            }
          else{
                // With no current video, an item other than the preview item itself, compared by
                // reference, gets the queue overlay.
                showQueueOverlay(position);
            }
        }
    }
    /**
     * Runs only when the item is a VideoItem that is not already playing inline. It clears all
     * four flags on every item first, so at most one item carries the inline player. While the
     * player is full screen the flag is set but the cell is not rebound.
     */
    public void showInlinePlayer(int position){
        VideoItem videoItem = null;
        try {
            if(content.get(position) instanceof  VideoItem){
                videoItem = (VideoItem)content.get(position);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(videoItem!=null && !videoItem.isNowPlaying) {
            removeOverlays(true,true,true,true);
            videoItem.isNowPlaying = true;
            if(!CustomVideoPlayerView.isFullScreen)
                 notifyItemChanged(position);
        }
    }

    /**
     * Like showInlinePlayer, but it clears only the preview flags, so the preview can sit beside
     * the other overlays.
     */
    public void showPreviewInlinePlayer(int position){
        VideoItem videoItem = null;
        try {
            if(content.get(position) instanceof  VideoItem){
                videoItem = (VideoItem)content.get(position);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(videoItem!=null && !videoItem.showPreview) {
            removeOverlays(false,false,false,true);
            videoItem.showPreview = true;
            if(!CustomVideoPlayerView.isFullScreen)
                 notifyItemChanged(position);
        }
    }

    /**
     * Positions past the end of the list, and items already playing on TV, are left alone. Queue
     * overlays and inline players elsewhere are cleared first, so at most one cell shows the queue
     * overlay after this call.
     */
    public void showQueueOverlay(int position){
        try {
            if(content != null
                    &&  content.size() >position) {
                if(content.get(position) instanceof  VideoItem){
                    VideoItem videoItem = (VideoItem) content.get(position);
                    if (!videoItem.showQueueOverlay && !videoItem.isPlayingOnTv) {
                        removeOverlays(true, true,false,false);
                        videoItem.showQueueOverlay = true;
                        notifyItemChanged(position);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Matches by id only; an item with a null id is never matched here, and only the first match
     * is flagged.
     */
    public void enableNowPlaying(VideoItem videoItem){
        if(videoItem != null){
            for (int i = 0; i <content.size() ; i++) {
                if(content.get(i) instanceof VideoItem){
                    VideoItem item = (VideoItem)content.get(i);
                    if(videoItem.getId()!=null && videoItem.getId().equals(item.getId())){
                        playingOnTvPos = i;
                        showNowPlayingOverlay(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears every other playing-on-TV flag first, so only one cell shows the TV overlay; an item
     * already flagged is left alone with no rebind.
     */
    public void showNowPlayingOverlay(int position){
        if(content.get(position) instanceof VideoItem) {
            VideoItem videoItem = (VideoItem) content.get(position);
            if (!videoItem.isPlayingOnTv) {
                removeOverlays(false,false,true,false);
                videoItem.isPlayingOnTv = true;
                notifyItemChanged(position);
            }
        }
    }

    /**
     * The arguments map onto the item flags: queueOvelay to showQueueOverlay, playerOverlay to
     * isNowPlaying, nowPlayingOverlay to isPlayingOnTv and previewPlayerOverlay to showPreview.
     * Each cleared flag triggers a rebind of that cell; non-video items are skipped.
     */
    public void removeOverlays(boolean queueOvelay, boolean playerOverlay,  boolean nowPlayingOverlay, boolean previewPlayerOverlay){
            if(content!=null) {
               for (int i=0;i<content.size();i++){
                   if(content.get(i) instanceof  VideoItem){
                       VideoItem videoItem = (VideoItem) content.get(i);
                       if(nowPlayingOverlay && videoItem.isPlayingOnTv) {
                           videoItem.isPlayingOnTv = false;
                           notifyItemChanged(i);
                       }
                       if(queueOvelay && videoItem.showQueueOverlay) {
                           videoItem.showQueueOverlay = false;
                           notifyItemChanged(i);
                       }
                       if(playerOverlay && videoItem.isNowPlaying) {
                           videoItem.isNowPlaying = false;
                           notifyItemChanged(i);
                       }
                       if(previewPlayerOverlay && videoItem.showPreview) {
                           videoItem.showPreview = false;
                           notifyItemChanged(i);
                       }
                   }
               }
            }
    }

    /**
     * Clears only the inline player flag at currentPlayItemPos, leaving the stored position as it
     * is, then rebinds every cell. The item there is cast to VideoItem without a check.
     */
    public void removeOverlays(){

        if(currentPlayItemPos!=-1 && content.size()>currentPlayItemPos) {
            VideoItem videoItem = (VideoItem) content.get(currentPlayItemPos);
            videoItem.isNowPlaying = false;
        }
       notifyDataSetChanged();

    }

    /**
     * Clears all four flags on the given item and rebinds the given position; the position is not
     * checked against the item, so callers must pass the item's own index.
     */
    public void removePlayerOverlay(VideoItem videoItem,int position){
        if(videoItem!=null){
         try {
                videoItem.isNowPlaying = false;
                videoItem.showPreview = false;
                videoItem.showQueueOverlay = false;
                videoItem.isPlayingOnTv = false;
              notifyItemChanged(position);
         }catch (Exception e){
             e.printStackTrace();
         }
        }
    }
    // Provide a reference to the views for each data item
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public VideoContextLayout videoContextLayout;
        private  LinearLayout container_language_selection;
        private  ImageView imageSearch;
        private  ImageView imageLanguageSelection;
        private TextView txtLanguageSelection;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            videoContextLayout = (VideoContextLayout)itemView.findViewById(R.id.lytVideoItem);
            container_language_selection = (LinearLayout) itemView.findViewById(R.id.container_language_selection);
            imageSearch = (ImageView)itemView.findViewById(R.id.imageSearch);
            imageLanguageSelection = (ImageView)itemView.findViewById(R.id.imageLanguageSelection);
            txtLanguageSelection = (TextView)itemView.findViewById(R.id.txtLanguageSelection);
        }
    }
}
