/*
 * Stand-in for the Huawei LiveRoom SDK's LiveRoomListener (a device SDK that is not rebuilt):
 * commands and queries that a connected box sends to the app.
 */
package com.huawei.remote.liveroom;

public interface LiveRoomListener {

    void commandFromApp(String a, String b, String c);

    String queryFromApp(String a, String b);
}
