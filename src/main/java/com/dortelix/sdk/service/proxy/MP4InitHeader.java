/*
 * Builds a fixed 200 OK response header for MP4 video by parsing a canned header block through
 * ProxyHeader and marking it as a response.
 */
package com.dortelix.sdk.service.proxy;

import com.dortelix.sdk.utils.RendererUtils;

public class MP4InitHeader extends ProxyHeader {
	private static final String initHeader = 
			"HTTP/1.1 200 OK\r\n" +
			"Content-Type: video/mp4\r\n" +
			"Accept-Ranges: bytes\r\n" +
			"ETag: \"00000000\"\r\n" +
			"Last-Modified: Tue, 25 Sep 2012 21:49:10 GMT\r\n" +
			"Content-Length: 77777\r\n" +
			"Date: Mon, 19 Nov 2012 15:36:41 GMT\r\n" +
			"Server: Apache/2.0.61 (Unix)\r\n";

	public MP4InitHeader() {
		super(initHeader);
		setRequestHeader(false);

		// When the workaround flag is set, the DLNA content-features header is cleared instead of
		// derived from the Content-Type.
		if (!RendererUtils.hasWorkaroundEnabled("NoDLNACFInHeader"))
			setDlnaContentFeatures(RendererUtils.getContentFeatures(getContentType()));
		else
			setDlnaContentFeatures(null);

	}
}
