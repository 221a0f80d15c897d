package com.quadelix.proximus.config;

/**
 * Why a request to the cloud failed.
 */
public enum Reason {
	/** The access code is missing or the server no longer accepts it: sign in again. */
	ACCESS_CODE_REVOKED,
	/** The OAuth token is missing or expired: get a new one with the access code. */
	AUTH_TOKEN_EXPIRED,
	/** The file-system token is missing or expired: refresh it. */
	FSIO_TOKEN_EXPIRED,
	/** The server could not be reached. */
	NEWORK_ERROR,
	/** The user closed the sign-in page. */
	CANCELLED
}
