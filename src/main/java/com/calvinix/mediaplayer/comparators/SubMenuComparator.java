package com.calvinix.mediaplayer.comparators;

import com.calvinix.mediaplayer.model.MenuItem;

import java.util.Comparator;

public class SubMenuComparator implements Comparator<MenuItem> {

    @Override
    public int compare(MenuItem lhs, MenuItem rhs) {
        // Returns -1 whenever lhs is SELECTED and 0 otherwise, so selected items sort ahead and
        // all other pairs tie.
        return (lhs.menuItemType.equals(MenuItem.MenuItemType.SELECTED)) ? -1 : 0;
    }

    @Override
    public boolean equals(Object object) {
        return false;
    }

}
