/*
 * Background thread that keeps asking the LiveRoom's current device for its volume over a plain
 * TCP socket and reports the reading to an optional listener. Each pass opens a new socket to the
 * device IP, sends a one-line volume request, reads until some reply text arrives, parses the
 * number after "volume:" into mVolume and closes the socket. Then the listener receives mVolume
 * and the thread sleeps three seconds. finish() stops the loop at its next check.
 */
package com.calvinix.mediaplayer.loaders;

import android.util.Log;

import com.huawei.remote.liveroom.LiveRoom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class HuaweiVolumePoller extends Thread{

    /**
     * Holds the last parsed volume. It starts at 0 and keeps its previous value when a poll fails,
     * so listeners can receive a repeated reading.
     */
    public int mVolume;
    /**
     * volatile so that a finish() call from another thread is seen by the loop in run().
     */
    private volatile boolean isFinished=false;
    private LiveRoom mLiveRoom;
    private OnVolumeUpdateListener onVolumeUpdateListener;


    public HuaweiVolumePoller(LiveRoom mLiveRoom){
        this.mLiveRoom=mLiveRoom;
    }


    public void setOnVolumeUpdateListener(OnVolumeUpdateListener onVolumeUpdateListener){
        this.onVolumeUpdateListener=onVolumeUpdateListener;
    }



    public interface OnVolumeUpdateListener{
        void onVolumeUpdate(int volume);
    }

    /**
     * The loop checks the flag only at the top of a pass, so stopping can take one socket round
     * trip plus the 3-second sleep.
     */
    public void finish(){
        isFinished=true;
    }
    @Override
    public void run() {
        super.run();;
        try {
            while (!isFinished) {
                String msg = "";
                Socket s = null;
                String result = "";
                try {
                    try {
                        Log.d("","current volume from huawei = "+mLiveRoom.getCurrentDeviceInfo().getIp());
                        // The port comes from the system property named in this call and falls
                        // back to 8080 when that property is unset or not a number.
                        s = new Socket(mLiveRoom.getCurrentDeviceInfo().getIp(), Integer.getInteger("huawei.remote.port", 8080));
                        ByteArrayOutputStream bOut = new ByteArrayOutputStream(1024);
                        byte[] buf = new byte[1024];
                        InputStream in = s.getInputStream();
                        try {
                            String request = "GET /huawei-remote?cmd=volume\nContent-Length: 0\n\n";
                            s.getOutputStream().write(request.getBytes());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        while (true) {
                            int len = in.read(buf);
                            if (len == -1) {
                                break;
                            }
                            bOut.write(buf, 0, len);
                            result = bOut.toString("UTF-8");
                            // Reading stops at end of stream or once the trimmed reply is longer
                            // than four characters. For example, a chunk holding "volume:35" (9
                            // characters) ends the loop, and the text after the delimiter, "35",
                            // is parsed to 35.
                            if (result.trim().length() > 4) {
                                break;
                            }
                        }
                        String delimiter = "volume:";
                        if (result != null && result.contains("volume")) {
                            int index = result.indexOf(delimiter);
                            Log.d("", "response " + result.substring(index + delimiter.length()));
                            try {
                                // A reply that doesn't parse leaves the previous mVolume in place.
                                mVolume = Integer.parseInt(result.substring(index + delimiter.length()).trim());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        Log.d("", "volume from box =  " + mVolume);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        msg = "UnknownHostException: " + e.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg = "IOException: " + e.toString();
                    } finally {
                        if (s != null) {
                            try {
                                s.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // any other failure only skips this poll
                }

                // Runs after every pass, failed ones included, on this poller thread rather than
                // on the caller's thread.
                if(onVolumeUpdateListener!=null){
                    onVolumeUpdateListener.onVolumeUpdate(mVolume);
                }
                 // An interrupt during this sleep throws into the outer catch, which ends the
                 // thread.
                 Thread.sleep(3000);
            }
        }catch (Exception e){

        }
    }

    public int getmVolume() {
        return mVolume;
    }
}
