/*
 * Callback contract that receives the new position when the pager page changes.
 */
package com.calvinix.mediaplayer.listeners;

public interface PagerChangeListner {
    public void onPageChange(int position);
}
