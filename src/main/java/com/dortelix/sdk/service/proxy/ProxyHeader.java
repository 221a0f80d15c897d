package com.dortelix.sdk.service.proxy;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProxyHeader {

	/**
	 * Declaration order sets each header's table row and its position in the output, so reordering
	 * changes both.
	 */
	private enum Header {
		HOST("Host"),
		RANGE("Range"),
		USERAGENT("User-Agent"),
		CACHECONTROL("Cache-Control"),
		ACCEPT("Accept"),
		ACC_ENC("Accept-Encoding"),
		CONN("Connection"),
		GETCF("GetContentFeatures.DLNA.ORG"),
		PROT_INFO("DLNA-ProtocolInfo"),
		CF("ContentFeatures.DLNA.ORG"), 
		TRANSFERMODE("TransferMode.DLNA.ORG"),
		MODDATE("Last-Modified"),
		CTYPE("Content-Type"),
		DATE("Date"),
		EXP("Expires"),
		ACC_RANGES("Accept-Ranges"),
		CLENGTH("Content-Length"),
		SERVER("Server"),
		MIMEVERSION("mime-version"),
		CRANGE("Content-range");
		
		private String name;
		
		Header(String name) {
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	};
	
	private String http;
	private String httpCodeNo;
	private String httpCodeText;
	private String contentName;
	private String [][] headerFields;
	private int ROWS;
	private boolean getRequest;
	/**
	 * True writes a GET or HEAD request line; false writes a status line from http, httpCodeNo and
	 * httpCodeText.
	 */
	private boolean requestHeader;
	private ArrayList<String> pragma;

	public static final String USER_AGENT = "CalviNix";
	
	public static final String SERVER = USER_AGENT + " Server/0.92v9";

	
	/**
	 * Starts as a GET request with every value null, so toString prints null in the request line
	 * until setContentName and setHttp are called.
	 */
	public ProxyHeader() {
		headerFields = new String[ROWS = Header.values().length][2];
		int i = 0;
		for(Header h : Header.values())
			headerFields[i++][0] = h.toString();
		pragma = new ArrayList<String>();
		requestHeader = true;
		getRequest = true;
        
	}

	/**
	 * Parsing never clears requestHeader, so a caller parsing a response must call
	 * setRequestHeader(false) itself.
	 */
	public ProxyHeader(String httpHeader) {
		headerFields = new String[ROWS = Header.values().length][2];
		int i = 0;
		for(Header h : Header.values())
			headerFields[i++][0] = h.toString();
		pragma = new ArrayList<String>();
		requestHeader = true;
		getRequest = true;
		parseHeader(httpHeader);
	}
	
	/**
	 * Serializes as the status line HTTP/1.1 404 Not Found, followed by User-Agent, Connection,
	 * Content-Type and Server in enum order.
	 */
	public static ProxyHeader generateNotFound() {
		ProxyHeader header404 = new ProxyHeader();
		
		header404.setRequestHeader(false);
		header404.setHttp("HTTP/1.1");
		header404.setHttpCodeNo("404");
		header404.setHttpCodeText("Not Found");
		header404.setContentType("text/html");
		header404.setConnectionType("close");
		header404.setUserAgent(ProxyHeader.USER_AGENT);
		header404.setServer(ProxyHeader.SERVER+"p");
		
		return header404;
	}

	public void parseHeader(String httpHeader) {
		// For GET /a.mp4 HTTP/1.1 the groups give method GET, content name /a.mp4 and http
		// HTTP/1.1.
		String contentNamePatternString = "(GET |HEAD )(.+)(HTTP.+)";
		String httpPatternString = "(HTTP.+ )([0-9]{3})( .+)";
		String pragmaPatternString = "(^Pragma: )(.+$)";
		Pattern pattern = Pattern.compile(contentNamePatternString,
				Pattern.CASE_INSENSITIVE);

		// GET | HEAD
		Matcher matcher = pattern.matcher(httpHeader);
		// If no GET or HEAD line is found, contentName, getRequest and http keep their previous
		// values.
		if (matcher.find()) {
			setContentName(matcher.group(2).trim());
			getRequest = matcher.group(1).trim().equalsIgnoreCase("GET");
			http = matcher.group(3).trim();
		}

		// HTTP
		matcher = Pattern.compile(httpPatternString, Pattern.CASE_INSENSITIVE)
				.matcher(httpHeader);
		// For HTTP/1.1 200 OK this yields HTTP/1.1, 200 and OK; when both patterns match, this
		// http value replaces the one from the request line.
		if (matcher.find()) {
			http = matcher.group(1).trim();
			httpCodeNo = matcher.group(2).trim();
			httpCodeText = matcher.group(3).trim();
		}

		// Pragma
		matcher = Pattern.compile(pragmaPatternString,
				Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(httpHeader);
		while (matcher.find()) {
			pragma.add(matcher.group(2).trim());
		}

		for (int i = 0; i < ROWS; ++i) {
			// The colon right after the name keeps Accept from matching Accept-Encoding or
			// Accept-Ranges. Only the first matching line is used, and a header absent from the
			// text keeps its earlier value.
			String patternString = "(^" + headerFields[i][0] + ":)(.+$)";
			matcher = Pattern.compile(patternString,Pattern.MULTILINE | Pattern.CASE_INSENSITIVE)
					.matcher(httpHeader);
			if (matcher.find())
				headerFields[i][1] = matcher.group(2).trim();
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");

		if (requestHeader) {
			if (getRequest)
				sb.append("GET");
			else
				sb.append("HEAD");
			sb.append(" " + contentName + " " + http + "\r\n");
		} else
			sb.append(http + " " + httpCodeNo + " " + httpCodeText + "\r\n");

		// Rows print in enum order and null values are skipped, so unset headers never appear.
		for (int i = 0; i < ROWS; i++) {
			String name = headerFields[i][0];
			String value = headerFields[i][1];
			if (value != null)
				sb.append(name + ": " + value + "\r\n");
		}

		for (String prg : pragma)
			sb.append("Pragma: " + prg + "\r\n");

		// The empty line ends the header block.
		sb.append("\r\n");

		return sb.toString();
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getContentName() {
		return contentName;
	}

	public void setHost(String host) {
		headerFields[Header.HOST.ordinal()][1] = host;
	}

	public String getHost() {
		return headerFields[Header.HOST.ordinal()][1];
	}

	public boolean isRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(boolean requestHeader) {
		this.requestHeader = requestHeader;
	}

	public void setGetRequest(boolean getRequest) {
		this.getRequest = getRequest;
	}

	public boolean isGetRequest() {
		return getRequest;
	}

	public String getContentType() {
		return headerFields[Header.CTYPE.ordinal()][1];
	}

	public void setContentType(String contentType) {
		headerFields[Header.CTYPE.ordinal()][1] = contentType;
	}

	public String getConnectionType() {
		return headerFields[Header.CONN.ordinal()][1];
	}

	public void setConnectionType(String connectionType) {
		headerFields[Header.CONN.ordinal()][1] = connectionType;
	}

	public String getContentLength() {
		return headerFields[Header.CLENGTH.ordinal()][1];
	}

	public void setContentLength(String contentLength) {
		headerFields[Header.CLENGTH.ordinal()][1] = contentLength;
	}

	public String getContentRange() {
		return headerFields[Header.CRANGE.ordinal()][1];
	}

	public void setContentRange(String contentRange) {
		headerFields[Header.CRANGE.ordinal()][1] = contentRange;
	}

	/**
	 * 
	 * @return no more than one content-features header
	 */
	public String getDlnaContentFeatures() {
		return headerFields[Header.CF.ordinal()][1];
	}

	public void setDlnaContentFeatures(String dlnaContentFeatures) {
		headerFields[Header.CF.ordinal()][1] = dlnaContentFeatures;
	}

	public String getDlnaTransferMode() {
		return headerFields[Header.TRANSFERMODE.ordinal()][1];
	}

	public void setDlnaTransferMode(String dlnaTransferMode) {
		headerFields[Header.TRANSFERMODE.ordinal()][1] = dlnaTransferMode;
	}

	public String getDlnaGetContentFeatures() {
		return headerFields[Header.GETCF.ordinal()][1];
	}

	public String getHttp() {
		return http;
	}

	public void setHttp(String http) {
		this.http = http;
	}

	public String getHttpCodeNo() {
		return httpCodeNo;
	}

	public void setHttpCodeNo(String httpCodeNo) {
		this.httpCodeNo = httpCodeNo;
	}

	public String getHttpCodeText() {
		return httpCodeText;
	}

	public void setHttpCodeText(String httpCodeText) {
		this.httpCodeText = httpCodeText;
	}

	public String getRange() {
		return headerFields[Header.RANGE.ordinal()][1];
	}

	public void setUserAgent(String userAgent) {
		// Index 2 is the USERAGENT row in the current enum order, so it must track any change to
		// that order.
		headerFields[2][1] = userAgent;
	}

	public String getUserAgent() {
		return headerFields[Header.USERAGENT.ordinal()][1];
	}

	public void setServer(String server) {
		headerFields[Header.SERVER.ordinal()][1] = server;
	}

	public String getServer() {
		return headerFields[Header.SERVER.ordinal()][1];
	}

	public byte [] getBytes() {
		// Uses the platform default charset.
		return toString().getBytes();
	}

	public void setAcceptRanges(String acceptRanges) {
		headerFields[Header.ACC_RANGES.ordinal()][1] = acceptRanges;
	}

	public String getAcceptRanges() {
		return headerFields[Header.ACC_RANGES.ordinal()][1];
	}
}
