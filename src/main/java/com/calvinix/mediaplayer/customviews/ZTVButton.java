/*
 * Button that loads its font from assets and clears its transformation method, which removes any
 * all-caps styling. The XML font attribute, read at index 0 of the ZTVTextView styleable, takes
 * priority over the default font named in the string resources. The single-argument constructor
 * always uses the default font; with null attrs, init does nothing.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.calvinix.mediaplayer.R;

public class ZTVButton extends Button {

	public ZTVButton(Context context) {
		super(context);
		setZTVTypeface();
	}

	public ZTVButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ZTVButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Any exception from loading the asset is caught and printed, so the button keeps its previous
	 * typeface.
	 */
	public void setZTVTypeface() {
		try {
			setTransformationMethod(null);
			setTypeface(getTypeface(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {

			setTransformationMethod(null);
		
			// After a.recycle() the TypedArray goes back to the pool and must not be read again.
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.ZTVTextView);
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

	/**
	 * Each call builds a new Typeface from the asset; nothing is cached.
	 */
	private Typeface getTypeface(Context context) {
		return Typeface.createFromAsset(context.getAssets(), context
				.getResources().getString(R.string.font_mediaplayer_default));
	}
}
