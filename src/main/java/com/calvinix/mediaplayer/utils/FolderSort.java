package com.calvinix.mediaplayer.utils;

import android.text.TextUtils;

import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.RadioItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The Class FolderSort.
 */
public class FolderSort 
{
	/**
	 * Instantiates a new folder sort.
	 */
	public FolderSort() {
	}
	/**
	 * Gets the sorted list.
	 *
	 * @param folderList the folder list
	 * @return the sorted list
	 */
	public static ArrayList<MediaFolder> getSortedList(ArrayList<MediaFolder> folderList)
	{
		// Sorts the given list in place and returns that same list.
		Collections.sort(folderList, new BookComparator());
		return folderList;
		
	}
	/**
	 * Gets the sorted radio list.
	 *
	 * @param folderList the folder list
	 * @return the sorted radio list
	 */
	public static ArrayList<RadioItem> getSortedRadioList(ArrayList<RadioItem> folderList)
	{
		Collections.sort(folderList, new RadioItemComparator());
		return folderList;
		
	}
	static class BookComparator implements Comparator<MediaFolder> {

	     public int compare(MediaFolder p1, MediaFolder p2){
	    	 // Ignores case by upper-casing both titles. A null title throws NullPointerException
	    	 // here.
	    	 String name1=p1.getTitle().toUpperCase();
	    	 String name2=p2.getTitle().toUpperCase();
	         return name1.compareTo(name2);
	     }
	}

	/**
	 * The Class RadioItemComparator.
	 */
	static class RadioItemComparator implements Comparator<RadioItem> 
	{

		 /* (non-Javadoc)
 		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
 		 */
 		public int compare(RadioItem p1, RadioItem p2){
	    	 String name1=p1.getTitle();
	    	 String name2=p2.getTitle();
	    	 
	    	 // Null titles count as empty, so they sort before every named item.
	    	 if(name1 == null)
	    		 name1 = "";
		    
		     if(name2 == null)
		    	 name2 = "";
			     
			     
	    	 return name1.compareToIgnoreCase(name2);
	     }
	}

	/**
	 * The Class DateComparator.
	 */
	static class DateComparator implements Comparator<MediaFolder>
	{
		
		/** Format of the folder dates. */
		SimpleDateFormat f =  new SimpleDateFormat("dd-MM-yyyy");
		
		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(MediaFolder obj1, MediaFolder obj2)
		{
			try 
			{
				// Dates are either "Today" or dd-MM-yyyy. Two empty dates, or two "Today" entries, are
				// equal; otherwise a "Today" entry on the left, or an empty date on the right, makes the
				// left item greater.
				if((TextUtils.isEmpty(obj1.getDate()) && TextUtils.isEmpty(obj2.getDate()))
						|| (obj1.getDate().contains("Today") && obj2.getDate().contains("Today")))
				{
					return 0;
				}
				else if(obj1.getDate().contains("Today") || TextUtils.isEmpty(obj2.getDate()))
				{
					return 1;
				}
				else if(obj2.getDate().contains("Today") || TextUtils.isEmpty(obj1.getDate()))
				{
					return -1;
				}
				else if(obj1.getDate().contains("Today") && obj2.getDate().contains("Today"))
				{
					return 0;
				}
				else
				{
					return f.parse(obj1.getDate()).compareTo(f.parse(obj2.getDate()));
				}
				
			} 
			catch (ParseException e) 
			{
				// An unparseable date stops the whole sort with IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * Gets the sorted against date.
	 *
	 * @param folderList the folder list
	 * @return the sorted against date
	 */
	public static ArrayList<MediaFolder> getSortedAgainstDate(
			ArrayList<MediaFolder> folderList) {
		// Reversed so that the newest entries come first, with "Today" entries ahead of dated
		// ones.
		Collections.sort(folderList, Collections.reverseOrder(new DateComparator()));
		return folderList;
	}
}
