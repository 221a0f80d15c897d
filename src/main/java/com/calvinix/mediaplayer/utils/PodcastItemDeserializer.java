/*
 * A Gson deserializer that builds a PodcastItemsList from the podcastitem member of a JSON object,
 * whether that member is one object or an array. Each element is passed back to the Gson context
 * to become a PodCastItem, giving one list entry for an object and one per element for an array. A
 * missing, null or primitive member yields an empty list.
 */
package com.calvinix.mediaplayer.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calvinix.mediaplayer.model.PodCastItem;
import com.calvinix.mediaplayer.model.PodcastItemsList;

import java.lang.reflect.Type;
import java.util.List;

public class PodcastItemDeserializer implements JsonDeserializer<PodcastItemsList> {

	@Override
	public PodcastItemsList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  throws JsonParseException {
		
		PodcastItemsList podcastItem = new PodcastItemsList();
		
		JsonObject jobject = json.getAsJsonObject();
		
		
		if(jobject!=null){
			
			JsonElement users = json.getAsJsonObject().get("podcastitem");
		    
		    // A single item comes as an object, several as an array
		    if (users != null && !users.isJsonNull() && !users.isJsonPrimitive()) {
		        if (users.isJsonObject()) {
		        	podcastItem.podcastitem.add((PodCastItem)context.deserialize(users,PodCastItem.class));
		        } 
		        else if (users.isJsonArray()) {
		            // Subclassing TypeToken keeps the List of PodCastItem element type available
		            // at run time for the context.
		            Type listOfUserType = new TypeToken<List<PodCastItem>>(){}.getType();
		            List<PodCastItem> rr=context.deserialize(users,listOfUserType);
		            podcastItem.podcastitem.addAll(rr);
		        }
		    }
			
			
		}
		
		return podcastItem;
	}

}
