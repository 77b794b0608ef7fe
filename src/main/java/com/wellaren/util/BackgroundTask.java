/*
 * Runs work on a shared cached thread pool and posts the result back through a Handler on the main
 * looper, recording progress in status. The pool reuses idle threads and creates new ones as
 * needed.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: execute() calls onPreExecute, runs runInBackground on a background
 * thread, then hands its result to onPostExecute on the main thread.
 */
public abstract class BackgroundTask
{
    public enum TaskStatus
    {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public volatile TaskStatus status = TaskStatus.PENDING;

    protected abstract Object runInBackground();

    protected void onPreExecute()
    {
    }

    protected void onPostExecute(Object result)
    {
    }

    protected void onCancelled()
    {
    }

    /**
     * Must be called on the main thread, because onPreExecute runs directly on the calling thread.
     * Nothing prevents a second call, which would run the work again.
     */
    public final void execute()
    {
        status = TaskStatus.RUNNING;
        onPreExecute();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // If this throws, nothing is posted, so onPostExecute never runs and status stays
                // RUNNING.
                final Object result = runInBackground();
                mainThread.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onPostExecute(result);
                        // FINISHED is set only after onPostExecute has returned.
                        status = TaskStatus.FINISHED;
                    }
                });
            }
        });
    }
}
