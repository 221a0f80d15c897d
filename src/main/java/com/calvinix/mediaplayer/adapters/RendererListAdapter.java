/*
 * Lists renderer devices by friendly name and marks the one chosen through setSelectedDevice.
 * Devices are matched by uuid, so another instance of the same device still shows as selected.
 */
package com.calvinix.mediaplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinix.mediaplayer.MediaPlayerApplication;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.ZTVDevice;

import java.util.ArrayList;

public class RendererListAdapter extends ArrayAdapter<ZTVDevice> {
	private Context context;
	private ZTVDevice selectedDevice;
	LayoutInflater inflater;

	public RendererListAdapter(Context context, int resourceId,
			ArrayList<ZTVDevice> objects) {
		// The resourceId argument is not passed on; the rows that getView builds come from
		// renderer_list_item instead of this built-in layout.
		super(context, android.R.layout.simple_list_item_single_choice, objects);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		if (null != convertView) {
			rowView = convertView;
		} else {
			rowView = inflater.inflate(R.layout.renderer_list_item, null);
		}

		TextView name = (TextView) rowView
				.findViewById(R.id.renderer_list_item_name);
		ImageView checkMarkView = (ImageView) rowView
				.findViewById(R.id.renderer_list_item_checkbox);

		ZTVDevice device = getItem(position);
		name.setText(device.friendlyName);
		// The selected row gets a selected check mark and the title colour; every other row is
		// reset, which matters because rows are recycled.
		if (null != selectedDevice && selectedDevice.uuid.equals(device.uuid)) {
			checkMarkView.setSelected(true);
			name.setTextColor(context.getResources().getColor(
					R.color.textAppColorTitle));

		} else {
			checkMarkView.setSelected(false);
			name.setTextColor(context.getResources().getColor(
					R.color.textDarkTitle));
		}
		return rowView;
	}

	/**
	 * Also stores the choice in the application's deviceManager. It does not redraw, so the check
	 * mark moves only after the caller calls notifyDataSetChanged.
	 */
	public void setSelectedDevice(ZTVDevice device) {
		this.selectedDevice = device;
		if (null != context)
			((MediaPlayerApplication) context.getApplicationContext()).deviceManager.selectedDevice = device;
	}

	public ZTVDevice getSelectedDevice() {
		return selectedDevice;
	}
}
