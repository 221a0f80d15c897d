/*
 * Stand-in for libVLC's MediaPlayer (the native VLC engine is not rebuilt here): it decodes
 * nothing, but keeps the state that callers read (media, playing, time, length) and reports each
 * change as an Event to its listener, on the main thread. A local file that does not exist fails
 * with EncounteredError.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Playback state is changed only under the player's lock, and each event is posted after that lock
 * is released. post delivers at once on the main thread, or where no main looper exists, and
 * otherwise queues the event there; the listener is read at delivery, so one cleared meanwhile
 * gets nothing. play with no media or while playing, pause while not playing, and stop or setTime
 * without media post no event.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int EndReached = 4;
        public static final int EncounteredError = 5;
        public static final int TimeChanged = 6;
        public static final int PositionChanged = 7;
        public static final int Vout = 8;
        public static final int ESAdded = 9;
        public static final int ESDeleted = 10;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /** Where the media title is shown over the video. */
    public static final class Position {
        public static final int Disable = -1;

        private Position() {
        }
    }

    /** Equalizer settings; the stand-in only keeps the one it is given. */
    public static class Equalizer {
    }

    private final LibVLC libVLC;
    private final VideoOutput vout = new VideoOutput();
    private volatile EventListener listener;
    private Media media;
    private Equalizer equalizer;
    private int titlePosition = Position.Disable;
    private boolean playing;
    private long time;
    private long length;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setMedia(Media media) {
        this.media = media;
        playing = false;
        time = 0;
        length = 0;
    }

    public synchronized Media getMedia() {
        return media;
    }

    public synchronized boolean setEqualizer(Equalizer equalizer) {
        this.equalizer = equalizer;
        return true;
    }

    /**
     * timeout is ignored in this stub; libVLC hands it to the engine together with the position.
     */
    public synchronized void setVideoTitleDisplay(int position, int timeout) {
        titlePosition = position;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void play() {
        synchronized (this) {
            if (media == null || playing) {
                return;
            }
            if (!readable(media)) {
                playing = false;
                post(Event.EncounteredError);
                return;
            }
            playing = true;
        }
        if (vout.attached) {
            post(Event.Vout);
        }
        post(Event.Playing);
    }

    public void pause() {
        synchronized (this) {
            if (!playing) {
                return;
            }
            playing = false;
        }
        post(Event.Paused);
    }

    public void stop() {
        synchronized (this) {
            if (media == null) {
                return;
            }
            playing = false;
            time = 0;
        }
        post(Event.Stopped);
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized long getTime() {
        return time;
    }

    public void setTime(long time) {
        synchronized (this) {
            if (media == null) {
                return;
            }
            this.time = Math.max(0, length > 0 ? Math.min(time, length) : time);
        }
        post(Event.TimeChanged);
        post(Event.PositionChanged);
    }

    /** The length in ms; 0 while unknown, and the stand-in never learns it. */
    public synchronized long getLength() {
        return length;
    }

    private static boolean readable(Media media) {
        if (media.getUri() == null) {
            return false;
        }
        String scheme = media.getUri().getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return media.getUri().getPath() != null && new File(media.getUri().getPath()).exists();
        }
        return true;
    }

    private void post(final int type) {
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                EventListener l = listener;
                if (l != null) {
                    l.onEvent(new Event(type));
                }
            }
        };
        Looper main = Looper.getMainLooper();
        if (main == null || Looper.myLooper() == main) {
            deliver.run();
        } else {
            new Handler(main).post(deliver);
        }
    }

    private static class VideoOutput implements IVLCVout {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
        private SurfaceView view;
        private volatile boolean attached;
        private int windowWidth;
        private int windowHeight;

        @Override
        public void setVideoView(SurfaceView videoView) {
            view = videoView;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void attachViews() {
            if (view == null) {
                throw new IllegalStateException("No video view set");
            }
            attached = true;
            for (Callback c : callbacks) {
                c.onSurfacesCreated(this);
            }
        }

        @Override
        public void setWindowSize(int width, int height) {
            windowWidth = width;
            windowHeight = height;
        }
    }
}
