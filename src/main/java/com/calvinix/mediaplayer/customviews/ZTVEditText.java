/*
 * EditText that loads its font from assets: either the file named by index 0 of the ZTVTextView
 * styleable, or the default font string resource when that attribute is absent. Unlike the button
 * and text view, it leaves its transformation method unchanged. With null attrs, init does
 * nothing, so no font is set.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.calvinix.mediaplayer.R;

public class ZTVEditText extends EditText {

	public ZTVEditText(Context context) {
		super(context);
		setZTVTypeface();
	}

	public ZTVEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ZTVEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Any exception while loading the default font asset is printed, and the current typeface
	 * stays in place.
	 */
	public void setZTVTypeface() {
		try {
			setTypeface(getTypeface(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.ZTVTextView);
			// A null value here means the attribute was not set in XML, so the default font is
			// used.
			String fontName = a.getString(0);
			if (fontName != null) {
				Typeface myTypeface = Typeface.createFromAsset(getContext()
						.getAssets(), fontName);
				setTypeface(myTypeface);
			} else {
				setZTVTypeface();
			}
			a.recycle();
		}
	}

	private Typeface getTypeface(Context context) {
		return Typeface.createFromAsset(context.getAssets(), context
				.getResources().getString(R.string.font_mediaplayer_default));
	}
}
