/*
 * A MediaItem fixed to the IMAGE media type, built from a uri and a source.
 */
package com.calvinix.mediaplayer.model;

import com.dortelix.sdk.CalviNixMediaItem;

public class ImageItem extends MediaItem {
	public ImageItem(String uri, Source source) {
		super(uri,CalviNixMediaItem.MediaType.IMAGE,source);
	}
}
