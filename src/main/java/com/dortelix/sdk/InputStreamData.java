/*
 * Wraps a media InputStream with its length and an entity tag built from URI, modification time
 * and length. It also keeps two static values, an available length and an external-source flag.
 * These are shared by every instance, so each new construction overwrites the available length
 * with its own.
 */
package com.dortelix.sdk;

import java.io.InputStream;

public class InputStreamData {
	
	private InputStream inputStream;
	private String eTag;
	private long length;
	private static int avaliable_length = 0;
	private static boolean isReadingFromExternalSource = false;
	
	public InputStreamData(InputStream inputStream, String uri,
			long lastModified, long length) {
		super();
		this.inputStream = inputStream;
		// The tag is the hex form of the String hash of the concatenated parts, so changing any of
		// uri, lastModified or length normally yields a different tag.
		this.eTag = Integer.toHexString((uri + lastModified + length).hashCode());
		this.length = length;
		// The cast keeps only the low 32 bits, so a length of 3,000,000,000 is stored as
		// -1,294,967,296.
		setAvaliable_length((int) length);
	}

	/**
	 * @return the inputStream
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * @return the length
	 */
	public long getLength() {
		return length;
	}

	/**
	 * @return the eTag
	 */
	public String geteTag() {
		return eTag;
	}

	/**
	 * @return the avaliable_length
	 */
	public static int getAvaliable_length() {
		return avaliable_length;
	}

	/**
	 * @param avaliable_length the avaliable_length to set
	 */
	public static void setAvaliable_length(int avaliable_length) {
		InputStreamData.avaliable_length = avaliable_length;
	}

	/**
	 * @return the isReadingFromExternalSource
	 */
	public static boolean getIsReadingFromExternalSource() {
		return isReadingFromExternalSource;
	}

	/**
	 * @param isReadingFromExternalSource the isReadingFromExternalSource to set
	 */
	public static void setIsReadingFromExternalSource(
			boolean isReadingFromExternalSource) {
		InputStreamData.isReadingFromExternalSource = isReadingFromExternalSource;
	}

}
