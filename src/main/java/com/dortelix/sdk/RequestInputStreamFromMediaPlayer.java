/*
 * Holds one process-wide callback that turns a URI into an InputStreamData. It is set and read
 * through static methods, stays null until set, and each call replaces it.
 */
package com.dortelix.sdk;

public class RequestInputStreamFromMediaPlayer {
	
    public interface RequestInputStreamInterface {
        public InputStreamData requestInputStream(String uri);
    }

    private static RequestInputStreamInterface requestInputStreamInterface;
	
    public static void setRequestInputStreamInterface(RequestInputStreamInterface i) {
    	requestInputStreamInterface = i;
    }
    
    public static RequestInputStreamInterface getRequestInputStreamInterface() {
    	return requestInputStreamInterface;
    }

}
