package com.dortelix.sdk.utils;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Drops clicks that come within MIN_INTERVAL ms of the previous accepted click, across all the
 * SDK's buttons, dialogs and lists, so a double tap cannot start an action twice. Clicks arrive on
 * the main thread.
 */
public class NoFastClick {

    private static final long MIN_INTERVAL = 600;

    private static long nextAllowed = 0;

    /**
     * @return true if the click may go ahead; it must then be paired with postClick()
     */
    public static synchronized boolean preClick() {
        long now = SystemClock.elapsedRealtime();
        if (now < nextAllowed)
            return false;
        nextAllowed = now + MIN_INTERVAL;
        return true;
    }

    /**
     * Starts the quiet interval again once the click's work is done.
     */
    public static synchronized void postClick() {
        nextAllowed = SystemClock.elapsedRealtime() + MIN_INTERVAL;
    }

    public static abstract class ViewOnClickListener implements View.OnClickListener {
        public abstract void doOnClick(View v);

        @Override
        public final void onClick(View v) {
            if (!preClick())
                return;
            try {
                doOnClick(v);
            } finally {
                postClick();
            }
        }
    }

    public static abstract class ViewOnLongClickListener implements View.OnLongClickListener {
        public abstract boolean doOnLongClick(View v);

        /**
         * A dropped long click still counts as handled, so no plain click follows it.
         */
        @Override
        public final boolean onLongClick(View v) {
            if (!preClick())
                return true;
            try {
                return doOnLongClick(v);
            } finally {
                postClick();
            }
        }
    }

    public static abstract class DialogInterfaceOnClickListener implements DialogInterface.OnClickListener {
        public abstract void doOnClick(DialogInterface dialog, int which);

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            if (!preClick())
                return;
            try {
                doOnClick(dialog, which);
            } finally {
                postClick();
            }
        }
    }

    public static abstract class AdapterViewOnItemClickListener implements AdapterView.OnItemClickListener {
        public abstract void doOnItemClick(AdapterView<?> parent, View view, int position, long id);

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!preClick())
                return;
            try {
                doOnItemClick(parent, view, position, id);
            } finally {
                postClick();
            }
        }
    }
}
