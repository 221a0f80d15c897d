/*
 * Result of a video search: the item count and paging tokens as strings, plus a list of ValidItem
 * entries that each hold one video's metadata as strings.
 */
package com.calvinix.mediaplayer.model;

import java.util.List;

public class VideoSearchResult {

	public String itemsFound;
	public String nextPageToken;
	public String prevPageToken;
	public List<ValidItem> validItems;
	
	public class ValidItem {
		public String id;
		public String title;
		public String description;
		public String image;
		public String duration;
		public String height;
		public String width;
		public String date;
		public String URL;
		public String source;
	}
	
	
	
}
