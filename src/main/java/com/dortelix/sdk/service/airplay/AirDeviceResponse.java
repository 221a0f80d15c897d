package com.dortelix.sdk.service.airplay;

import java.util.HashMap;
import java.util.Map;

/**
 * A reply from an AirPlay device: the status line of its header, and the "key: value" lines of a
 * text body (the /scrub reply gives "duration" and "position"). The no-argument form is a success
 * with no body.
 */
public class AirDeviceResponse {

	private int responseCode = 200;
	private String responseMessage = "OK";
	private final Map<String, String> contentParameterMap = new HashMap<String, String>();

	public AirDeviceResponse() {
	}

	/**
	 * @param headerText the header lines, starting with a status line such as "HTTP/1.1 200 OK"
	 * @param body the body text, or null
	 */
	public AirDeviceResponse(String headerText, String body) {
		String[] status = headerText.split("\n", 2)[0].trim().split(" ", 3);
		responseCode = Integer.parseInt(status[1]);
		responseMessage = status.length > 2 ? status[2] : "";
		if (body != null) {
			for (String line : body.split("\n")) {
				int colon = line.indexOf(':');
				if (colon > 0)
					contentParameterMap.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public Map<String, String> getContentParameterMap() {
		return contentParameterMap;
	}
}
