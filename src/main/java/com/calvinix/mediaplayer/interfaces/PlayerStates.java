/*
 * Playback states; MusicStateManager starts at STOPPED and broadcasts changes among these values.
 */
package com.calvinix.mediaplayer.interfaces;

public enum PlayerStates {
    PLAYING, PAUSED, STOPPED, NEXT, PREVIOUS
}
