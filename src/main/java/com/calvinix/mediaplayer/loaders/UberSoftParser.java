/*
 * Turns JSON responses from radio station web services into RadioItem and RadioGenre objects. The
 * station-list methods read the first element of the top-level "result" array and walk its
 * "stations" array, while parse and parseUrl walk "result" directly and parseBelgiumStations reads
 * a "radioStation" array. Where a callsign is read, entries whose callsign equals
 * "##Unable-to-Display##" are dropped. Every method catches all exceptions and prints them, so
 * malformed input yields whatever was built before the failure instead of an exception.
 */
package com.calvinix.mediaplayer.loaders;

import com.calvinix.mediaplayer.model.RadioGenre;
import com.calvinix.mediaplayer.model.RadioItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UberSoftParser {

	/**
	 * Builds one RadioItem per "result" entry and uses the callsign as its title. A missing
	 * station_id, genre, artist or callsign makes getLong or getString throw, which ends the loop
	 * and returns the stations added so far; e.g. if entry 3 of 5 lacks "artist", only the
	 * accepted entries among 0 to 2 come back.
	 */
	public ArrayList<RadioItem> parse(String jsonStr)
	{
		ArrayList<RadioItem> stations = new ArrayList<RadioItem>();
		
		try{
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray =  jsonObject.getJSONArray("result");
			
			for(int i=0;i<jsonArray.length();i++)
			{
				JSONObject stationJson = jsonArray.getJSONObject(i);
			
				RadioItem radioItem = new RadioItem("");
				radioItem.id = stationJson.getLong("station_id");
				radioItem.setGenre(stationJson.getString("genre"));
				radioItem.artist = stationJson.getString("artist");
				radioItem.callSign = stationJson.getString("callsign");
				// Rejected entries are still fully read above, so they must carry every field or
				// the whole parse stops.
				if(radioItem.callSign!=null && !radioItem.callSign.equals("##Unable-to-Display##"))
				{
					radioItem.setTitle( radioItem.callSign);
					stations.add(radioItem);
				}
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		return stations;		
	}
	
	/**
	 * Copies url, encoding and websiteurl from each "result" entry onto currentItem and returns
	 * that same object. With several entries the last one wins; with none, currentItem comes back
	 * unchanged.
	 */
	public RadioItem parseUrl(RadioItem currentItem,String jsonStr)
	{
				
		try{
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray =  jsonObject.getJSONArray("result");
			
			for(int i=0;i<jsonArray.length();i++)
			{
				JSONObject stationJson = jsonArray.getJSONObject(i);
				currentItem.setURI(stationJson.getString("url"));
				currentItem.encoding=stationJson.getString("encoding");
				currentItem.websiteUrl=stationJson.getString("websiteurl");
				try{
					// The MIME type is set only for mp3 or aac, matched without regard to case;
					// any other encoding leaves the earlier MIME type in place.
					if(currentItem.encoding.equalsIgnoreCase("mp3"))
						currentItem.setMIMEType("audio/mp3");
					else
					if(currentItem.encoding.equalsIgnoreCase("aac"))
						currentItem.setMIMEType("audio/aac");
				}catch(Exception exp)
				{					
				}
				
					
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		return currentItem;		
	}
	/**
	 * Only the first station of the first result is used, and its station_image becomes both album
	 * art and thumbnail. Empty arrays leave currentItem untouched, and a missing station_image
	 * throws before anything is set, because getString runs before setAlbumArtUri.
	 */
	public RadioItem parseIcon(RadioItem currentItem,String jsonStr)
	{				
		try{
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray =  jsonObject.getJSONArray("result");
			
			
			if(jsonArray.length()>0)
			{
				JSONObject stationJson = jsonArray.getJSONObject(0);
				JSONArray stationsArray = stationJson.getJSONArray("stations");
				if(stationsArray.length()>0)
				{
					currentItem.setAlbumArtUri(stationsArray.getJSONObject(0).getString("station_image") );
					currentItem.setThumbNailUri(stationsArray.getJSONObject(0).getString("station_image"));	
				}
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		return currentItem;		
	}
	
	/**
	 * Collects distinct genre names in first-seen order. Names are trimmed before the comparison,
	 * which is case-sensitive. For example, genres "Rock", "Jazz" and " Rock" yield two RadioGenre
	 * objects, Rock then Jazz.
	 */
	public ArrayList<RadioGenre> parseRadioGenres(String jsonResponse)
	{
		ArrayList<RadioGenre> genresList = new ArrayList<RadioGenre>();
		
		ArrayList<String> genres = new ArrayList<String>();
		
		try{
			JSONObject jsonObject = new JSONObject(jsonResponse);
			JSONArray jsonArray =  jsonObject.getJSONArray("result");
			
			
			if(jsonArray.length()>0)
			{
				JSONObject stationJson = jsonArray.getJSONObject(0);
				JSONArray stationsArray = stationJson.getJSONArray("stations");
				RadioGenre radioGenre = null;
				for(int i=0;i<stationsArray.length();i++)
				{
					String genre = stationsArray.getJSONObject(i).getString("genre").trim();
									
					if(!genres.contains(genre))
					{
						genres.add(genre);
						radioGenre = new RadioGenre(genre);
						genresList.add(radioGenre);
					}
				}
					
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		return genresList;
	
	}
	
/**
 * Groups accepted stations into one RadioGenre per trimmed genre name, plus an "All Stations"
 * entry with id -1 that holds every accepted station.
 */
public ArrayList<RadioGenre> parseRadioStations(String jsonResponse,UberStationFetcher.OnRadioStationFoundListener onRadioStationFoundListener)
{
	ArrayList<RadioGenre> genresList = new ArrayList<RadioGenre>();
	
	ArrayList<String> genres = new ArrayList<String>();
	
	try{
		JSONObject jsonObject = new JSONObject(jsonResponse);
		JSONArray jsonArray =  jsonObject.getJSONArray("result");
		
		
		if(jsonArray.length()>0)
		{
			JSONObject stationJson = jsonArray.getJSONObject(0);
			JSONArray stationsArray = stationJson.getJSONArray("stations");
			RadioGenre allStationsGenre = new RadioGenre("All Stations") ;
			allStationsGenre.id = -1L;
			
			for(int i=0;i<stationsArray.length();i++)
			{
				JSONObject stationJsonObject = stationsArray.getJSONObject(i);
				String genre = stationJsonObject.getString("genre").trim();
				
				RadioItem radioItem = new RadioItem("");
				radioItem.id = stationJsonObject.getLong("station_id");
				// The item keeps the untrimmed genre string, while grouping below uses the trimmed
				// one.
				radioItem.setGenre(stationJsonObject.getString("genre"));
				radioItem.callSign = stationJsonObject.getString("callsign");
				if(radioItem.callSign!=null && !radioItem.callSign.equals("##Unable-to-Display##"))
				{
					radioItem.setTitle( radioItem.callSign);
					// Encoding is required, and a missing one ends the whole parse. Bitrate is
					// optional, because its own try only skips that field.
					radioItem.encoding=stationJsonObject.getString("encoding");
					try{
						radioItem.bitRate=stationJsonObject.getString("bitrate");
					}catch(Exception exp)
					{
						exp.printStackTrace();
					}
					try{
						if(radioItem.encoding.equalsIgnoreCase("mp3"))
							radioItem.setMIMEType("audio/mp3");
						else
						if(radioItem.encoding.equalsIgnoreCase("aac"))
							radioItem.setMIMEType("audio/aac");
					}catch(Exception exp)
					{
						
					}
					
					// genres and genresList are always appended together, so a name's index in
					// genres is the index of its bucket in genresList.
					if(!genres.contains(genre))
					{
						genres.add(genre);
						
						RadioGenre radioGenre = new RadioGenre(genre);
						genresList.add(radioGenre);
						radioGenre.radioStations.add(radioItem);
					}
					else
					{
						int index = genres.indexOf(genre);
						if(index>=0)
						{
							try{									
								genresList.get(index).radioStations.add(radioItem);
							}catch(Exception exp)
							{
								exp.printStackTrace();
							}
						}
					}
					
					//Every station is also listed under "All Stations"
					allStationsGenre.radioStations.add(radioItem);
					
				}
			}
			
			
			
			// All Stations goes first and is added only when at least one station was accepted, so
			// empty input gives an empty list. For example, stations Rock, Jazz, Rock give All
			// Stations (3), Rock (2), Jazz (1).
			if(genres.size()>0)
				genresList.add(0,allStationsGenre);
		}
	}
	catch(Exception exp)
	{
		exp.printStackTrace();
	}
	
	return genresList;

}

/**
 * Returns accepted stations in response order without grouping, and also sets album art from
 * station_image. Bitrate and station_image are each optional, but a missing station_id, genre,
 * callsign or encoding still ends the loop.
 */
public ArrayList<RadioItem> parseRadioStationsFromIP(String jsonResponse,UberStationFetcher.OnRadioStationFoundListener onRadioStationFoundListener)
{
	ArrayList<RadioItem> radioItems = new ArrayList<RadioItem>();
	
	try{
		JSONObject jsonObject = new JSONObject(jsonResponse);
		JSONArray jsonArray =  jsonObject.getJSONArray("result");
		
		
		if(jsonArray.length()>0)
		{
			JSONObject stationJson = jsonArray.getJSONObject(0);
			JSONArray stationsArray = stationJson.getJSONArray("stations");
			
			for(int i=0;i<stationsArray.length();i++)
			{
				JSONObject stationJsonObject = stationsArray.getJSONObject(i);
				stationJsonObject.getString("genre").trim();
				
				RadioItem radioItem = new RadioItem("");
				radioItem.id = stationJsonObject.getLong("station_id");
				radioItem.setGenre(stationJsonObject.getString("genre"));
				radioItem.callSign = stationJsonObject.getString("callsign");
				if(radioItem.callSign!=null && !radioItem.callSign.equals("##Unable-to-Display##"))
				{
					radioItem.setTitle( radioItem.callSign);
					radioItem.encoding=stationJsonObject.getString("encoding");
					try{
						radioItem.bitRate=stationJsonObject.getString("bitrate");
					}catch(Exception exp)
					{
						exp.printStackTrace();
					}

					try{
						radioItem.setAlbumArtUri(stationJsonObject.getString("station_image"));						
					}catch(Exception exp)
					{
						exp.printStackTrace();
					}
					
					try{
						if(radioItem.encoding.equalsIgnoreCase("mp3"))
							radioItem.setMIMEType("audio/mp3");
						else
						if(radioItem.encoding.equalsIgnoreCase("aac"))
							radioItem.setMIMEType("audio/aac");
					}catch(Exception exp)
					{
						
					}
					
					radioItems.add(radioItem);
				}
			}
			
		}
	}
	catch(Exception exp)
	{
		exp.printStackTrace();
	}
	
	return radioItems;

}
	
/**
 * Reads a different response shape, with unique, stationName, imageURL and streamURL fields.
 * Unlike the other list parsers it sets the stream URI directly, and it reads no encoding or MIME
 * type.
 */
public ArrayList<RadioItem> parseBelgiumStations(String jsonStr)
{
	ArrayList<RadioItem> stations = new ArrayList<RadioItem>();
	
	try{
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONArray jsonArray =  jsonObject.getJSONArray("radioStation");
		
		for(int i=0;i<jsonArray.length();i++)
		{
			JSONObject stationJson = jsonArray.getJSONObject(i);
			RadioItem radioItem = new RadioItem("");
			radioItem.id = stationJson.getLong("unique");	
			radioItem.callSign = stationJson.getString("stationName");
			if(radioItem.callSign!=null && !radioItem.callSign.equals("##Unable-to-Display##"))
			{
				radioItem.setTitle( radioItem.callSign);
				radioItem.setAlbumArtUri(stationJson.getString("imageURL"));
				radioItem.setURI(stationJson.getString("streamURL"));
				
				stations.add(radioItem);
			}
		}
	}
	catch(Exception exp)
	{
		exp.printStackTrace();
	}
	
	return stations;		
}
	
}
