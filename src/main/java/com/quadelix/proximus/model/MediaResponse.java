/*
 * Plain data holder for a media listing: paging through next and prev links plus next_anchor and
 * prev_anchor, a FolderInfo describing the folder itself, and a flat list of Items. Unlike
 * FileItemResponse, each Item carries the file fields directly instead of wrapping a File object.
 */
package com.quadelix.proximus.model;

import java.util.List;

public class MediaResponse {
	public int count;
	public List<Item> items;
	public int total;
	public FolderInfo folder_info;
	public String next;
	public String prev;
	public boolean last_page;
	public String next_anchor;
	public String prev_anchor;
	/** The HTTP status, set by HttpUtil. */
	public int statusCode;
	
	
	/**
	 * Has the same field names as FileItemResponse.File, but its metadata types are this class's
	 * own nested classes, so those objects cannot be shared between the two responses.
	 */
	public class Item {

		public Metadata metadata;
		public List<Preview> previews;
		public WorkerStatuses worker_statuses;
		public String object_category;
		public String sha256;
		public String timeline_date;
		public String appearance;
		public boolean sharing_blocked;
		public String client_created_date;
		public String server_modified_date;
		public String character_set;
		public String client_modified_date;
		public UserMetadata2 user_metadata;
		public String server_created_date;
		public List<Stream> streams;
		public String key;
		public String name;
		public int versions;
		public int version_id;
		public String full_name;
		public ExternalMetadata external_metadata;
		public String download_url;
		public String mime_type;
		public String visibility;
		public boolean access_blocked;
		public boolean shared;
		public String object_type;
		public int size;

	}

	public class ExternalMetadata {

	}

	public class Metadata {

		public double video_fps;
		public double duration;
		public int audio_bitrate;
		public int audio_frequency;
		/**
		 * video_bitrate exists only in this Metadata, not in FileItemResponse.Metadata.
		 */
		public int video_bitrate;
		public String dimension;
		public String audio_codec;
		public String video_codec;
		public int audio_channels;
		public String video_date_taken;
		public boolean drm;

	}

	/**
	 * Item's user metadata type; FolderInfo uses UserMetadata instead, and both are empty.
	 */
	public class UserMetadata2 {

	}

	public class WorkerStatuses {

		public String metadata_status;
		public String thumbnail_status;
		public String file_type_status;
		public String transcoding_video_status;
		public String av_status;
		public String transcoding_audio_status;
		public String av_result;

	}

	/**
	 * Has Item's descriptive fields but no metadata, previews, streams, sha256, mime_type, size or
	 * download_url.
	 */
	public class FolderInfo {

		public String object_category;
		public String timeline_date;
		public String appearance;
		public boolean sharing_blocked;
		public String client_created_date;
		public String server_modified_date;
		public UserMetadata user_metadata;
		public String client_modified_date;
		public String server_created_date;
		public String key;
		public String name;
		public int versions;
		public int version_id;
		public String full_name;
		public String visibility;
		public boolean access_blocked;
		public boolean shared;
		public String object_type;

	}

	public class UserMetadata {

	}

}
