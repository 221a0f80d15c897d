package com.dortelix.sdk.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.dortelix.sdk.AppSideMain;
import com.dortelix.sdk.logging.MicrologUtils;

public class LoggerWrap
{

	/**
	 * Gets a logger from microlog4android for the given class, configuring
	 * logging first if no appender is set up yet.
	 */
	public static Logger getLogger(Class<?> clazz)
	{
		if(clazz==null)
			throw new IllegalArgumentException("The clazz must not be null.");

		if(LoggerFactory.getLogger().getNumberOfAppenders() < 1)
		{
			configureLogger();
		}
		final String name = clazz.getName();
		return LoggerFactory.getLogger( name );
	}

	private static synchronized void configureLogger()
	{
		if(LoggerFactory.getLogger().getNumberOfAppenders() < 1)
		{
			MicrologUtils.configureLogger(AppSideMain.isMainThread);
		}
	}

}
