/*
 * Runs a playback control panel that is either the whole content of the host activity or, when
 * AppSideMain.customNP is set, a layout added on top of AppSideMain.npActivity. The host forwards
 * its lifecycle calls here. createLayout inflates the views and wires the buttons, the seek and
 * volume bars and the mute box to AppSideMain.playback, and the inner RendererListener writes
 * renderer events back into those views. The flags showPositionSupported and
 * itemDurationMakesSense, together with durationString, are computed when the current item changes
 * and are read by the update methods. onActivityCreate must run first, because every other method
 * uses parent and the views it sets up.
 */
package com.dortelix.sdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortelix.R;
import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.Playback;
import com.dortelix.sdk.CalviNixListener;
import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.model.MediaItem;
import com.dortelix.sdk.model.RendererShortInfo;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.MiscUtils;
import com.dortelix.sdk.utils.NoFastClick;

import org.jupnp.support.model.TransportState;

public class ControlsOverlay { 

	// Logger
	public static Class<?> clazz = ControlsOverlay.class;

	/**
	 * Used as the duration text whenever the current item or its duration cannot be read.
	 */
	private static final String ZERO_POSITION = "00:00:00";

	/**
	 * An item whose duration is 0 or less, or this value or more, counts as having no usable
	 * length: the total is not shown and seeking stays disabled.
	 */
	private static final int DEFINITION_OF_ABSURD_DURATION = 324000; // 90 h in seconds

	private RendererListener rendererListener;

	private ProgressBar loadingView;
	private ImageView logoView;

	private TextView timeText;
	private TextView timeTextShadow;
	private TextView rendererNameView;

	private CheckBox volumeIndicator;
	private LinearLayout volumeLayout;

	private SeekBar seekBar;
	private SeekBar volumeBar;

	private Button previousButton;
	private Button pauseButton;
	private Button playButton;
	private Button stopButton;
	private Button nextButton;
	private AutoplayButton autoPlayToggle;

	private Activity parent;

	private RelativeLayout overlayLayout;

	/**
	 * Set by checkDurationSensibility. While it is false, onTimeElapsedUpdate refreshes the time
	 * text directly instead of moving the seek bar.
	 */
	private boolean itemDurationMakesSense = false;
	/**
	 * Cached renderer capability for the current item; updateDuration writes nothing while it is
	 * false.
	 */
	private boolean showPositionSupported = false;
	/**
	 * Set by onActivityStop, so the next onActivityStart registers a fresh listener even in
	 * customNP mode, where onActivityCreate registered the first one.
	 */
	private boolean listenerUnregistered = false;
	/**
	 * Rebuilt by checkDurationSensibility and appended after the position only when the duration
	 * is usable.
	 */
	String durationString = ZERO_POSITION;

	/**
	 * With customNP the listener is registered here and parent is replaced by npActivity. Without
	 * it, or after a stop, onActivityStart registers the listener. onActivityStop unregisters it
	 * in both modes.
	 */
	public void onActivityCreate(Activity parent) {
		if (AppSideMain.getInstance().customNP) {
			this.parent = AppSideMain.getInstance().npActivity;

			rendererListener = new RendererListener();
			AppSideMain.getInstance().registerListener(rendererListener);

		} else {
			this.parent = parent;
		}

		createLayout();
		showLoading(true);
	}
	
	public void onActivityResume() {
		// The overlay registers itself on every resume so that AppSideMain addresses this
		// instance; pause and destroy clear it only while the activity is finishing.
		AppSideMain.getInstance().setCurrentOverlay(this);
	}

	public void onActivityPause() {

		if (parent.isFinishing()) {
			AppSideMain.getInstance().setCurrentOverlay(null);
		}
	}


	public void onActivityDestroy() {
		if (parent.isFinishing()) {
		
		AppSideMain.getInstance().setCurrentOverlay(null);
		}
	}

	public void onActivityStart() {
		// In the default mode a new listener is registered on every start, matching the unregister
		// in onActivityStop.
		if (!AppSideMain.getInstance().customNP || listenerUnregistered) {
			rendererListener = new RendererListener();
			AppSideMain.getInstance().registerListener(rendererListener);
			listenerUnregistered = false;
		}

		String rendererName = AppSideMain.getInstance().getSelectedRendererName();
		this.rendererNameView.setText((rendererName != null) ? rendererName : "NO DEVICE");

		// Passing true resets the loop button's enabled states for the current playlist length and
		// sends the resulting mode to playback.
		setPlaylistLengthDependentThings(true);
	}

	public void onActivityStop() {
		LoggerWrap.getLogger(clazz).info("onActivityStop");

		AppSideMain.getInstance().unregisterListener(rendererListener);
		listenerUnregistered = true;
		// Stopping the activity also stops playback, not just the listener.
		AppSideMain.getInstance().playback.stop();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// The views are rebuilt for the new configuration; passing false reads the loop mode back
		// from playback instead of resetting it.
		createLayout();
		setPlaylistLengthDependentThings(false);
	}

	
	public void previousAction(View view) {
		AppSideMain.getInstance().playback.prev();
	}
	public void pauseAction(View view) {
		AppSideMain.getInstance().playback.pause();
	}
	public void playAction(View view) {
		AppSideMain.getInstance().playback.play();
	}
	public void stopAction(View view) {
		LoggerWrap.getLogger(clazz).info("stopAction");
		AppSideMain.getInstance().playback.stop();
		this.hide();
	}
	public void nextAction(View view) {
		AppSideMain.getInstance().playback.next();
	}


	private void sendLoopStateUpdate() {
		// Called after each click on the loop button: it reads the state the button shows at that
		// point and pushes it to playback.
		PlaybackController.AutoplayState state = autoPlayToggle.getAutoplayState();
		AppSideMain.getInstance().playback.setMode(state);
	}

	private void createLayout() {

		if (AppSideMain.getInstance().customNP) {
			// Removes any overlay added earlier so a rebuild does not stack copies; on the first
			// call overlayLayout is null, and the resulting exception is swallowed.
			try {
				ViewGroup vg = ((ViewGroup)overlayLayout.getParent());
				vg.removeView(overlayLayout);
			} catch (Exception e) {
				
			}
			LayoutInflater inflater = parent.getLayoutInflater();

			// Inflated without a parent, then added at full width and wrapped height, centred, on
			// top of whatever npActivity already shows.
			overlayLayout = (RelativeLayout) inflater.inflate(R.layout.ztv_sdk_overlay, null);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
 
			parent.addContentView(overlayLayout, lp);
		} else {
			// In the default mode the overlay replaces the activity's whole content.
			parent.setContentView(R.layout.ztv_sdk_overlay);
		}

		// The view lookups run only after the layout is attached, because findViewById searches
		// the activity's current window.
		logoView = (ImageView) parent.findViewById(R.id.ztv_np_logo);
		loadingView = (ProgressBar) parent.findViewById(R.id.ztv_np_loading);

		timeText = (TextView) parent.findViewById(R.id.ztv_timeText);
		timeTextShadow = (TextView) parent.findViewById(R.id.ztv_timeTextShadow);
		rendererNameView = (TextView) parent.findViewById(R.id.ztv_now_playing_renderer);
		volumeIndicator = (CheckBox) parent.findViewById(R.id.ztv_volumeIndicator);
		volumeLayout = (LinearLayout) parent.findViewById(R.id.ztv_volumeLayout);
		seekBar = (SeekBar) parent.findViewById(R.id.ztv_seekBar);
		volumeBar = (SeekBar) parent.findViewById(R.id.ztv_volumeBar);

		previousButton = (Button) parent.findViewById(R.id.ztv_previousButton);
		pauseButton = (Button) parent.findViewById(R.id.ztv_pauseButton);
		playButton = (Button) parent.findViewById(R.id.ztv_playButton);
		stopButton = (Button) parent.findViewById(R.id.ztv_stopButton);
		nextButton = (Button) parent.findViewById(R.id.ztv_nextButton);
		autoPlayToggle = (AutoplayButton) parent.findViewById(R.id.ztv_loop_button);

		seekBar.setOnSeekBarChangeListener(new SeekListener());

		// The volume range here is 0 to 100, and the current value is set before the listener is
		// attached.
		volumeBar.setMax(100);
		volumeBar.setProgress(AppSideMain.getInstance().playback.getCurrentVolume());
		volumeBar.setOnSeekBarChangeListener(new OnVolumeChangeListener());

		// The box is checked when sound is on, the inverse of the mute flag; MuteChangeListener
		// and onMuteUpdate apply the same inversion.
		volumeIndicator.setChecked(! AppSideMain.getInstance().playback.getCurrentMute());
		volumeIndicator.setOnCheckedChangeListener(new MuteChangeListener());

		// These calls pull the current state into the fresh views; the duration and capability
		// updates use flags from the last item change, which start out false.
		setListeners();
		updateRendererName(false);
		updateDescription();
		updateDuration();
		updateControlsVisibility();
		showLoadingDependingOnState();
	}

	private void setListeners() {
		previousButton.setOnClickListener(new NoFastClick.ViewOnClickListener() {@Override public void doOnClick(View v) { previousAction(v);}});
		pauseButton.setOnClickListener(new NoFastClick.ViewOnClickListener() {@Override public void doOnClick(View v) { pauseAction(v);}});
		playButton.setOnClickListener(new NoFastClick.ViewOnClickListener() {@Override public void doOnClick(View v) { playAction(v);}});
		stopButton.setOnClickListener(new NoFastClick.ViewOnClickListener() {@Override public void doOnClick(View v) { stopAction(v);}});
		nextButton.setOnClickListener(new NoFastClick.ViewOnClickListener() {@Override public void doOnClick(View v) { nextAction(v);}});
		autoPlayToggle.setOnClickListener(new LoopOnClickListener());
	}

	
	/**
	 * Example: with a playlist of 3, previous and next are enabled and visible, and with
	 * initAutoPlayState the loop button enables every state; with 1 item, both arrows become
	 * invisible but keep their space, and the loop button offers only off or loop-one. A missing
	 * list or view throws NullPointerException, which is ignored so the lifecycle calls still
	 * finish.
	 */
	private void setPlaylistLengthDependentThings(boolean initAutoPlayState) {
		try {
			int len = AppSideMain.getInstance().playback.getCurrentList().size();
			boolean multiple = len > 1;
			previousButton.setEnabled(multiple);
			nextButton.setEnabled(multiple);

			previousButton.setVisibility(multiple ? View.VISIBLE : View.INVISIBLE);
			nextButton.setVisibility(multiple ? View.VISIBLE : View.INVISIBLE);

			if (initAutoPlayState) {
				autoPlayToggle.setPlaylistLength(len);
				sendLoopStateUpdate();
			} else {
				autoPlayToggle.setState(AppSideMain.getInstance().playback.getCurrentloopMode());
			}
		} catch (NullPointerException e) {
			/* ignore */
		}
	}


	private void showLoading(boolean show) {
		logoView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}


	private void showLoadingDependingOnState() {
		Playback p = AppSideMain.getInstance().playback;
		TransportState currentState = p.getTransportState();
		TransportState previousState = p.getPreviousTransportState();

		// A null state returns early, so nothing changes before the first transport report.
		if (currentState == null) {
			return;
		}

		switch (currentState) {
			// PLAYING falls through, so a playing state also runs the paused-state steps below.
			case PLAYING:
				showLoading(false);
				enableControls(true);
				// falls through
			case PAUSED_PLAYBACK:
				// Coming out of TRANSITIONING into a pause keeps the spinner; every other paused
				// case hides it.
				if (previousState != TransportState.TRANSITIONING) {
					showLoading(false);
				}
				enableControls(true); break;
			case STOPPED:
				try {
					// The spinner stays for images and after TRANSITIONING; a null list or item
					// leaves the display as it is.
					MediaItem currentItem = p.getCurrentList().get(p.getCurrentPosition());
					if (currentItem.getMediaType() != CalviNixMediaItem.MediaType.IMAGE && previousState != TransportState.TRANSITIONING) {
						showLoading(false);
					}
				} catch (NullPointerException e) {
					// ignore
				}
				break;
			case TRANSITIONING:
				// The spinner is shown, but the controls stay usable.
				showLoading(true);
				enableControls(true);
				break;
			default: // do nothing
		}
	}
	


	private void updateRendererName(boolean quitIfNull) {
		String rendererName = AppSideMain.getInstance().getSelectedRendererName();
		// quitIfNull is true only for the renderer-change event, so losing the selected renderer
		// hides or closes the overlay; during layout a null name is simply set as the text.
		if (quitIfNull && rendererName == null) {
			hide();
		} else {
			rendererNameView.setText(rendererName);
		}
	}


	// No description is shown, only the controls
	private void updateDescription() {
	}
	
	
	private void checkShowPositionSupport() {
		MediaItem mi = AppSideMain.getInstance().playback.getCurrentItem();
		try {
			// With no selected renderer, or any NullPointerException from the check, position
			// display is treated as unsupported.
			showPositionSupported = AppSideMain.getInstance().getSelectedRenderer().hasCapability(mi, RendererShortInfo.Capability.SHOW_POSITION);
		} catch (NullPointerException e) {
			showPositionSupported = false;
		}
	}

	
	private void checkDurationSensibility() {
		try {
			// Example: a 245-second item sets the seek bar max to 245 and allows seeking; a
			// duration of 0, or 324000 and above, still sets the max and the text but marks the
			// duration as unusable.
			int max = AppSideMain.getInstance().playback.getCurrentItem().getDuration();
			itemDurationMakesSense = max > 0 && max < DEFINITION_OF_ABSURD_DURATION;
			seekBar.setMax(max);
			durationString = MiscUtils.seconds2DurationString2(max);

		} catch (NullPointerException e) {
			itemDurationMakesSense = false;
			durationString = ZERO_POSITION;
		}
	}
	
	
	private void updateDuration() {
		if (showPositionSupported) {
			// The position is read from playback rather than from the seek bar, so the text keeps
			// updating when the duration is unusable; the text and its shadow always get the same
			// string.
			int progress = AppSideMain.getInstance().playback.getCurrentTime();
			String timeString = MiscUtils.seconds2DurationString2(progress);
			
			if (itemDurationMakesSense) {
				timeString += " / " + durationString;
			}
			
			timeTextShadow.setText(timeString);
			timeText.setText(timeString);
		}
	}


	private void updateControlsVisibility() {
		MediaItem mi = AppSideMain.getInstance().playback.getCurrentItem();
		
		for (RendererShortInfo.Capability capability : RendererShortInfo.Capability.values()) {
			updateVisibilityForCapability(capability, mi);
		}
		
		// Runs after the capability loop, so a live stream always ends with the seek bar hidden
		// and disabled, whatever SEEK and SHOW_POSITION set.
		if (mi != null && mi.getMediaType() == CalviNixMediaItem.MediaType.VIDEOSTREAM) {
			// if we are a live video, turn off seekbar 
			seekBar.setEnabled(false);
			seekBar.setVisibility(View.INVISIBLE);
		}
		
	}


	private void updateVisibilityForCapability(RendererShortInfo.Capability capability, MediaItem mi) {
		try { // mi used in try for NPEs
			boolean supported;
			if (capability == RendererShortInfo.Capability.SHOW_POSITION) {
				// SHOW_POSITION uses the cached flag instead of asking the renderer again.
				supported = showPositionSupported;
			} else {
				supported = AppSideMain.getInstance().getSelectedRenderer().hasCapability(mi, capability);
			}

			// each case falls through to the ones below it
			switch (capability) {
				case MUTE:
					volumeIndicator.setVisibility(supported ? View.VISIBLE : View.INVISIBLE);
				case SEEK: 
					seekBar.setEnabled(supported && itemDurationMakesSense);
				case SHOW_POSITION:
					timeText.setVisibility(supported ? View.VISIBLE : View.INVISIBLE);
					timeTextShadow.setVisibility(supported ? View.VISIBLE : View.INVISIBLE);
					seekBar.setVisibility(supported ? View.VISIBLE : View.INVISIBLE);
				case VOLUME:
					volumeLayout.setVisibility(supported ? View.VISIBLE : View.INVISIBLE);
					break;
				default:
					break;
			}
		} catch (NullPointerException e) {
		}
	}
	
	
	public void hide() { 
		// In customNP mode the overlay stays on screen with its controls disabled; otherwise the
		// host activity is finished.
		if (AppSideMain.getInstance().customNP) {
			enableControls(false);
		} else {
			parent.finish();
		}
	}


	private void enableControls(boolean enabled) {
		// This changes every interactive view at once but hides nothing; a later capability update
		// can enable the seek bar again.
		seekBar.setEnabled(enabled);
		volumeBar.setEnabled(enabled);
		volumeIndicator.setEnabled(enabled);
		previousButton.setEnabled(enabled);
		pauseButton.setEnabled(enabled);
		playButton.setEnabled(enabled);
		stopButton.setEnabled(enabled);
		nextButton.setEnabled(enabled);
		autoPlayToggle.setEnabled(enabled);
	}


	private class LoopOnClickListener extends NoFastClick.ViewOnClickListener {
		@Override
		public void doOnClick(View view) {
			sendLoopStateUpdate();
		}
	}


	private class SeekListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * The seek is sent only when the user releases the bar, using its value in seconds as set
		 * by checkDurationSensibility.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			AppSideMain.getInstance().playback.seek(seekBar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs on every change, including the ones made by onTimeElapsedUpdate, so the time
			// text follows the bar.
			updateDuration();
		}
	}	
	
	
	private class OnVolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Only the final position of a drag is sent as the new volume.
			int progress = seekBar.getProgress();
			AppSideMain.getInstance().playback.setVolume(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
	}

	
	private class MuteChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			AppSideMain.getInstance().playback.setMute(!isChecked);
		}
	}

	
	private class RendererListener extends CalviNixListener {

		@Override
		public void onVolumeUpdate(int newVolume) {
			// Reads the volume from playback rather than using newVolume.
			volumeBar.setProgress(AppSideMain.getInstance().playback.getCurrentVolume());
		}

		@Override
		public void onTimeElapsedUpdate(int newTime) {
			int progress = AppSideMain.getInstance().playback.getCurrentTime();
			
			// With a usable duration the seek bar moves and its listener refreshes the text;
			// otherwise the text is refreshed here directly.
			if (itemDurationMakesSense) {
				seekBar.setProgress(progress);
			} else {
				updateDuration();
			}
		}

		@Override
		public void onPlaylistUpdate() {
			setPlaylistLengthDependentThings(true);
		}
		
		@Override
		public void onCurrentItemUpdate() {
			// Order matters: the two checks set the flags that updateDuration and
			// updateControlsVisibility read next.
			checkShowPositionSupport();
			checkDurationSensibility();
			updateDescription();
			updateDuration();
			updateControlsVisibility();
		}

		@Override
		public void onLoopModeUpdate(PlaybackController.AutoplayState state) {
			autoPlayToggle.setStateAndShowToast(state);
		}

		@Override
		public void onTransportStateUpdate() {
			showLoadingDependingOnState();
		}

		public void onSelectedRendererUpdate() {
			updateRendererName(true);
		}

		public void onAirPlayPasswordRequested() {
			// In customNP mode parent is npActivity, so that activity is the one finished.
			parent.finish();
		}

		@Override
		public void onMuteUpdate(boolean isMute) {
			volumeIndicator.setChecked(! AppSideMain.getInstance().playback.getCurrentMute());
		}

	}



}
