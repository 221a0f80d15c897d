/*
 * Base for renderer commands: each task is a thread whose run sends a request, and controllers
 * report progress through the done callbacks, which do nothing here. A task ends by setting its
 * finished or failed flag, and TaskManager polls these flags instead of joining the thread.
 */
package com.dortelix.sdk.service.upnp.tasks;

public abstract class MediaRendererTask extends Thread {
    static final int DEFAULT_RETRIES = 5;

    protected long timeout = 15000;

    protected boolean failed;
    /**
     * Volatile guarantees that even if there are threads running on multiple CPU cores,
     * they all have the same view on the variable.
     */
    protected volatile boolean finished;

    public MediaRendererTask() {
        this.failed = false;
        this.finished = false;
        this.setName(this.toString());
    }

    /**
     * A task finished before it starts, such as one cleared from the queue, never launches its
     * thread; a Thread can be started only once, so a task cannot be reused.
     */
    public void start() {
        if (!this.finished)
            super.start();
    }

    public void finish() {
        this.finished = true;
    }

    public boolean didFinish() {
        return this.finished;
    }

    public boolean didFail() {
        return this.failed;
    }

    public void failed() {
        this.failed = true;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void doneChangedVolume() {
    }

    public void doneGetMute() {
    }

    public void doneMute() {
    }

    public void donePause() {
    }

    public void doneStop() {
    }

    public void doneSetAVTransport() {
    }

    public void donePlay() {
    }

    public void doneReset() {
    }

    public void donePositionInfo() {
    }

    public void doneTransportInfo() {
    }

    public void doneMediaInfo() {
    }

    public void doneSeek() {
    }
}
