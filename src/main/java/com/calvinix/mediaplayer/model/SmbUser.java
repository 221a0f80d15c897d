/*
 * Stores a domain, user name and password given once to the constructor; only the user name and
 * password can be read back.
 */
package com.calvinix.mediaplayer.model;

/**
 * Credentials saved for one SMB server (domain).
 */
public class SmbUser {

	private String domain;
	private String userName;
	private String password;

	public SmbUser(String domain, String userName, String password) {
		this.domain = domain;
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
