/*
 * Stand-in for the Google Analytics ExceptionReporter (com.google.android.gms.analytics): an
 * uncaught-exception handler that logs the exception, reports it to the tracker as an exception
 * hit (which the stand-in Tracker logs) and hands it on to the previous handler.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(Tracker.TAG, "Uncaught exception in thread " + thread.getName(), e);
        try {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "exception");
            hit.put("&exd", String.valueOf(e));
            hit.put("&exf", "1");
            tracker.send(hit);
        } catch (RuntimeException ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
