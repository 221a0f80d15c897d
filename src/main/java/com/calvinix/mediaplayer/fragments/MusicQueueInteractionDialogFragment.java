/*
 * Dialog offering play now, play next, add to queue and cancel for a list of media items and a
 * position in it. getInstance stores the list and position in static fields. Each button runs
 * checkMusicQueueMode, then forwards that list and position to the hosting MediaPlayerActivity,
 * cast to OnQueueOverlaySelectionListener in onAttach. Every button, cancel included, dismisses
 * the dialog. The playlist manager and application are fetched once the view exists.
 */
package com.calvinix.mediaplayer.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvinix.mediaplayer.MediaPlayerActivity;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.listeners.OnQueueOverlaySelectionListener;
import com.calvinix.mediaplayer.model.MediaItem;
import com.calvinix.mediaplayer.model.PlaylistManager;
import com.calvinix.mediaplayer.model.QueueMode;

import java.util.ArrayList;

public class MusicQueueInteractionDialogFragment extends DialogFragment {




	private PlaylistManager playlistManager;

	OnQueueOverlaySelectionListener onQueueOverlaySelectionListener;
	private OnPlayListener onPlayListener;
	/**
	 * These fields are static, so all instances share them. Each getInstance call replaces the
	 * list and position for any dialog already created. Defaults are an empty list and -1.
	 */
	private static ArrayList<MediaItem> songsItems = new ArrayList<MediaItem>();
	private static int position = -1;
	static MusicQueueInteractionDialogFragment dialogFragment;

	private MediaPlayerApplication mApp;
	
	/**
	 * Returns a dialog that uses whatever list and position the static fields hold at the time.
	 */
	static MusicQueueInteractionDialogFragment newInstance(int num) {
		return new MusicQueueInteractionDialogFragment();
	}

	public static MusicQueueInteractionDialogFragment getInstance(ArrayList songsItems, int position) {
		// The new dialog is also kept in the static dialogFragment field.
		dialogFragment = new MusicQueueInteractionDialogFragment();
		MusicQueueInteractionDialogFragment.songsItems = songsItems;
		MusicQueueInteractionDialogFragment.position = position;

		return dialogFragment;
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mApp is set only after the view is created. Until then checkMusicQueueMode does nothing.
		mApp= (MediaPlayerApplication) getActivity().getApplicationContext();
		playlistManager = PlaylistManager.getInstance(mApp) ;
	}
	
	private void checkMusicQueueMode() {
        // An empty playlist resets the queue mode to AUTOMATIC. This happens before any button's
        // action, cancel included.
        if (mApp != null && mApp.getPlayListItems().size() <= 0) {
            mApp.setQueueMode(QueueMode.AUTOMATIC);
        }

    }

	public void setOnItemPlayListener(OnPlayListener onPlayListener) {
		this.onPlayListener = onPlayListener;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			checkMusicQueueMode();
			switch (v.getId()) {
				case R.id.play_now_music_queue_interaction_overlay_textview:
					playNow();
					break;
				case R.id.play_next_music_queue_interaction_overlay_textview:
					playNextinQueue();
					break;
				case R.id.addto_queue_music_queue_interaction_overlay_textview:
					addtoQueue();
					break;
				default:
					break;
			}
			// Cancel reaches here through the default branch, so it only dismisses.
			dismiss();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_music_queue_interaction, container, false);
		v.findViewById(R.id.play_now_music_queue_interaction_overlay_textview).setOnClickListener(onClickListener);
		v.findViewById(R.id.play_next_music_queue_interaction_overlay_textview).setOnClickListener(onClickListener);
		v.findViewById(R.id.addto_queue_music_queue_interaction_overlay_textview).setOnClickListener(onClickListener);
		v.findViewById(R.id.cancel_music_queue_interaction_overlay_textview).setOnClickListener(onClickListener);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A frameless style with the small-width theme. onStart then fixes the window width.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.custom_dialog_theme_small_width);
	}


	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			int dialogWidth = getResources().getDimensionPixelSize(R.dimen.dialog_width_small);
			int dialogHeight = getResources().getDimensionPixelSize(R.dimen.dialog_width_small);

			// Width comes from dialog_width_small; height wraps the inflated content.
			getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

	}

	private void playNow() {
		// Only play now also calls onPlayListener, when one has been set through
		// setOnItemPlayListener.
		onQueueOverlaySelectionListener.onPlayNow(songsItems, position);
		if (onPlayListener != null) {
			onPlayListener.onPlay();
		}

	}

	private void playNextinQueue() {
		onQueueOverlaySelectionListener.onPlayNext(songsItems, position);


	}

	private void addtoQueue() {
		onQueueOverlaySelectionListener.onAddtoQueue(songsItems, position);


	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must be a MediaPlayerActivity. A failed cast is caught and its
			// stack trace printed.
			onQueueOverlaySelectionListener = (MediaPlayerActivity) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public interface OnPlayListener {
		public void onPlay();
	}
}
