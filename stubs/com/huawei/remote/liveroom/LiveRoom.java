/*
 * Stand-in for the Huawei LiveRoom SDK's LiveRoom (a device SDK that is not served and not
 * rebuilt). Discovery finds only the devices a test hands over with addReachableDevice, and
 * reports them to the Handler with message 2; a connection attempt answers 4 (connected) or 3
 * (failed). What is sent to the connected device is kept in a list the tests can read; a volume
 * is also set on the box, on the remote port that its volume query reads (huawei.remote.port).
 */
package com.huawei.remote.liveroom;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LiveRoom {

    private static final int MSG_DEVICES_FOUND = 2;
    private static final int MSG_CONNECT_FAILED = 3;
    private static final int MSG_CONNECTED = 4;

    private static final List<DeviceInfo> reachable = new ArrayList<DeviceInfo>();
    private static LiveRoom instance;

    private Handler handler;
    private final List<DeviceInfo> found = new ArrayList<DeviceInfo>();
    private final List<String> sent = new ArrayList<String>();
    private DeviceInfo current;
    private LiveRoomListener listener;
    private boolean heartBeat;

    private LiveRoom() {
    }

    public static synchronized LiveRoom getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new LiveRoom();
        }
        instance.handler = handler;
        return instance;
    }

    /** For tests: a device that the next search finds. */
    public static void addReachableDevice(DeviceInfo device) {
        synchronized (reachable) {
            reachable.add(device);
        }
    }

    /** Finds the reachable devices; reports them only when there are any. */
    public void searchDevicesByBroadcast() {
        boolean any;
        synchronized (reachable) {
            synchronized (this) {
                found.clear();
                found.addAll(reachable);
                any = !found.isEmpty();
            }
        }
        if (any) {
            send(MSG_DEVICES_FOUND);
        }
    }

    public synchronized List<DeviceInfo> getDeviceList() {
        return new ArrayList<DeviceInfo>(found);
    }

    public boolean connectToDevice(String name) {
        DeviceInfo match = null;
        synchronized (this) {
            for (DeviceInfo d : found) {
                if (d.getName() != null && d.getName().equals(name)) {
                    match = d;
                    break;
                }
            }
            if (match != null) {
                current = match;
            }
        }
        send(match != null ? MSG_CONNECTED : MSG_CONNECT_FAILED);
        return match != null;
    }

    public synchronized boolean disconnectToDevice(String name) {
        if (current == null || current.getName() == null || !current.getName().equals(name)) {
            return false;
        }
        current = null;
        heartBeat = false;
        return true;
    }

    public synchronized DeviceInfo getCurrentDeviceInfo() {
        return current;
    }

    public synchronized void startHeartBeat() {
        heartBeat = current != null;
    }

    public synchronized void registerListener(LiveRoomListener listener) {
        this.listener = listener;
    }

    public boolean sendKeyEvent(int keyCode, int action) {
        return record("key " + keyCode + " " + action);
    }

    public boolean sendAbsMouseEvent(int x, int y, int action) {
        return record("mouse " + x + " " + y + " " + action);
    }

    public boolean setVolume(int volume) {
        DeviceInfo device = getCurrentDeviceInfo();
        if (!record("volume " + volume)) {
            return false;
        }
        try (Socket box = new Socket(device.getIp(), Integer.getInteger("huawei.remote.port", 8080))) {
            String request = "GET /huawei-remote?cmd=volume&level=" + volume + "\n\n";
            box.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            return box.getInputStream().read() != -1;
        } catch (IOException e) {
            return false;
        }
    }

    /** For tests: what was sent to a connected device, oldest first. */
    public synchronized List<String> getSentCommands() {
        return new ArrayList<String>(sent);
    }

    private synchronized boolean record(String command) {
        if (current == null) {
            return false;
        }
        sent.add(command);
        return true;
    }

    private void send(int what) {
        Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(what);
        }
    }
}
