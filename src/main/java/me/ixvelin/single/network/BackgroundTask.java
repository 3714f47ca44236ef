/*
 * Runs work off the main thread and delivers progress and the result through a Handler on the main
 * looper. executeOnExecutor calls onPreExecute on the calling thread and hands doInBackground to
 * the executor. It then posts onPostExecute or onCancelled, chosen by the cancelled flag when the
 * post runs. cancel only sets that flag, so doInBackground still runs to its end. publishProgress
 * posts onProgressUpdate only while the task is not cancelled.
 */
package me.ixvelin.single.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask-like task: doInBackground runs on an executor, onPreExecute, progress and the result
 * run on the main thread. Unlike AsyncTask, execute can be overridden.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * Shared by every task started with execute; a cached pool starts a new thread whenever all
     * are busy, so tasks never queue behind each other.
     */
    public static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    private static Handler mainHandler;

    /**
     * Volatile because cancel may be called from any thread while the worker and the main thread
     * read it.
     */
    private volatile boolean cancelled = false;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    public BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    public BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted, so neither onPostExecute nor
                // onCancelled runs.
                final Result result = doInBackground(params);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    protected void publishProgress(final Progress... values) {
        if (!cancelled) {
            post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private static synchronized void post(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }
}
