/*
 * Callback contract that reports a new ConnectionStatus when the network state changes.
 */
package com.calvinix.mediaplayer.listeners;

import com.calvinix.mediaplayer.model.ConnectionStatus;

public interface NetworkStateListener {
    void onNetworkChange(ConnectionStatus status);
}
