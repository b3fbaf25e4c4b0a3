/*
 * Replaces AsyncTask's varargs background hook with a parameterless one, so subclasses supply only
 * the work while status is kept up to date around it.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A background task on AsyncTask's default serial executor. status turns FINISHED once the
 * background work has ended, so callers can tell whether a load is still running.
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Object> {
    /**
     * volatile, so a status written on the worker thread is visible to the UI thread.
     */
    public volatile Status status = Status.PENDING;

    @Override
    protected final Object doInBackground(Void... params) {
        status = Status.RUNNING;
        try {
            return doInBackground();
        } finally {
            // Set in finally, so status still reaches FINISHED when the work throws.
            status = Status.FINISHED;
        }
    }

    protected abstract Object doInBackground();
}
