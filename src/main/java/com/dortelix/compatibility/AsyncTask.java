package com.dortelix.compatibility;

import android.os.Handler;
import android.os.Looper;

import com.dortelix.sdk.utils.LoggerWrap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The android.os.AsyncTask API, but every task runs on its own pooled thread, so long tasks (the
 * port scanners) never hold up others, whichever thread calls execute(). onPreExecute runs on the
 * calling thread; onProgressUpdate and onPostExecute run on the main thread. After cancel() no
 * progress or result is delivered, and cancel(true) interrupts the worker.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final AtomicInteger threadCount = new AtomicInteger();

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsyncTask #" + threadCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * The concrete task class, for logging.
     */
    protected final Class<?> clazz = getClass();

    private volatile boolean cancelled = false;
    private boolean executed = false;
    private Future<?> future;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    /**
     * A task runs once; a second execute throws IllegalStateException, as in android.os.AsyncTask.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        synchronized (this) {
            if (executed)
                throw new IllegalStateException("Cannot execute task: the task has already been executed");
            executed = true;
        }
        onPreExecute();
        Runnable worker = new Runnable() {
            public void run() {
                if (cancelled)
                    return;
                final Result result;
                try {
                    result = doInBackground(params);
                } catch (RuntimeException e) {
                    // The pool would keep the exception to itself; it is logged, and no result
                    // is delivered.
                    LoggerWrap.getLogger(clazz).error("doInBackground failed", e);
                    throw e;
                }
                postToMain(new Runnable() {
                    public void run() {
                        if (!cancelled)
                            onPostExecute(result);
                    }
                });
            }
        };
        synchronized (this) {
            future = executor.submit(worker);
        }
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        synchronized (this) {
            return future == null || future.cancel(mayInterruptIfRunning);
        }
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (cancelled)
            return;
        postToMain(new Runnable() {
            public void run() {
                if (!cancelled)
                    onProgressUpdate(values);
            }
        });
    }

    private static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
