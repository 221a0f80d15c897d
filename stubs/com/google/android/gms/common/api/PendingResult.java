/*
 * Stand-in for Google Play services' PendingResult (Play services are not rebuilt): the result of
 * a call, already known, handed to the callback as soon as one is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
