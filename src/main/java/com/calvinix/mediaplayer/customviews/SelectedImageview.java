/*
 * An ImageView that tells one optional listener when its selected state changes. setSelected does
 * nothing when the requested state equals the current one, so repeated calls with the same value
 * neither change the view nor fire the listener.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class SelectedImageview extends ImageView {

    private SelectedListener listener;

    public SelectedImageview(Context context) {
        super(context);
    }

    public SelectedImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelectedImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectedListener(SelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected != isSelected()) {
            // The state is applied before the listener runs, so isSelected() inside onSelected
            // already returns the new value.
            super.setSelected(selected);
            if (listener != null)
                listener.onSelected(this, selected);
        }
    }

    public interface SelectedListener {
        void onSelected(View view, boolean selected);
    }
}
