/*
 * Draws a list of playback devices, one row per HuaweiDevice, showing its friendly name in a font
 * loaded from assets next to a check image. A row shows as selected only when setSelectedDevice
 * has been given a device whose non-null name equals the row device's name and the application
 * reports DeviceMode.EXTERNAL. Every other row gets an unselected check image and a title color
 * passed through Colors.colorWithAlpha with 60.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.remote.liveroom.DeviceInfo;
import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.DeviceMode;
import com.calvinix.mediaplayer.model.HuaweiDevice;
import com.calvinix.mediaplayer.utils.Colors;

import java.util.ArrayList;

public class HuaweiDeviceListAdapter extends
		ArrayAdapter<HuaweiDevice> {

	// Store the context
	private Context context;

	// Used to inflate layouts from XML
	LayoutInflater inflater;
	// Used to store the selected device
	private HuaweiDevice selectedDevice;

	private Typeface typeface;

	public HuaweiDeviceListAdapter(Context context, int layoutResourceId,
			ArrayList<HuaweiDevice> objects) {
		// The superclass is given the platform single-choice layout and the device list, but
		// getView inflates its own row layout instead.
		super(context, android.R.layout.simple_list_item_single_choice, objects);
		this.context = context;
		// Get the layout inflater
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The typeface is loaded once here, not once per row, and its asset path comes from a
		// string resource.
		typeface = Typeface.createFromAsset(context.getAssets(),
				context.getResources().getString(R.string.font_renderer_list_item));

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.renderer_list_item, null);
		}

		TextView itemTitle = (TextView) convertView
				.findViewById(R.id.renderer_list_item_name);
		ImageView itemCheckImage = (ImageView) convertView
				.findViewById(R.id.renderer_list_item_checkbox);

		HuaweiDevice device = getItem(position);
		// Concatenating with an empty string makes a null friendly name display as the text null.
		itemTitle.setText(device.getFriendlyName() + "");
		itemTitle.setTypeface(typeface);

		MediaPlayerApplication application = (MediaPlayerApplication) context
				.getApplicationContext();

		// Names are compared rather than instances, so a different device object with the same
		// name still counts as selected.
		if (selectedDevice != null
				&& selectedDevice.getName() != null
				&& selectedDevice.getName().equals(device.getName())
				&& application != null
				&& application.getDeviceMode() != null
				&& application.getDeviceMode() == DeviceMode.EXTERNAL) {
			itemCheckImage.setSelected(true);
			itemTitle.setTextColor(context.getResources().getColor(
					R.color.textAppColorTitle));
		} else {
			itemCheckImage.setSelected(false);
			itemTitle.setTextColor(Colors.colorWithAlpha(context.getResources()
					.getColor(R.color.textAppColorTitle), 60));
		}
		return convertView;
	}

	public void setSelectedDevice(HuaweiDevice selectedDevice) {
		this.selectedDevice = selectedDevice;
	}

	/**
	 * The selected device is returned as its DeviceInfo supertype.
	 */
	public DeviceInfo getSelectedDevice() {
		return selectedDevice;
	}

}
