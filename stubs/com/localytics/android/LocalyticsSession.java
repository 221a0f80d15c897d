/*
 * Stand-in for Localytics' LocalyticsSession (an analytics service that is not rebuilt): keeps
 * the events it is sent, in order, in a list the tests can read; nothing leaves the device.
 */
package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocalyticsSession {

    private final List<String> events = new ArrayList<String>();

    public LocalyticsSession(Context context, String appKey) {
    }

    public synchronized void tagEvent(String event) {
        events.add(event);
    }

    public synchronized List<String> getTaggedEvents() {
        return new ArrayList<String>(events);
    }
}
