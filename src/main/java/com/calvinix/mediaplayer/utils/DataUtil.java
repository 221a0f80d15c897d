/*
 * Builds the alphabetical index labels: "#+=", then "0-9", then "a" through "z", 28 entries in
 * that order.
 */
package com.calvinix.mediaplayer.utils;

import java.util.ArrayList;

public class DataUtil {
	public static ArrayList<String> getAllIndexedData(){
		ArrayList<String> resultList=new ArrayList<String>();
		resultList.add("#+=");
		resultList.add("0-9");
		for (char c : "abcdefghijklmnopqrstuvwxyz".toCharArray()) {
			resultList.add(c+"");	
		}
		return resultList;
	}
}
