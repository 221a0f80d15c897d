/*
 * A single no-argument callback asking the implementer to refresh its items.
 */
package com.calvinix.mediaplayer.interfaces;

public interface RefreshItems {

    void refreshItems();

}
