/*
 * Base class for parsed paged feeds. It holds the feed's links and its OpenSearch paging counts,
 * and from them it derives the next link, the post link and page numbers.
 */
package com.calvinix.mediaplayer.picasa.model;

import com.google.api.client.util.Key;

import java.util.List;

public class Feed {
    @Key("link")
    public List<Link> links;

    @Key("openSearch:totalResults")
    public int numEntries;

    @Key("openSearch:startIndex")
    public int entryIndex;

    @Key("openSearch:itemsPerPage")
    public int maxEntriesPerPage;

    /**
     * Extracts the 'next' link from the link list
     */

    public String getNextLink() {
        return Link.find(links, "next");
    }

    public String getPostLink() {
        return Link.find(links, "http://schemas.google.com/g/2005#post");
    }
    /**
     * Divides the entry count by the page size and rounds up. For example, 120 entries at 50 per
     * page gives ceil(2.4) = 3 pages.
     */
    public int numPages() {
        return (int) Math.ceil((double)numEntries / (double)maxEntriesPerPage);
    }

    /**
     * Treats the start index as one-based and returns a zero-based page. For example, index 51 at
     * 50 per page gives ceil(1.02) - 1 = 1.
     */
    public int currentPage() {
        return (int) Math.ceil((double)entryIndex / (double)maxEntriesPerPage) - 1;
    }

}
