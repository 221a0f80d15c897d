/*
 * Keeps a record of known devices, each an ip and port pair, in an SQLite table and reads it back
 * into a static map. init must run first to create the helper and the map. Each insert or read
 * then opens the writable database, does its work and closes it again, so no connection stays open
 * between calls.
 */
package com.dortelix.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortelix.sdk.service.CalviNixService;

import java.util.HashMap;

public class DeviceHistory
{	
	private static class DeviceHistoryOpenHelper extends SQLiteOpenHelper
	{
		DeviceHistoryOpenHelper( Context context )
		{
			// Schema version 3; onUpgrade does nothing, so an existing database keeps its table
			// unchanged.
			super(context, "KnownDevices.sqlite", null, 3);
		}

		@Override
		public void onCreate( SQLiteDatabase db )
		{
			try
			{
				db.execSQL("CREATE TABLE knownDevices (" +
								"ip VARCHAR, " +
								"port VARCHAR, " +
								"PRIMARY KEY (ip, port)" +
							");");
			}
			catch(Exception e)
			{
				LoggerWrap.getLogger(DeviceHistory.clazz).warn("Couldn't create database for known devices.", e);
			}
		}
		
		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
		{
			// do nothing so far
		}
		
	}


	private static DeviceHistoryOpenHelper dbHelper = null;
	private static SQLiteDatabase dbDevices = null;
	private static HashMap<String, String> knownDevices = null;
	
	static final Class<?> clazz = DeviceHistory.class;

	public static void init(CalviNixService ztvService)
	{
		// Creating the helper and map only when either is null lets repeated calls keep the
		// existing helper and the devices already collected.
		if (dbHelper == null || knownDevices == null)
		{
			dbHelper = new DeviceHistoryOpenHelper(ztvService);
			knownDevices = new HashMap<String, String>();
		}
	}
	
	
	public static void insertSQLQuery(String sql) 
	{
		open();
		try
		{
			// The statement runs exactly as given; an SQLException from it is dropped, and close
			// still runs afterwards.
			dbDevices.execSQL(sql );
		} 
		catch(SQLException e) 
		{ }
		close();
	}
	
	private static void open()
	{
		if (dbDevices == null || !dbDevices.isOpen()) 
		{
			dbDevices = dbHelper.getWritableDatabase();
		}
	}
	
	private static void close()
	{
		if (dbDevices != null ) 
		{
			dbHelper.close();
		}
		dbDevices = null;
	}
	
	public static HashMap<String, String> getKnownDevices()
	{
		try 
		{
			open();
			final String sql = "SELECT * FROM knownDevices";
			Cursor queryResult = dbDevices.rawQuery(sql, null);
	
			queryResult.moveToFirst();
			while ( !queryResult.isAfterLast() ) 
			{
				// Column 0 is ip and column 1 is port, following the CREATE TABLE order under
				// SELECT *. Rows are merged into the same map on every call, so an ip stored with
				// two ports keeps the port read last.
				knownDevices.put( queryResult.getString(0), queryResult.getString(1) );
				queryResult.moveToNext();
			}
			queryResult.close();
		}
		catch(Exception e)
		{
			LoggerWrap.getLogger(clazz).warn("Getting list of known devices from database failed");
		}
		finally
		{
			close();
		}
		return knownDevices;
	}

}
