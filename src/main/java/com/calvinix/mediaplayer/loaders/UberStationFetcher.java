/*
 * Builds request URLs for a radio station directory service, fetches them with HTTP GET through
 * ServiceHandler, and hands the JSON text to a shared UberSoftParser. A single lazily created
 * instance caches the device's public IP: getMyPublicIp fills it, and the no-argument
 * getAllStationsByIP and getAllGenresByIp reuse it so later calls skip that lookup. Fetch methods
 * catch exceptions and return an empty or partial list, or the item as far as it was updated.
 * Directory URLs are logged with the partner token replaced by ***.
 */
package com.calvinix.mediaplayer.loaders;

import android.util.Log;

import com.calvinix.mediaplayer.model.RadioGenre;
import com.calvinix.mediaplayer.model.RadioItem;
import com.calvinix.mediaplayer.service_handler.ServiceHandler;

import java.util.ArrayList;

public class UberStationFetcher {
	public static final String UBER_STATIONS_KEY="YOUR_PARTNER_TOKEN";
	private static UberStationFetcher instance;
	
	private UberStationFetcher()
	{}
	/**
	 * Creates the instance on the first call and returns the same one afterwards, so every caller
	 * shares the cached ip and listener.
	 */
	public static UberStationFetcher getInstance()
	{
		if(instance==null)
		{
			instance = new UberStationFetcher();
		}
		return instance;
	}
	/**
	 * Empty until a public IP lookup succeeds. Whether this field is empty, not the countryIp
	 * argument, decides if the by-IP methods query by ip or by country.
	 */
	private String ip = "";

	private OnRadioStationFoundListener onRadioStationFoundListener;
	
	private UberSoftParser uberSoftParser = new UberSoftParser();

	/**
	 * Spaces become + for the query string, e.g. "Classic Rock" becomes "Classic+Rock", and a page
	 * of 50 stations is requested. A null genre throws NullPointerException here, outside the try.
	 */
	public ArrayList<RadioItem> getAllStationInGenre(String genre)
	{
		String searchGenre = genre.replaceAll(" ", "+");
		
		String radioUrl = "http://api.dar.fm/playlist.php?q=@genre+"+searchGenre+"&callback=json&partner_token="+UBER_STATIONS_KEY+"&pagesize=50";
		//Sony and Philips builds only request MP3 streams
		if("tv.zappo.mediacenter.chromecast".equals("tv.zappo.mediacenter.sony") || "tv.zappo.mediacenter.chromecast".equals("tv.zappo.mediacenter.philips")
				 )
		radioUrl = "http://api.dar.fm/playlist.php?q=@genre+"+searchGenre+"@encoding+MP3&callback=json&partner_token="+UBER_STATIONS_KEY+"&pagesize=50";

		
		Log.d("","radio url"+radioUrl.replace(UBER_STATIONS_KEY, "***"));
		ArrayList<RadioItem> radioStations = new ArrayList<RadioItem>();
		
		try {
			String jsonString = ServiceHandler.makeGETServiceCall(radioUrl);			
			radioStations = uberSoftParser.parse(jsonString);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return radioStations;		
	}
	
	
	public ArrayList<RadioItem> getBelgiumStations()
	{
		String radioUrl = "http://mediaplayer.example:8042/MediaPlayerServices/services/mediacontent/stationsforgroup?groupid=1";
		Log.d("","radio url"+radioUrl);
		ArrayList<RadioItem> radioStations = new ArrayList<RadioItem>();
		
		try {
			String jsonString = ServiceHandler.makeGETServiceCall(radioUrl);			
			radioStations = uberSoftParser.parseBelgiumStations(jsonString);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return radioStations;		
	}
	
	
	/**
	 * Looks up the stream by the item's id, and parseUrl writes url, encoding, website and MIME
	 * type onto the same object, which is returned.
	 */
	public RadioItem getUrlForStation(RadioItem radioItem)
	{
		String radioUrl = "http://api.dar.fm/uberstationurl.php?station_id="+radioItem.id+"&callback=json&partner_token="+UBER_STATIONS_KEY;		
		
		try {
			String jsonString = ServiceHandler.makeGETServiceCall(radioUrl);			
			uberSoftParser.parseUrl(radioItem,jsonString);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return radioItem;		
	}
	
	/**
	 * Fills album art and thumbnail on the passed item in place from the station's image.
	 */
	public RadioItem getIconForStation(RadioItem radioItem)
	{
		String radioUrl = "http://api.dar.fm/darstations.php?station_id="+radioItem.id+"&callback=json&partner_token="+UBER_STATIONS_KEY;		
		
		try {
			String jsonString = ServiceHandler.makeGETServiceCall(radioUrl);			
			uberSoftParser.parseIcon(radioItem,jsonString);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return radioItem;		
	}
	
	/**
	 * Returns distinct genre names only, through parseRadioGenres, without attaching stations.
	 */
	public ArrayList<RadioGenre> getAllGenresByIp(String countryIp)
	{
		ArrayList<RadioGenre> genres = new ArrayList<RadioGenre>();
				
		String url = "http://api.dar.fm/darstations.php?country=BE&callback=json&partner_token="+UBER_STATIONS_KEY;
		
		
		// When an IP has been cached, countryIp is sent as the ip parameter; otherwise the country
		// query above is kept.
		if(ip !=null && ip.length()>0)
		{
			url = "http://api.dar.fm/darstations.php?ip="+countryIp+"&callback=json&partner_token="+UBER_STATIONS_KEY;
		}
		try {
			
			String jsonString = ServiceHandler.makeGETServiceCall(url);
			
			genres = uberSoftParser.parseRadioGenres(jsonString);			
		} catch (Exception e) {
			e.printStackTrace();
		}				
		return genres;
	}
	
	/**
	 * Uses the same URL choice as getAllGenresByIp but returns genre buckets filled with stations
	 * plus All Stations. The logged time covers both the fetch and the parse.
	 */
	public ArrayList<RadioGenre> getAllGenresStationsByIp(String countryIp)
	{
		ArrayList<RadioGenre> radioGenres = new ArrayList<RadioGenre>();
				
		String url = "http://api.dar.fm/darstations.php?country=BE&callback=json&partner_token="+UBER_STATIONS_KEY;
		
		
		if(ip !=null && ip.length()>0)
		{
			url = "http://api.dar.fm/darstations.php?ip="+countryIp+"&callback=json&partner_token="+UBER_STATIONS_KEY;
		}
		long startTime = System.currentTimeMillis();
		try {
			
			String jsonString = ServiceHandler.makeGETServiceCall(url);
			
			radioGenres = uberSoftParser.parseRadioStations(jsonString,onRadioStationFoundListener);			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		long difference = System.currentTimeMillis() - startTime;
		Log.d("", "time to fetch stations "+ difference);
		Log.d("", "radio url"+url.replace(UBER_STATIONS_KEY, "***"));
		
		return radioGenres;
	}
	
	/**
	 * Uses the same URL choice, but returns a flat station list with album art from
	 * parseRadioStationsFromIP.
	 */
	public ArrayList<RadioItem> getAllStationsByIp(String countryIp)
	{
		ArrayList<RadioItem> radioStations = new ArrayList<RadioItem>();
				
		String url = "http://api.dar.fm/darstations.php?country=BE&callback=json&partner_token="+UBER_STATIONS_KEY;
		
		
		if(ip !=null && ip.length()>0)
		{
			url = "http://api.dar.fm/darstations.php?ip="+countryIp+"&callback=json&partner_token="+UBER_STATIONS_KEY;
		}
		try {
			
			String jsonString = ServiceHandler.makeGETServiceCall(url);
			
			radioStations = uberSoftParser.parseRadioStationsFromIP(jsonString,onRadioStationFoundListener);			
		} catch (Exception e) {
			e.printStackTrace();
		}			
		Log.d("", "radio url"+url.replace(UBER_STATIONS_KEY, "***"));
		return radioStations;
	}
	/**
	 * Looks up the IP on first use. getMyPublicIp also stores it in the field, so the call below
	 * takes the ip branch. If the lookup fails or returns nothing, ip stays empty, the country
	 * query is used, and the next call tries the lookup again.
	 */
	public ArrayList<RadioItem> getAllStationsByIP()
	{
		if(ip ==null || ip.length()==0)
			ip = getMyPublicIp();
		return getAllStationsByIp(ip);
	}
	/**
	 * Returns genres with their stations through getAllGenresStationsByIp, not bare genre names,
	 * and caches the IP the same way as getAllStationsByIP.
	 */
	public ArrayList<RadioGenre> getAllGenresByIp()
	{
		if(ip ==null || ip.length()==0)
			ip = getMyPublicIp();
		
		return getAllGenresStationsByIp(ip);
	}
	
	/**
	 * The local ip shadows the field, which is written only after the request returns. A throwing
	 * request leaves the cached value untouched and returns an empty string, and a null response
	 * stores and returns an empty string.
	 */
	public String getMyPublicIp()
	{
		long startTime = System.currentTimeMillis();
		String ip = "";
		try{
			String url = "http://mediaplayer.example:8042/MediaPlayerServices/services/mediacontent/publicIP";
			String response = ServiceHandler.makeGETServiceCall(url);
			if(response!=null)
				ip = response.trim();
			
			long difference = System.currentTimeMillis() - startTime;
			Log.d("", "time to fetch ip "+ip+" is "+ difference);
			this.ip = ip;
		}catch(Exception exp)
		{
			exp.printStackTrace();
		}
		return ip;
	}
	
	public void setOnRadioStationFoundListener(OnRadioStationFoundListener onRadioStationFoundListener) {
		this.onRadioStationFoundListener = onRadioStationFoundListener;
	}



	/**
	 * Callback type stored through setOnRadioStationFoundListener and passed on to the station
	 * parsers.
	 */
	public interface OnRadioStationFoundListener
	{
		public void onRadioGenreFound(RadioGenre radioGenre);
		public void onRadioStationUpdate(RadioItem radioItem);
		public void onRadioStationListUpdate(ArrayList<RadioItem> stations);
		
	}
	
	
	
}
