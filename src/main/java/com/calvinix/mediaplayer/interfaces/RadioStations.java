/*
 * Callbacks for a radio list: report an item count, and add or remove a RadioItem favourite.
 */
package com.calvinix.mediaplayer.interfaces;

import com.calvinix.mediaplayer.model.RadioItem;

public interface RadioStations {
    void updateCount(int count);
    void favIconClick(RadioItem ri);
    void removeFav(RadioItem ri);
}
