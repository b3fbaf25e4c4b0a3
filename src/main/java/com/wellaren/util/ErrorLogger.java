/*
 * Logs an exception at error level under one fixed tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Exception ex) {
        // String.valueOf turns a null message into the text "null", so an exception without a
        // message is still logged.
        Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
    }
}
