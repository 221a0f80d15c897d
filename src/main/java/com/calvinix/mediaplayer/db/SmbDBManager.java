/*
 * Stores SMB login data in the SmbServers table of the database it is given, and reads it back. A
 * saved domain can be turned into an NtlmPasswordAuthentication from the first row that matches
 * it, or listed with the others as MediaFolder entries of Source.SMB. Every method works on the
 * one SQLiteDatabase passed to the constructor.
 */
package com.calvinix.mediaplayer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvinix.mediaplayer.model.MediaFolder;
import com.calvinix.mediaplayer.model.Source;

import java.util.ArrayList;

import jcifs.smb.NtlmPasswordAuthentication;

public class SmbDBManager {
	SQLiteDatabase db;

	public SmbDBManager(SQLiteDatabase dataBase) {
		db = dataBase;
	}

	private SQLiteDatabase getDataBase() {
		return db;
	}

	/**
	 * Returns the new row id, or -1 from insert on failure. No check is made for an existing row
	 * with the same domain.
	 */
	public long addSmbServer(String domain, String username, String pwd) {
		ContentValues cv = new ContentValues();
		cv.put("domain", domain);
		cv.put("user_name", username);
		cv.put("password", pwd);
		return getDataBase().insert("SmbServers", null, cv);
	}

	/**
	 * Returns null when no row has this domain. With several matches, only the first row returned
	 * is used.
	 */
	public NtlmPasswordAuthentication getAuthentication(String domain) {
		NtlmPasswordAuthentication authentication = null;
		Cursor cursor = getDataBase().query(true, "SmbServers",
				new String[] { "user_name",
						"password" },
				"domain=?", new String[] { String.valueOf(domain) }, null, null, null,
				null);
		if (cursor != null && cursor.moveToFirst()) {
			String mUserName = cursor.getString(cursor
					.getColumnIndex("user_name"));
			String mPassword = cursor.getString(cursor
					.getColumnIndex("password"));
			authentication = new NtlmPasswordAuthentication(domain, mUserName,
					mPassword);
		}
		if (cursor != null) {
			cursor.close();
		}
		return authentication;
	}

	/**
	 * The distinct query lists each stored domain once, even if it was saved more than once.
	 */
	public ArrayList<MediaFolder> getSmbServers() {
		ArrayList<MediaFolder> mediaFolders = new ArrayList<MediaFolder>();
		Cursor cursor = getDataBase().query(true, "SmbServers",
				new String[] { "domain" }, null, null, null,
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String mDomani = cursor.getString(cursor
						.getColumnIndex("domain"));
				mediaFolders.add(createMediaFolder(mDomani));

			}
			cursor.close();
		}
		return mediaFolders;
	}

	/**
	 * The domain is passed as both of the first two constructor arguments.
	 */
	private MediaFolder createMediaFolder(String mDomain) {
		return new MediaFolder(mDomain, mDomain, Source.SMB);
	}

}
