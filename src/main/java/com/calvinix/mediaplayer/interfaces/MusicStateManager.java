/*
 * Process-wide holder of the current PlayerStates value, which starts at STOPPED and pushes each
 * change to registered listeners. The single instance is created lazily inside the synchronized
 * get. setState stores the state and then calls every listener synchronously, in registration
 * order, even when the value did not change.
 */
package com.calvinix.mediaplayer.interfaces;

import java.util.ArrayList;
import java.util.List;

public class MusicStateManager {

    private static final String TAG = MusicStateManager.class.getSimpleName();

    private static MusicStateManager instance;
    private PlayerStates state = PlayerStates.STOPPED;

    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    private MusicStateManager() {
        super();
    }

    public static synchronized MusicStateManager get() {
        if (instance == null) {
            instance = new MusicStateManager();
        }

        return instance;
    }

    public PlayerStates getState() {
        return state;
    }

    public void setState(PlayerStates state) {
        this.state = state;

        // Adding or removing a listener from inside onStateChanged alters the list during this
        // loop and throws ConcurrentModificationException.
        for (final ChangeListener l : listeners) {
            l.onStateChanged(state);
        }
    }

    public void addChangeListener(final ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(final ChangeListener listener) {
        listeners.remove(listener);
    }

    public interface ChangeListener {

        void onStateChanged(PlayerStates state);

    }
}
