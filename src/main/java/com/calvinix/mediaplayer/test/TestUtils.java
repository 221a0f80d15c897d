/*
 * Builds fixed sample data for tests with static methods and no shared state. It provides a list
 * of renderers, a playlist of video items, two submenu items and an always-empty video list.
 * getHorizontalGridItems cuts the video list into rows of five, one HorizontalGridItem per row.
 */
package com.calvinix.mediaplayer.test;

import com.calvinix.mediaplayer.model.HorizontalGridItem;
import com.calvinix.mediaplayer.model.MenuItem;
import com.calvinix.mediaplayer.model.VideoItem;
import com.dortelix.sdk.CalviNixMediaItem;
import com.dortelix.sdk.CalviNixRenderer;
import com.dortelix.sdk.model.MediaItem;

import java.util.ArrayList;

public class TestUtils {

	public static String url_test_mp4 = "https://ia600204.us.archive.org/2/items/Pbtestfilemp4videotestmp4/video_test_512kb.mp4";
			
	/**
	 * Returns four renderers with uuids "1", "2", "4" and "-1" in that order, each with the same
	 * display and friendly name.
	 */
	public static ArrayList<CalviNixRenderer> getDummyRenders() {

		ArrayList<CalviNixRenderer> renderers = new ArrayList<CalviNixRenderer>();
		CalviNixRenderer renderer = new CalviNixRenderer();
		renderer.setUuid("1");
		renderer.setDisplayName("Samsung TV");
		renderer.setFriendlyName("Samsung TV");
		renderer.setManufacturer("Samsung Electronics");
		renderers.add(renderer);

		renderer = new CalviNixRenderer();
		renderer.setUuid("2");
		renderer.setDisplayName("Sony Bravia");
		renderer.setFriendlyName("Sony Bravia");
		renderer.setManufacturer("sony make.believe");
		renderers.add(renderer);

		renderer = new CalviNixRenderer();
		renderer.setUuid("4");
		renderer.setDisplayName("Panasonic TV");
		renderer.setFriendlyName("Panasonic TV");
		renderer.setManufacturer("Panasonic Electronics");
		renderers.add(renderer);

		renderer = new CalviNixRenderer(); 
		renderer.setUuid("-1");
		renderer.setDisplayName("Android");
		renderer.setFriendlyName("Android");
		renderer.setManufacturer("Android");
		renderers.add(renderer); 
		
		return renderers;
	}





	/**
	 * Returns four VIDEO items in a fixed order, with durations 225, 28, 37 and 596 as passed to
	 * setDuration.
	 */
	public static ArrayList<MediaItem> getDummyPlaylist(){
		ArrayList<MediaItem> playlists = new ArrayList<MediaItem>();
		MediaItem mi;
		String source = "http://download.wavetlan.com/SVV/Media/HTTP/H264/Other_Media/H264_test5_voice_mp4_480x360.mp4";
		mi = new MediaItem(source, CalviNixMediaItem.MediaType.VIDEO);
		mi.setDuration(225);
		mi.setTitle("Elephant ");
		playlists.add(mi);

		source = "http://203.0.113.10/CalviNix_SDK_Generic_720p.mp4";
		mi = new MediaItem(source, CalviNixMediaItem.MediaType.VIDEO);
		mi.setTitle("zappo test");
		mi.setDuration(28);
		playlists.add(mi);

		source = "http://download.wavetlan.com/SVV/Media/HTTP/MP4/ConvertedFiles/Media-Convert/Unsupported/test7.mp4";
		mi = new MediaItem(source, CalviNixMediaItem.MediaType.VIDEO);
		mi.setDuration(37);
		mi.setTitle("Blackberry");
		playlists.add(mi);

		source = "http://203.0.113.10/BigBuckBunny-720p.mp4";
		mi = new MediaItem(source, CalviNixMediaItem.MediaType.VIDEO);
		mi.setDuration(596);
		mi.setTitle("BigBuck bunny");
		playlists.add(mi);



		return playlists;

	}


	/**
	 * Both items are SELECTED; the field is set again to the same value the constructor gets.
	 */
	public static ArrayList<MenuItem> getDummySubMenuItems(){
		ArrayList<MenuItem> subMenuItems = new ArrayList<MenuItem>();

		MenuItem menuItem = new MenuItem("Food", "http://upload.wikimedia.org/wikipedia/commons/thumb/6/6d/Good_Food_Display_-_NCI_Visuals_Online.jpg/260px-Good_Food_Display_-_NCI_Visuals_Online.jpg", MenuItem.MenuItemType.SELECTED);
		menuItem.menuItemType = MenuItem.MenuItemType.SELECTED;
		subMenuItems.add(menuItem);
		menuItem = new MenuItem("Sports", "http://upload.wikimedia.org/wikipedia/commons/thumb/3/3c/Polo_players.jpg/250px-Polo_players.jpg", MenuItem.MenuItemType.SELECTED);
		menuItem.menuItemType = MenuItem.MenuItemType.SELECTED;
		subMenuItems.add(menuItem);

		return subMenuItems;
	}


	/**
	 * Each call returns a new empty list, so anything built from it is empty too.
	 */
	public static ArrayList<VideoItem> getDummyVideoItems(){
		return new ArrayList<VideoItem>();

	}

	public static ArrayList<HorizontalGridItem> getHorizontalGridItems(){
		ArrayList<HorizontalGridItem> horizontalGridItems = new ArrayList<HorizontalGridItem>();
		int total_no_of_items, no_of_adapterview_count;

		total_no_of_items = getDummyVideoItems().size();
		// The row count is the item count divided by five, rounded up: 12 items give 2 full rows
		// plus 1 for the remainder of 2, so 3.
		no_of_adapterview_count = total_no_of_items / 5;
		if(total_no_of_items % 5 > 0) no_of_adapterview_count++;

		for(int i=0;i<no_of_adapterview_count;i++){
			HorizontalGridItem horizontalGridItem = new HorizontalGridItem();
			ArrayList<VideoItem> videoItems = new ArrayList<>();
			for(int j=0;j<5;j++){
				// The last row stops when get goes past the end and throws; the catch breaks the
				// loop, so 12 items give rows of 5, 5 and 2.
				try{
					videoItems.add(getDummyVideoItems().get(i*5+j));
				}catch (Exception ex){
					ex.printStackTrace();
					break;
				}
			}
			horizontalGridItem.setVideoItems(videoItems);
			horizontalGridItems.add(horizontalGridItem);
		}


		// With the current empty video list the row count is 0, so this returns an empty list.
		return horizontalGridItems;
	}

}
