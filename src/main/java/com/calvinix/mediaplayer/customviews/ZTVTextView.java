/*
 * TextView that loads its font from assets and clears its transformation method, so text is not
 * shown in all caps. The font comes from index 0 of the ZTVTextView styleable attributes, or from
 * the default font string resource when that attribute is missing. The one-argument constructor
 * goes straight to the default font.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvinix.mediaplayer.R;

public class ZTVTextView extends TextView {

	public ZTVTextView(Context context) {
		super(context);
		setZTVTypeface(); 
	}

	public ZTVTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ZTVTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public void setZTVTypeface() {
		try {
			setTypeface(getTypeface(getContext()));
			// Because this call comes after setTypeface, a failure loading the font skips it as
			// well.
			setTransformationMethod(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			// Done before the font is resolved, so it applies whichever branch below is taken.
			setTransformationMethod(null);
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
			// Recycling returns the TypedArray to the system pool; fontName is already copied out,
			// so it stays valid.
			a.recycle();
		}
	}

	private Typeface getTypeface(Context context) {
		return Typeface.createFromAsset(context.getAssets(), context
				.getResources().getString(R.string.font_mediaplayer_default));
	}
}
