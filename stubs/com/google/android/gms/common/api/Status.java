/*
 * Stand-in for Google Play services' Status (Play services are not rebuilt): a status code, 0 for
 * success.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final int SUCCESS = 0;
    /** The client was not connected, so nothing was sent. */
    public static final int NOT_CONNECTED = 1;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
