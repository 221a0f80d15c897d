package com.dortelix.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelix.R;
import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.exceptions.CalviNixControllerNotInitializedException;
import com.dortelix.sdk.logging.MicrologUtils;
import com.dortelix.sdk.model.RendererShortInfo;
import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.utils.MiscUtils;
import com.dortelix.sdk.utils.NoFastClick;
import com.dortelix.sdk.utils.RendererUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link DeviceChooser} allows the user to decide which renderer to use for playing
 * one or more media files.
 * The corresponding layout provides the ability to perform the following:
 * <ul>
 * <li>Discover all renderers (by an action Refresh button)</li>
 * <li>Launch other activities using the default provider for that action (android.intent.action.VIEW), such as the embedded Android video player or a 3rd-party application</li>
 * <li>Being redirected to the {@link DeviceTest} screens, using <code>More Info</code></li>
 * <li>Check the registration status of devices</li>
 * <li>Play on the device</li>
 * <li>Invoke playback on a Renderer other than the device</li>
 * </ul>
 */
public class DeviceChooser {
	/**
	 * The dialog currently on screen. A refresh replaces it, and hide() cancels it and clears it.
	 */
	static AlertDialog dialog = null;
    private static List<CalviNixMediaItem> playlist = null;
    private static int position = 0;

    /**
	 * Show the {@link DeviceChooser}, triggered by a {@link UIBackend}.
	 * @param context The context where the play command was launched from.
	 * @param playlist The playlist to send to the {@link DeviceChooser}
	 */
	public static void show(Context context, List<CalviNixMediaItem> playlist) {
        show(context, playlist, 0);
	}
	
	public static void show(Context context, List<CalviNixMediaItem> playlist, int position)
	{
        // Stored before the backend is shown because continueLaunching reads them once the backend
        // continues.
        DeviceChooser.playlist = playlist;
        DeviceChooser.position = position;
		UIBackend.showUIBackend(context, UIBackend.UIElementType.DEVICE_CHOOSER);
	}

	/**
	 * Continue launching the {@link DeviceChooser}
	 * @param backend The parent {@link UIBackend}
	 * @param onCancel The on-cancel listener
	 */
	public static void continueLaunching(final UIBackend backend, final DialogInterface.OnCancelListener onCancel) {
		// Fails fast with an exception if the SDK controller has not been set up.
		final AppSideMain ztvc = AppSideMain.getInstance();
		if (ztvc == null)
			throw new CalviNixControllerNotInitializedException();
		final List<RendererShortInfo> renderers = ztvc.getRenderersList();
		/* Split the renderers by whether they support the current item */
		List<RendererShortInfo> supported = new ArrayList<RendererShortInfo>(),
				unsupported = new ArrayList<RendererShortInfo>();
		// Support is judged only for the item at position. Other playlist items are not checked.
		// With no item at position, as for an empty playlist, the chooser closes at once.
		if (position >= playlist.size()) {
			onCancel.onCancel(null);
			return;
		}
		CalviNixMediaItem item = playlist.get(position);
		for (RendererShortInfo renderer : renderers) {
			if (RendererUtils.rendererSupportsMedia(renderer, item))
				supported.add(renderer);
			else
				unsupported.add(renderer);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(backend);
		builder.setOnCancelListener(onCancel);

		/* Initialize elements from the Device Chooser layout */
		View mainLayout = LayoutInflater.from(backend).inflate(
				R.layout.ztv_devicechooser, null, false);

		ListView listView = (ListView) mainLayout.findViewById(R.id.ztv_mainList);
		Button playOn = (Button) mainLayout.findViewById(R.id.ztv_dc_play_on);
		Button moreInfo = (Button) mainLayout.findViewById(R.id.ztv_dc_more_info);
		Button cancel = (Button) mainLayout.findViewById(R.id.ztv_dc_cancel);
        Button refreshButton = (Button) mainLayout.findViewById(R.id.ztv_dc_refresh);


		// The adapter lists supported renderers first, then unsupported ones.
		// DeviceListOnItemClickListener relies on that same order.
		listView.setAdapter(new DeviceListAdapter(backend, supported, unsupported));
		playOn.setText("Play on " + Build.MODEL);

		builder.setView(mainLayout);
		dialog = builder.create();

        refreshButton.setOnClickListener(new NoFastClick.ViewOnClickListener() {
			@Override
			public void doOnClick(View v) {
				// The cancel listener is detached so that closing this dialog does not report a
				// cancel. The rebuilt dialog receives onCancel again.
				dialog.setOnCancelListener(null);
				dialog.dismiss();
				// Rebuilding re-reads the renderer list from AppSideMain and re-splits it for the
				// same item.
				continueLaunching(backend, onCancel);
			}
		});

		playOn.setOnClickListener(new NoFastClick.ViewOnClickListener() {
			@Override
			public void doOnClick(View v) {
				startPlayerActivity(backend, playlist.get(position));
				// Cancelling, not dismissing, fires onCancel once the local player has been
				// launched.
				dialog.cancel();
			}
		});

		moreInfo.setOnClickListener(new NoFastClick.ViewOnClickListener() {
			@Override
			public void doOnClick(View v) {
				// Dismissed rather than cancelled so onCancel does not fire here. It is handed on
				// to DeviceTest instead.
				dialog.dismiss();
				DeviceTest.showScreen1(backend, onCancel, renderers);
			}
		});
		moreInfo.setOnLongClickListener(new NoFastClick.ViewOnLongClickListener() {
			@Override
			public boolean doOnLongClick(View v) {
				MicrologUtils.sendLog("SDK: MoreInfo LongPress", backend, MicrologUtils.Type.ML);
				return true;
			}
		});

		cancel.setOnClickListener(new NoFastClick.ViewOnClickListener() {
			@Override
			public void doOnClick(View v) {
				dialog.cancel();
			}
		});

		listView.setOnItemClickListener(
				new DeviceListOnItemClickListener(backend, dialog, playlist, position, supported));

        // The backend is told about the new dialog, including each one rebuilt by refresh.
        backend.setCurrentDialog(dialog);
		dialog.show();
	}

	/**
	 * Does nothing if no dialog is shown. Clearing the field makes a second call a no-op.
	 */
	public static void hide() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

    private static void startPlayerActivity(Activity parent, CalviNixMediaItem item) {
		String url = item.getURI();

		String mime = MiscUtils.getMimeType(item, false);

        // Streams go through processUrl and are always offered as video/mp4. Other items use their
        // own URI and MIME type.
        if (item.getMediaType() == CalviNixMediaItem.MediaType.VIDEOSTREAM) {
            url = PlaybackController.processUrl(item, true);
            mime = "video/mp4";
        } else {
            url = item.getURI();
            mime = MiscUtils.getMimeType(item, false);
        }

		if (startPlayerActivity(parent, url, mime))
			;
	}

	// Helper function for DeviceChooser.
	private static boolean startPlayerActivity(Activity parent, String url, String mime) {
		boolean started = false;
		// A leading slash marks a local filesystem path rather than a URL.
		boolean localUrl = url.startsWith("/");

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);
			
			Uri uri = Uri.parse(url);
	
			// Local paths are turned into file URIs
			if (localUrl) {
				uri = uri.buildUpon().authority("").scheme("file").build();
			}

			intent.setDataAndType(uri, mime);
			Intent chosenIntent =
				Intent.createChooser(intent, "Choose your Video Player application");
			try {
				// started stays false unless the chooser was launched. Both failure paths show a
				// toast and return false.
				parent.startActivityForResult(chosenIntent, 56633);
				started = true;
			}
			catch (ActivityNotFoundException anfex) {
				Toast.makeText(parent, "No usable video player found.",
						Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception ex) {
			Toast.makeText(parent, "A problem has occurred with playback.",
					Toast.LENGTH_SHORT).show();
		}

		return started;
	}

	private static class DeviceListAdapter extends BaseAdapter {
		private Activity parentActivity;
		private List<RendererShortInfo> supported, unsupported;

		public DeviceListAdapter(Activity parentActivity, List<RendererShortInfo> supported, List<RendererShortInfo> unsupported) {
			this.parentActivity = parentActivity;
			this.supported = supported;
			this.unsupported = unsupported;
		}

		@Override
		public int getCount() {
			return supported.size() + unsupported.size();
		}

		@Override
		public RendererShortInfo getItem(int position) {
			int supportedSize = supported.size();
			// Positions past the supported part index into unsupported. With 2 supported and 3
			// unsupported, position 3 gives unsupported.get(1).
			return (position < supportedSize) ? supported.get(position) : unsupported.get(position - supportedSize);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// Recycled rows are reused as they are. Every field is set below, so no state from a
			// previous row shows through.
			v = ((convertView == null) ?
					View.inflate(parentActivity, R.layout.ztv_devicechooser_listrow, null) : convertView);

			RendererShortInfo renderer = getItem(position);
			TextView tv = (TextView) v.findViewById(R.id.ztv_name);
			tv.setText(renderer.displayName);
			ImageView iv = (ImageView) v.findViewById(R.id.ztv_image);
			// The icon reflects registration, and the text colour reflects whether the renderer
			// supports the item.
			iv.setImageResource(renderer.isRegistered() ?
					android.R.drawable.ic_media_play :
					android.R.drawable.ic_secure);
            tv.setTextColor(position < supported.size() ? Color.BLACK : Color.LTGRAY);

			return v;
		}
	}

	private static class DeviceListOnItemClickListener extends NoFastClick.AdapterViewOnItemClickListener {
		private List<RendererShortInfo> supported;
		private UIBackend parentActivity;
		private Dialog parentDialog;
        private List<CalviNixMediaItem> playlist;
        private int playlistPosition;

		public DeviceListOnItemClickListener(UIBackend parentActivity, Dialog parentDialog,
                                             List<CalviNixMediaItem> playlist, int playlistPosition, List<RendererShortInfo>supported) {
			this.supported = supported;
			this.parentActivity = parentActivity;
			this.parentDialog = parentDialog;
            this.playlist = playlist;
            this.playlistPosition = playlistPosition;
		}

		@Override
		public void doOnItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows at or beyond supported.size() are unsupported renderers. They only show a toast
			// and leave the dialog open.
			if (position >= supported.size())
                Toast.makeText(parentActivity, "Renderer not supported!", Toast.LENGTH_SHORT).show();
			else {
				// Cancelling first fires onCancel before either registration or playback starts.
				parentDialog.cancel();

				RendererShortInfo renderer = supported.get(position);
				// Unregistered renderers are sent to registration instead of playback.
				if (!renderer.isRegistered())
					UIBackend.showReg(parentActivity, renderer.udn, renderer.friendlyName);
				else {
					AppSideMain.getInstance().launchWithOverlay(
							parentActivity, playlist, playlistPosition, renderer.udn, "DeviceChooser");
				}
			}
		}
	};
}
