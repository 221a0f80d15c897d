/*
 * Lists the saved queues for one AppContext in a drag-sortable list and lets the user open,
 * rename, reorder and delete them. The AppContext travels in the fragment arguments, and onCreate
 * registers a SavedQueueDb observer that reloads the list whenever stored queues change.
 * onViewCreated wires the list, drag controller and status views, then initControllers builds the
 * adapter over savedQueues and starts the first load with the spinner shown. MediaItemsQueueLoader
 * fetches queues in doInBackground and, in onPostExecute, refills savedQueues and switches between
 * the list and the empty message. Drops, renames and removals write to SavedQueueDb as well as
 * updating the adapter.
 */
package com.calvinix.mediaplayer.fragments.music;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.adapters.SavedQueueAdapter;
import com.calvinix.mediaplayer.customviews.DragSortScrollListView;
import com.calvinix.mediaplayer.db.SavedQueueDb;
import com.calvinix.mediaplayer.fragments.BaseFragment;
import com.calvinix.mediaplayer.fragments.PlaylistGallery;
import com.calvinix.mediaplayer.interfaces.OnDragResult;
import com.calvinix.mediaplayer.model.AppContext;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.MediaQueue;
import com.calvinix.mediaplayer.persistance.PreferenceManager;
import com.calvinix.mediaplayer.util_displayimage.AsyncTask;
import com.calvinix.mediaplayer.utils.FinalVariables;
import com.calvinix.mediaplayer.utils.SearchEvent;

import java.util.ArrayList;

public class SavedQueueFragment extends BaseFragment implements OnDragResult{

    private LinearLayout container_edit_drag_sort;

    private TextView txt_edit_drag_sort;
    private TextView txtError;
    private ProgressBar loadingProgress;

    private static final  String ARG_APP_CONTEXT  = "arg_app_context";

    private MediaPlayerApplication mApp;
    private PlaylistGallery playlistGallery;
    private DragSortController mController;
    private DragSortScrollListView mListViewQueue;
    private SavedQueueAdapter savedQueueAdapter;
    /**
     * Same list object handed to the adapter in initControllers; the loader clears and refills it
     * in place rather than assigning a new list, and click and remove handlers index into it by
     * position.
     */
    private ArrayList<MediaQueue> savedQueues = new ArrayList<MediaQueue>();
    private MediaPlayerActivity mediaPlayerActivity;
    private PreferenceManager preferenceManager;
    private TextView txtAlbumTitle;
    private SavedQueueDb savedQueueDb;

    private AppContext appContext;

    View view;
    /**
     * Kept in a field so onDestroy can unregister exactly the instance that onCreate registered.
     */
    private SavedQueueDb.ContentObserver contentObserver;


    /**
     * Sets the edit button flag before any view exists and stores the AppContext as a Serializable
     * argument so onCreate can read it back.
     */
    public static SavedQueueFragment newInstance(AppContext appContext) {
        SavedQueueFragment fragment = new SavedQueueFragment();
        fragment.setIsEditButtonVisible(true);
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_CONTEXT, appContext);

        fragment.setArguments(args);
        return fragment;
    }

    public SavedQueueFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = PreferenceManager.getPrefs(getActivity());
        savedQueueDb = SavedQueueDb.get(getActivity());
        // Each database change starts a loader without the spinner, so the current list stays on
        // screen until new results replace it.
        savedQueueDb.addContentObserver(contentObserver = new SavedQueueDb.ContentObserver() {
            @Override
            public void onContentChanged() {
                refreshContents();
            }
        });

        // Without arguments appContext stays null and is passed as null to every SavedQueueDb call
        // below.
        if (getArguments() != null){
            appContext = (AppContext) getArguments().get(ARG_APP_CONTEXT);
        }

    }

    @Override
    public void onDestroy() {
        savedQueueDb.removeContentObserver(contentObserver);
        super.onDestroy();
    }

    /**
     * Keeps the fragment's own flag and the activity's edit button in step; when the fragment is
     * detached, getActivity is null and neither changes.
     */
    private void showEditButton(boolean show, boolean needReset) {
        if (getActivity() != null) {
            setIsEditButtonVisible(show);
            MediaPlayerActivity activity = ((MediaPlayerActivity) getActivity());
            activity.editButtonVisible(show);
        }
    }

    public void onEdit(boolean edit) {
        if (savedQueueAdapter != null){
            savedQueueAdapter.enableEdit(!edit);
        }
    }

    @Override
    public void onBackButtonPressed() {

    }

    @Override
    public void refreshListViews() {

    }

    class MediaItemsQueueLoader extends AsyncTask<Void, Void, ArrayList<MediaQueue>> {

        /**
         * True only for the first load from initControllers; observer refreshes and renames pass
         * false.
         */
        private boolean showLoading;

        public MediaItemsQueueLoader(boolean showLoading){
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showLoading){
                showLoading();
            }
        }

        @Override
        protected ArrayList<MediaQueue> doInBackground(Void... params) {
           return  SavedQueueDb.get(getActivity()).getQueues(appContext);
        }



        @Override
        protected void onPostExecute(ArrayList<MediaQueue> items) {
            super.onPostExecute(items);

            // Clearing and refilling the shared list, then notifying the adapter, is what makes
            // the visible rows change.
            savedQueues.clear();
            savedQueues.addAll(items);
            savedQueueAdapter.notifyDataSetChanged();
            // For example, 3 queues show the list and hide the error; 0 queues hide the list, show
            // the context-specific empty text and hide the edit button.
            if (items.size() > 0){
                dissMissLoading(true);
            }else{
                dissMissLoading(false);
            }
            showEditButton(items.size() > 0, true);
        }
    }

    private void refreshContents() {
       new MediaItemsQueueLoader(false).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_music_queue, container, false);

        return view;
    }

    @Override
    public void refreshViews() {
        // Does nothing until the view is inflated and the fragment is attached; contexts other
        // than music and picture leave the error text as it is.
        if (view != null && mediaPlayerActivity != null) {

            if (mediaPlayerActivity.getSelectedContext() == FinalVariables.CTXT_MUSIC) {
                txtError.setText(mediaPlayerActivity.getResources().getString(R.string.queue_no_playlist_found));
            } else if (mediaPlayerActivity.getSelectedContext() == FinalVariables.CTXT_PICTURE) {
                txtError.setText(mediaPlayerActivity.getResources().getString(R.string.no_queues_found));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by MediaPlayerActivity, which later
        // calls depend on.
        mediaPlayerActivity = (MediaPlayerActivity) activity;
        mApp = (MediaPlayerApplication) activity.getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inline edit toggle exists only on phones; on tablets container_edit_drag_sort stays
        // null, which dissMissLoading checks before using it.
        if (!mediaPlayerActivity.isTablet()) {
            container_edit_drag_sort = (LinearLayout) view.findViewById(R.id.container_edit_drag_sort);
            container_edit_drag_sort.setSelected(false);
            txt_edit_drag_sort = (TextView) view.findViewById(R.id.txt_edit_drag_sort);
            container_edit_drag_sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container's selected state is the edit-mode flag: each click flips it,
                    // shows the done label while editing and the edit label otherwise, and passes
                    // the new mode to the adapter.
                    boolean enable = !container_edit_drag_sort.isSelected();
                    if (txt_edit_drag_sort != null) {
                        txt_edit_drag_sort.setText(enable ? getResources().getString(R.string.internet_videos_done_categories) : getResources().getString(R.string.media_playlists_edit));
                    }

                    container_edit_drag_sort.setSelected(enable);
                    savedQueueAdapter.enableEdit(enable);
                }
            });

        }

        mListViewQueue = (DragSortScrollListView) view.findViewById(R.id.listQueueItems);
        // The controller acts as both float-view manager and touch listener, so drags start from
        // the row's drag handle and taps on the remove view reach onRemove.
        mController = buildController(mListViewQueue);
        mListViewQueue.setFloatViewManager(mController);
        mListViewQueue.setOnTouchListener(mController);
        mListViewQueue.setDragEnabled(true);
        mListViewQueue.setDropListener(onDrop);
        mListViewQueue.setRemoveListener(onRemove);
        loadingProgress = (ProgressBar)view.findViewById(R.id.loadingProgress);
        txtError = (TextView)view.findViewById(R.id.txtError);

        // Must run after the list, spinner and error views are assigned, because the first
        // loader's onPreExecute calls showLoading, which uses all three.
        initControllers();
    }

    public void showQueueInteraction() {
        // The first call asks the activity to show the MUSIC context and keeps its gallery; later
        // calls only switch the kept gallery to MUSIC.
        if (playlistGallery == null) {
            mediaPlayerActivity.showQueueInteraction(PlaylistGallery.MUSIC);
            playlistGallery = mediaPlayerActivity.getPlaylistGallery();
        } else {
            playlistGallery.setSelectedContext(PlaylistGallery.MUSIC);
        }

        // Shows the playlist panel only when it is hidden, so repeated calls do not toggle it.
        if (!mediaPlayerActivity.isGalleryPlaylistVisible()) {
            mediaPlayerActivity.showPlaylist(true);
        }
    }


    /**
     * Used only before the first load; hides both the list and the empty message while the spinner
     * runs.
     */
    private void showLoading(){
        mListViewQueue.setVisibility(View.GONE);
        txtError.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }
    /**
     * Exactly one of list and error text ends up visible; the spinner is always hidden. The
     * literal text is the fallback when no activity is attached.
     */
    private void dissMissLoading(boolean hasItem) {
        if (hasItem){
            mListViewQueue.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            txtError.setVisibility(View.GONE);
        }else{
            mListViewQueue.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            txtError.setVisibility(View.VISIBLE);
            if (mediaPlayerActivity != null) {

                if (mediaPlayerActivity.getSelectedContext() == FinalVariables.CTXT_MUSIC) {
                    txtError.setText(mediaPlayerActivity.getResources().getString(R.string.queue_no_playlist_found));
                } else if (mediaPlayerActivity.getSelectedContext() == FinalVariables.CTXT_PICTURE) {
                    txtError.setText(mediaPlayerActivity.getResources().getString(R.string.no_queues_found));
                }
            }else{
                txtError.setText("No queues found !");
            }
        }

        if (container_edit_drag_sort != null ){
            // The edit toggle appears only on phones and only when there is at least one queue to
            // edit.
            container_edit_drag_sort.setVisibility(hasItem && !mediaPlayerActivity.isTablet() ? View.VISIBLE: View.GONE);
        }
    }

    private void initControllers() {
        Activity mActivity = getActivity();
        // Created after the list view exists because the adapter receives it, then bound at
        // setAdapter before the first load.
        savedQueueAdapter = new SavedQueueAdapter(mActivity, mListViewQueue, savedQueues);
        savedQueueAdapter.setListCallback(new SavedQueueAdapter.QueueListCallback() {
            @Override
            public void onItemLongClick(SavedQueueAdapter.SimpleViewHolder mh, MediaQueue mediaQueue, final int position) {


            }

            @Override
            public void onItemClick(SavedQueueAdapter.SimpleViewHolder item, MediaQueue mediaQueue, int position) {
               final int queueId =  mediaQueue.id;

                // Outside edit mode a tap opens the queue; in edit mode the same tap opens the
                // rename dialog instead.
                if (!savedQueueAdapter.getEditMode()) {
                    // The items are read synchronously only to check they are non-null; the queue
                    // name passed on is read from savedQueues at the tapped position.
                    ArrayList<MediaItem> mediaItems = SavedQueueDb.get(getActivity()).getQueueItems(queueId, appContext);
                    if (mediaItems != null) {
                        mediaPlayerActivity.onSavedQueueSelection(appContext, queueId, savedQueues.get(position).getName());
                    }
                } else {
                    editQueueName(queueId, mediaQueue.getName());

                }
            }

            @Override
            public void onRemoveClick(int position) {
                removeItemInTask(position);
            }
        });

        mListViewQueue.setAdapter(savedQueueAdapter);
        new MediaItemsQueueLoader(true).execute();
    }

    private void editQueueName(final int queueId, String name) {

        // Reuses the slideshow save dialog layout with a transparent, untitled window; only the
        // title text differs between music and other contexts.
        final Dialog dialogSaveQueue = new Dialog(mediaPlayerActivity);
        dialogSaveQueue.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialogSaveQueue.setContentView(R.layout.dialog_save_slideshow);
        dialogSaveQueue.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final EditText editText = (EditText)dialogSaveQueue.findViewById(R.id.save_slideshow_edtxt);


        if (appContext == AppContext.MUSIC) {
            ((TextView) dialogSaveQueue.findViewById(R.id.txt_title_save_to_queue)).setText(mediaPlayerActivity.getResources().getString(R.string.rename_proximus_playlist));
        } else{
            ((TextView) dialogSaveQueue.findViewById(R.id.txt_title_save_to_queue)).setText(mediaPlayerActivity.getResources().getString(R.string.rename_slideshow));
        }

        dialogSaveQueue.findViewById(R.id.save_slideshow_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSaveQueue.dismiss();
            }
        });


        // Pre-fills the current name and puts the cursor at its end; a null or empty name leaves
        // the field blank.
        if (!TextUtils.isEmpty(name)) {
            editText.setText(name);
            editText.setSelection(name.length());

        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("", " key event " + event + " " + v.getText());
                String value = v.getText().toString();
                // Empty input is ignored and the dialog stays open; otherwise the new name is
                // saved, the dialog closes and the list reloads without the spinner.
                if (!TextUtils.isEmpty(value)) {
                    SavedQueueDb.get(mediaPlayerActivity).updateQueue(queueId, value);
                    dialogSaveQueue.dismiss();
                    refreshContents();
                }
                // Returning false lets the editor carry on with its default action handling.
                return false;
            }
        });
        dialogSaveQueue.findViewById(R.id.slideshow_name_clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the field only; nothing is saved until an editor action fires.
                try {
                    editText.setText("");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        dialogSaveQueue.show();
    }


    /**
     * A drop onto the same position is ignored; otherwise the queue is removed and reinserted in
     * the adapter first, then the reordered savedQueues list and both positions are handed to the
     * database to persist the order.
     */
    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    if (from != to) {
                        MediaQueue item = savedQueueAdapter.getItem(from);
                        savedQueueAdapter.remove(item);
                        savedQueueAdapter.insert(item, to);

                        SavedQueueDb.get(getActivity()).updateSavedQueueOrder(savedQueues,from,to);
                    }
                }
            };

    /**
     * Removals triggered from the list view take the same path as the adapter's remove button.
     */
    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    removeItemInTask(which);


                }
            };

    /**
     * Rows must contain views with ids drag_handle and click_remove for dragging and remove taps
     * to work.
     */
    public DragSortController buildController(DragSortListView dslv) {

        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);

        controller.setRemoveEnabled(true);
        controller.setSortEnabled(true);
        controller.setDragInitMode(0);
        controller.setRemoveMode(0);

        return controller;
    }



    @Override
    public void onDragFinished(int selectedItemPosition) {

    }


    /**
     * Remove item one by one using an async task
     * @param position The position to be removed
     */
    public void removeItemInTask(final int position){
        // The queue is looked up by position before the asynchronous delete; the callback removes
        // it from the adapter, shows the empty state once savedQueues is empty, and clears the
        // edit button's selection.
        final MediaQueue mediaQueue = savedQueues.get(position);
        SavedQueueDb savedQueueDb = SavedQueueDb.get(getActivity());
        savedQueueDb.deleteQueueWithItemsInTask(mediaQueue, position, new SavedQueueDb.Result() {
            @Override
            public void onItemRemoved(MediaQueue musicQue) {
                savedQueueAdapter.removeItem(musicQue);
                if (savedQueues.size() == 0){
                    dissMissLoading(false);
                }
                setEditButtonSelected(false);
            }
        });
    }

    @Override
    public void onSearch(SearchEvent searchEvent) {

    }

    @Override
    public void enableSearchViewIfNeeded() {

    }

    @Override
    public void onDeviceChanged() {

    }

    @Override
    public void onPlaylistItemUpdate() {

    }

    @Override
    public void onMediaItemPlayed() {

    }


}
