/*
 * Stand-in for Google Cast's CastMediaControlIntent (Play services are not rebuilt): the route
 * category for a cast receiver application.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
