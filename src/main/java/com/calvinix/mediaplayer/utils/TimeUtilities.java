/*
 * Converts playback times between milliseconds, whole seconds, progress percentages and clock
 * strings for display.
 */
package com.calvinix.mediaplayer.utils;

public class TimeUtilities {
	
	public TimeUtilities() {
	}
	
	/**
	 * @param milliseconds milliseconds of the playing file
	 * @return It returns time in mm:ss format, prefixed with hours when there are any
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		String finalTimerString = "";
		String secondsString = "";
		String minutesString = "";
 
		// For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as '1:02:05'.
		// 65,000 ms gives '01:05' with no hour part, and hours are never zero-padded.
		int hours = (int) (milliseconds/(1000*60*60));
		int minutes = (int)(milliseconds%(1000*60*60))/(1000*60);
		int seconds = (int) ((milliseconds%(1000*60*60))%(1000*60)/1000);
		
		// Hours
		if(hours > 0)
			finalTimerString = hours+":";
		 
	    minutesString = String.format("%02d", minutes);
 
	    secondsString = String.format("%02d", seconds);
 
		// return timer string
		finalTimerString = finalTimerString + minutesString + ":" + secondsString;
		return finalTimerString;
	}

	public int getProgressPercentage(long currentDuration, long totalDuration) {
		Double percentage = (double) 0;
		// Both durations are cut to whole seconds first, so 30,500 ms of 120,000 ms gives 30 /
		// 120, which is 25 percent; intValue then truncates any fraction.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;

		return percentage.intValue();
	}

	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration;
		// Works in whole seconds: progress 25 of 125,000 ms gives 125 s, then 31.25, which is
		// truncated to 31 and returned as 31,000 ms.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);
		
		// return current duration in milliseconds
		return currentDuration * 1000;
	}
	
	public static String seconds2DurationString(int seconds){
		String secondsString;
		String minutesString;
		
		// Hours are discarded, so 3,725 seconds shows as '02:05'.
		seconds=seconds%3600;
		minutesString = String.format("%02d", seconds/60);
		 
	    secondsString = String.format("%02d", seconds%60);
	    
	    return minutesString + ":" + secondsString;
	}
	
	public static String seconds2DurationString2(int seconds){
		String secondsString;
		String minutesString;
		String hoursString;
		
		// 3,725 seconds gives '01:02:05', with all three parts padded to two digits.
		int hours = seconds/3600;
		hoursString = String.format("%02d", hours);
		seconds=seconds%3600;
		
		minutesString = String.format("%02d", seconds/60);
		 
	    secondsString = String.format("%02d", seconds%60);
	    
	    return hoursString + ":" + minutesString + ":" + secondsString;
	}

	/**
	 * Drops a leading '00' hour part, so '00:02:05' becomes '02:05' and '01:02:05' stays as it is.
	 * Input that cannot be split this way, such as null or '00:05', comes back unchanged.
	 */
	public static String trimhours(String strData)
	{
		try
		{
			String [] str = strData.split(":");
			if (str[0].equals("00"))
			{
				strData = str[1] + ":" + str[2];
			}
		}
		catch (Exception e)
		{}
		return strData;
	}
}
