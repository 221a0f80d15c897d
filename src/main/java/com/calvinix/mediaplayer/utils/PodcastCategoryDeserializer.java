/*
 * A Gson deserializer that reads the podcastcategory member of a JSON object into a
 * PodcastCategoryList, accepting either one object or an array of them. Each element is handed
 * back to the Gson context to become a PodcastCategory, so the list gets one entry for an object
 * and one per element for an array. A missing, null or primitive member leaves the list empty.
 */
package com.calvinix.mediaplayer.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calvinix.mediaplayer.model.PodcastCategory;
import com.calvinix.mediaplayer.model.PodcastCategoryList;

import java.lang.reflect.Type;
import java.util.List;

public class PodcastCategoryDeserializer implements JsonDeserializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  throws JsonParseException {
		
		PodcastCategoryList podcastCategory = new PodcastCategoryList();
		
		JsonObject jobject = json.getAsJsonObject();
		
		
		if(jobject!=null){
			
			JsonElement users = json.getAsJsonObject().get("podcastcategory");
		    
		    // A single category comes as an object, several as an array
		    if (users != null && !users.isJsonNull() && !users.isJsonPrimitive()) {
		        if (users.isJsonObject()) {
		        	podcastCategory.podcastcategory.add((PodcastCategory)context.deserialize(users,PodcastCategory.class));
		        } 
		        else if (users.isJsonArray()) {
		            // The anonymous TypeToken subclass keeps the generic element type at run time,
		            // which a plain List class literal would lose.
		            Type listOfUserType = new TypeToken<List<PodcastCategory>>(){}.getType();
		            List<PodcastCategory> rr=context.deserialize(users,listOfUserType);
		            podcastCategory.podcastcategory.addAll(rr);
		        }
		    }
			
			
		}
		
		return podcastCategory;
	}

}
