/*
 * Callback contract that delivers an Actions.ActionEvent to its handler.
 */
package com.calvinix.mediaplayer.listeners;

import com.calvinix.mediaplayer.utils.Actions;

public interface OnActions {
    void onAction(Actions.ActionEvent event);
}
