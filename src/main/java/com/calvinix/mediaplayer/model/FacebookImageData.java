/*
 * Holds one list of FbData items, empty by default, plus its paging record.
 */
package com.calvinix.mediaplayer.model;

import java.util.ArrayList;

public class FacebookImageData {
	public ArrayList<FbData> data = new ArrayList<FbData>();
	public FbPaging paging;
}
