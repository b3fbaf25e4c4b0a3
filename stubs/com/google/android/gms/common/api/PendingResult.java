/* Stand-in for Google Play services' sign-in: a result that is handed to its callback. */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Calls back at once on the caller's thread, while Play services delivers the result later
        // through a handler.
        callback.onResult(result);
    }
}
