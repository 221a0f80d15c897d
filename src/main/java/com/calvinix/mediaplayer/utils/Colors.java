/*
 * Color helper that rebuilds a color int with a new alpha.
 */
package com.calvinix.mediaplayer.utils;

import android.graphics.Color;

public class Colors {

    protected Colors() {
    }

    /**
     * With 0.5, the alpha is (int)127.5 = 127, and the original alpha is dropped.
     */
    public static int colorWithAlpha(int color, float alpha) {
        return Color.argb((int) (255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }


}
