package com.quadelix.proximus.config;

/**
 * OAuth parameters of the cloud client, and the base URLs of its servers. The client id and
 * secret are placeholders to be replaced by the ones issued for the app.
 */
public class Constants {

	public static final String client_id = "YOUR_CLIENT_ID";
	public static final String client_secret = "YOUR_CLIENT_SECRET";
	public static final String IdpAdapterId = "belgacom55872idp";
	public static final String operator = "55872";
	public static final String brand = "proximus";
	public static final String scope = "profile";
	public static final String state = "nothing";
	public static final String lang = "en";
	public static final String content_type = "application/x-www-form-urlencoded";

	/*
	 * Base URLs (scheme and host, no trailing slash). Each one can be set by the system property
	 * named beside it, for example to point the client at a server on this machine.
	 */
	/** Authorization page. */
	public static String account_url = setting("proximus.account_url", "https://account.belgacomcloud.be");
	/** Token exchange. */
	public static String token_url = setting("proximus.token_url", "https://account.cloud-provider.example");
	/** File-system token (ticket) service. */
	public static String ticket_url = setting("proximus.ticket_url", "https://ticket.cloud-provider.example");
	/** Content API. */
	public static String api_url = setting("proximus.api_url", "https://api.eu1.younitedapi.com");

	private static String setting(String name, String defaultUrl) {
		String url = System.getProperty(name);
		return url == null || url.length() == 0 ? defaultUrl : url;
	}
}
