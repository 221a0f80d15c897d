/*
 * Shows a device's friendly name and a selector icon as one draggable row. The one- and
 * two-argument constructors chain into the three-argument one. That constructor reads the tablet
 * flag, inflates drag_target into this view and caches the two child views that setItem and the
 * getters use.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.model.ZTVDevice;

public class DragItemView extends RelativeLayout {

	private TextView deviceName;
	private ImageView deviceIcon;
	private boolean isTablet = false;

	public DragItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		isTablet = res.getBoolean(R.bool.isTablet);
		LayoutInflater.from(context).inflate(R.layout.drag_target, this, true);
		setupChildren();
	}

	/**
	 * Inflates drag_item_view with the parent's layout params but does not attach it; the cast
	 * needs that layout's root to be a DragItemView.
	 */
	public static DragItemView inflate(ViewGroup parent) {
		return (DragItemView) LayoutInflater.from(
				parent.getContext()).inflate(R.layout.drag_item_view, parent,
				false);
	}

	public DragItemView(Context c) {
		this(c, null);
	}

	public DragItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void setupChildren() {
		deviceName = (TextView) findViewById(R.id.deviceName);
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
	}

	public void setItem(ZTVDevice ztvDevice) {
		deviceName.setText(ztvDevice.getFriendlyName());
		// The icon depends only on the tablet flag, not on the device.
		deviceIcon.setImageDrawable(getResources().getDrawable(
				isTablet ? R.drawable.drag_device_selector_tab
						: R.drawable.drag_device_selector));
	}

	public void setWidth(int itemWidth) {
		// Edits the current params in place, so the view must already have them, for example after
		// inflate(parent).
		getLayoutParams().width = itemWidth;
	}

	public ImageView getIconImageView() {

		return deviceIcon;
	}

	public TextView getTitleTextView() {

		return deviceName;
	}
}
