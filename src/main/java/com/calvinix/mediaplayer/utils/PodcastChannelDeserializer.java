/*
 * A Gson deserializer that fills a PodcastChannel from the podcastchannel member of a JSON object,
 * which may hold one object or an array of them. The Gson context turns each element into a
 * PodcastChannels entry, so a single object adds one entry and an array adds one per element. When
 * the member is missing, null or a primitive, the returned channel's list stays empty.
 */
package com.calvinix.mediaplayer.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calvinix.mediaplayer.model.PodcastChannel;
import com.calvinix.mediaplayer.model.PodcastChannels;

import java.lang.reflect.Type;
import java.util.List;

public class PodcastChannelDeserializer implements JsonDeserializer<PodcastChannel> {

	@Override
	public PodcastChannel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  throws JsonParseException {
		
		PodcastChannel podcastChannel = new PodcastChannel();
		
		JsonObject jobject = json.getAsJsonObject();
		
		
		if(jobject!=null){
			
			JsonElement users = json.getAsJsonObject().get("podcastchannel");
		    
		    // A single channel comes as an object, several as an array
		    if (users != null && !users.isJsonNull() && !users.isJsonPrimitive()) {
		        if (users.isJsonObject()) {
		        	podcastChannel.podcastchannel.add((PodcastChannels)context.deserialize(users,PodcastChannels.class));
		        } 
		        else if (users.isJsonArray()) {
		            // The TypeToken subclass captures List of PodcastChannels with its element
		            // type, which erasure would otherwise drop.
		            Type listOfUserType = new TypeToken<List<PodcastChannels>>(){}.getType();
		            List<PodcastChannels> rr=context.deserialize(users,listOfUserType);
		            podcastChannel.podcastchannel.addAll(rr);
		        }
		    }
			
			
		}
		
		return podcastChannel;
	}

}
