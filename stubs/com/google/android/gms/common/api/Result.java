/*
 * Stand-in for Google Play services' Result (Play services are not rebuilt): what a PendingResult
 * delivers.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
