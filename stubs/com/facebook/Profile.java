/*
 * Stand-in for the Facebook SDK's Profile (a sign-in service that is not rebuilt): there is no
 * server to fetch a profile from, so the fetch does nothing.
 */
package com.facebook;

public final class Profile {

    private Profile() {
    }

    public static void fetchProfileForCurrentAccessToken() {
    }
}
