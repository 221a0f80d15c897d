/*
 * Carries a search query and the source it was chosen for; both values are set only in the
 * constructor and are read through the getters.
 */
package com.calvinix.mediaplayer.utils;

/**
 * Event notification for item selected for search
 */
public class SearchEvent {
    private String query = null;
    private String selectedSource;

    public SearchEvent(final String query, final String selectedSource) {
        this.query = query;
        this.selectedSource = selectedSource;
    }

    public String getQuery() {
        return query;
    }

    public String getSelectedSource() {
        return selectedSource;
    }
}
