/*
 * Plain data holder for a file listing result: paging fields (count, next, last_page, total), a
 * list of Items that each wrap a File, and nested metadata, preview, stream and worker status
 * objects. It has no logic and all fields are public, so whoever fills it decides every value.
 */
package com.quadelix.proximus.model;

import java.util.List;

public class FileItemResponse {
	public int count;
	public String next;
	public boolean last_page;
	public List<Item> items;
	public int total;
	/** The HTTP status, set by HttpUtil. */
	public int statusCode;


	/**
	 * Item and the other nested classes are non-static inner classes, so each instance needs an
	 * enclosing FileItemResponse to be created.
	 */
	public class Item {

		public Object rank;
		public File file;
		public int index;
		public String key;

	}

	public class File {

		public String key;
		public String name;
		public int versions;
		public int version_id;
		public String full_name;
		public ExternalMetadata external_metadata;
		public List<Stream> streams;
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
		public UserMetadata user_metadata;
		public String server_created_date;
		public Metadata metadata;
		public String download_url;
		public String mime_type;
		public String visibility;
		public boolean access_blocked;
		public boolean shared;
		public String object_type;
		/**
		 * size is an int, so values above Integer.MAX_VALUE cannot be held.
		 */
		public int size;

	}

	/**
	 * Has no fields, so any content meant for it is not kept.
	 */
	public class ExternalMetadata {

	}

	public class Metadata {

		public double video_fps;
		public double duration;
		public int audio_bitrate;
		public int audio_frequency;
		public String dimension;
		public String audio_codec;
		public String video_codec;
		public int audio_channels;
		public String video_date_taken;
		public boolean drm;

	}

	public class UserMetadata {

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

}
