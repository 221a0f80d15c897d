/*
 * Keeps a list of media items together with a second list of their URIs, so membership can be
 * checked, and items removed, by URI string as well as by item. The add, addAll, remove and clear
 * overrides update both lists.
 */
package com.calvinix.mediaplayer.utils;

import com.calvinix.mediaplayer.model.MediaItem;

import java.util.ArrayList;
import java.util.Collection;

public class MultiModeArray extends ArrayList<MediaItem> {
       
        /**
         * Filled in the same order as the items by add and addAll, so a URI's index here matches
         * its item's index as long as items change only through these overrides.
         */
        public ArrayList<String> multimodeUris = new ArrayList<String>();

		@Override
		public boolean add(MediaItem object) {
			multimodeUris.add(object.getURI());
			return super.add(object);
		}

		@Override
		public boolean addAll(Collection<? extends MediaItem> collection) {
			for (MediaItem track : collection){
				multimodeUris.add(track.getURI());
			}
			return super.addAll(collection);
		}

		@Override
		public boolean remove(Object object)
		{
			// A MediaItem is removed only if its URI is already recorded, and a String is taken as
			// a URI; any other type returns false and changes neither list.
			if (object instanceof MediaItem)
			{
				if(isAdded((MediaItem)object))
				{
					multimodeUris.remove(((MediaItem)object).getURI());
					return super.remove(object);
				}
			}
			else if (object instanceof String)
			{
				String uri = (String)object;
				if (multimodeUris.contains(uri))
				{
					int index = multimodeUris.indexOf(uri);
					multimodeUris.remove(index);
					// get(index) runs before super.remove, so it reads the item at the URI's
					// position while the item list still has its old size.
					return super.remove(get(index));
				}	
			}
			return false;
		}

		@Override
		public void clear() {
			multimodeUris.clear();
			super.clear();
		}
		
		public boolean isAdded(MediaItem item)
		{
			return isAdded(item.getURI());
		}
		
		public boolean isAdded(String uri)
		{
			return multimodeUris.contains(uri);
		}
	
    
}
