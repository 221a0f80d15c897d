/*
 * Receives playback, renderer, server and network callbacks from the SDK listener base class and
 * only logs them, keeping no state and forwarding nothing. Callbacks that carry a value, such as
 * volume, mute, loop mode, elapsed time, playlist position or network flag, put that value in the
 * log line. The others log only the event name. Behaviour for these events belongs in a subclass
 * or a different listener, since here each override only writes one log line.
 */
package com.calvinix.mediaplayer.listeners;

import android.util.Log;

import com.dortelix.sdk.CalviNixListener;
import com.dortelix.sdk.service.PlaybackController;

public class MyCalviNixListener extends CalviNixListener
{

    /**
     * One tag is shared by every log line below, so all of these events can be filtered together.
     */
    private final String TAG="MyCalviNixListener";

    @Override
    public void onPlaylistUpdate(){
        // Error level is used for routine events as well, so these lines still show when lower log
        // levels are filtered out.
        Log.e(TAG,"onPlaylistUpdate = ");
    }

    @Override
    public void onVolumeUpdate(int value) {
        Log.e(TAG,"onVolumeUpdate = "+value);
    }

    @Override
    public void onMuteUpdate(boolean value) {
        Log.e(TAG,"onMuteUpdate = "+value);
    }

    @Override
    public void onLoopModeUpdate(PlaybackController.AutoplayState value) {
        Log.e(TAG,"onLoopModeUpdate = "+value);
    }

    @Override
    public void onTimeElapsedUpdate(int value) {
        Log.e(TAG,"onTimeElapsedUpdate = "+value);
    }

    @Override
    public void onCurrentItemUpdate(){
        Log.e(TAG,"onCurrentItemUpdate ");
    }

    @Override
    public void onPlaylistPositionUpdate(int value) {
        Log.e(TAG,"onPlaylistPositionUpdate = "+value);
    }

    @Override
    public void onTransportStateUpdate(){
        Log.e(TAG,"onTransportStateUpdate ");
    }

    @Override
    public void onTransportStatusUpdate(){
        Log.e(TAG,"onTransportStatusUpdate ");
    }

    @Override
    public void onIsAirPlayDeviceUpdate(){
        Log.e(TAG,"onIsAirPlayDeviceUpdate ");
    }

    @Override
    public void onSelectedRendererUpdate(){
        Log.e(TAG,"onSelectedRendererUpdate ");
    }

    @Override
    public void onRendererListUpdate(){
        Log.e(TAG,"onRendererListUpdate ");
    }

    @Override
    public void onMediaServerListUpdate(){
        Log.e(TAG,"onMediaServerListUpdate ");
    }

    @Override
    public void onNetworkUpdate(boolean value) {
        Log.e(TAG,"onNetworkUpdate "+value);
    }

    @Override
    public void onAirPlayPasswordRequested(){
        Log.e(TAG,"onAirPlayPasswordRequested ");
    }

    @Override
    public void onMediaPlaybackEndedUpdate(){
        Log.e(TAG,"onMediaPlaybackEndedUpdate ");
    }
}
