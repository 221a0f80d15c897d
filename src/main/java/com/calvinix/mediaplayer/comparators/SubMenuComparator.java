package com.calvinix.mediaplayer.comparators;

import com.calvinix.mediaplayer.model.MenuItem;

import java.util.Comparator;

public class SubMenuComparator implements Comparator<MenuItem> {

    @Override
    public int compare(MenuItem lhs, MenuItem rhs) {
        // Returns -1 when only lhs is SELECTED, 1 when only rhs is SELECTED and 0 otherwise, so
        // selected items sort ahead and all other pairs tie.
        boolean lhsSelected = MenuItem.MenuItemType.SELECTED.equals(lhs.menuItemType);
        boolean rhsSelected = MenuItem.MenuItemType.SELECTED.equals(rhs.menuItemType);
        if (lhsSelected == rhsSelected) {
            return 0;
        }
        return lhsSelected ? -1 : 1;
    }

    @Override
    public boolean equals(Object object) {
        return false;
    }

}
