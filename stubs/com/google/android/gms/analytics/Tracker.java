/*
 * Stand-in for the Google Analytics Tracker (com.google.android.gms.analytics). Hits are not sent
 * anywhere: each hit map is completed with the tracking id and the current screen name and
 * logged. Only the members BaseTrack calls: setSampleRate, setScreenName, send.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Tracker {
    static final String TAG = "GoogleAnalytics";

    private final String trackingId;
    private final Random random = new Random();
    private double sampleRate = 100.0;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Percentage of hits that are sent (100 = all). */
    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** Stays set and is added to every later hit. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        if (random.nextDouble() * 100.0 >= sampleRate) {
            Log.i(TAG, "Hit sampled out: " + params);
            return;
        }
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.i(TAG, "Sent hit: " + hit);
    }
}
