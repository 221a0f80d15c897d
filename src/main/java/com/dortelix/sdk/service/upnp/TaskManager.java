/*
 * Runs renderer commands one at a time on a background thread. Callers queue MediaRendererTask
 * objects with addTask. Every 500 ms the run loop does one of three things: it checks the task in
 * progress for completion, failure or timeout; it starts the next queued task; or, when the queue
 * is empty and polling is not paused, it queues a PollingTask. Each task is its own thread, so the
 * loop only starts it and then watches its flags. Queuing a StopTask drops all waiting tasks and
 * pauses polling until another non-polling task arrives.
 */
package com.dortelix.sdk.service.upnp;

import com.dortelix.sdk.service.PlaybackController;
import com.dortelix.sdk.service.upnp.tasks.MediaRendererTask;
import com.dortelix.sdk.service.upnp.tasks.PollingTask;
import com.dortelix.sdk.service.upnp.tasks.StopTask;
import com.dortelix.sdk.utils.LoggerWrap;
import com.dortelix.sdk.utils.NetworkUtils;

import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jupnp.support.model.TransportState;

public class TaskManager extends Thread {

    private ConcurrentLinkedQueue<MediaRendererTask> taskQueue;

    private final static Class<?> clazz = TaskManager.class;

    /**
     * Task being watched; finishCurrentTask clears it together with occupied, and the loop tests
     * occupied rather than checking this for null.
     */
    private MediaRendererTask currentTask;

    private volatile boolean shouldRun;
    private final int SLEEP_TIME;
    private long taskStart;

    /**
     * True from startNewTask until finishCurrentTask; while it is true the loop starts nothing
     * new.
     */
    private boolean occupied;

    /**
     * While true the idle loop queues no PollingTask; addTask sets it for a StopTask and clears it
     * for any other non-polling task.
     */
    private volatile boolean isPaused;

    public TaskManager() {
        this.taskQueue = new ConcurrentLinkedQueue<MediaRendererTask>();
        this.currentTask = null;
        this.shouldRun = true;
        this.SLEEP_TIME = 500; // Check every half a second if there is a stuck thread or if there is a new task
        this.taskStart = 0;
        this.occupied = false;
        this.isPaused = false;

        this.setName("TaskManager | Thread");
    }

    public void addTask(MediaRendererTask task, String who) {
        // Tasks are dropped silently unless the remembered network type is 1 and isAirPlayDevice
        // returns a non-null value.
        if (NetworkUtils.getLastRememberedNetworkType() != 1 || PlaybackController.isAirPlayDevice() == null) {
            return;
        }

        boolean isStop = (task instanceof StopTask);
        boolean isPoll = (task instanceof PollingTask);

        // A stop discards everything still waiting, finishing each task so it can never start its
        // thread, before the stop itself is queued.
        if (isStop) {
            this.clear();
        }

        this.taskQueue.add(task);

        if (!isPoll) {
            LoggerWrap.getLogger(clazz).info("Adding task: " + task.toString() + " added by " + who + "; tasks: " + this.taskQueue.size());
            this.setIsPaused(isStop);
        }

    }

    public MediaRendererTask getCurrentTask() {
        return this.currentTask;
    }

    /**
     * Calls finish only on non-polling tasks; a StopTask that ended normally also sets the
     * transport state to STOPPED. The slot is always freed so the next tick can start another
     * task.
     */
    private void finishCurrentTask(String why) {
        if (this.currentTask != null && !(currentTask instanceof PollingTask)) {
            LoggerWrap.getLogger(clazz).info("Finishing: " + this.currentTask.toString() +
                    ", reason: " + (this.currentTask.didFail() ? "failed" : why));
            this.currentTask.finish();
            if (currentTask instanceof StopTask && why != null && why.equals("ended")) {
                PlaybackController.setTransportState(TransportState.STOPPED);
            }
        }

        this.currentTask = null;
        this.occupied = false;
    }

    /**
     * Requires a non-empty queue, since poll would return null and the calls below would throw;
     * run checks isEmpty first. A task already finished by clear never starts its thread and is
     * reported as ended on the next tick.
     */
    public void startNewTask() {
        this.currentTask = this.taskQueue.poll();
        this.taskStart = Calendar.getInstance().getTimeInMillis();

        if (!(this.currentTask instanceof PollingTask)) {
            LoggerWrap.getLogger(clazz).info("Starting: " + this.currentTask.toString());
        }

        this.occupied = true;
        this.currentTask.start();
    }

    public void clear() {
        for (MediaRendererTask t : taskQueue)
            t.finish();
        this.taskQueue.clear();
    }

    public void run() {
        try {
            LoggerWrap.getLogger(clazz).info("Starting task manager");
        } catch (ConcurrentModificationException e) {
        }

        while(this.shouldRun) {
            if (this.occupied) {
                long now = Calendar.getInstance().getTimeInMillis();

                if (this.currentTask.didFinish()) {
                    this.finishCurrentTask("ended");
                } else if (this.currentTask.didFail()) {
                    this.finishCurrentTask("failed");
                } else if (now - this.taskStart > this.currentTask.getTimeout()) {
                    this.finishCurrentTask("timeout");
                }

            } else if (!this.taskQueue.isEmpty()) {
                this.startNewTask();
            } else {
                // The poll is queued on one tick, started on the next and seen as finished on a
                // third, so a new poll begins at most every 2 seconds.
                if (!isPaused)
                    this.addTask(new PollingTask(), "Task Manager");
            }

            try {
                this.sleep(SLEEP_TIME);
            } catch (Exception ignored) {

            }
        }
        LoggerWrap.getLogger(clazz).warn("Task Manager stopped working...");
    }

    /**
     * The loop ends only after its current sleep, and the running task is left untouched.
     */
    public void finish() {
        this.shouldRun = false;
    }

    public void setIsPaused(boolean pause) {
        this.isPaused = pause;
    }
}
