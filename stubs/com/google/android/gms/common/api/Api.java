/*
 * Stand-in for Google Play services' Api (Play services are not served by Maven Central and not
 * rebuilt): names an API that a GoogleApiClient is built with, with its options type.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
