/*
 * Context and tracking IDs are ignored; one instance is shared.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Analytics service client, which is not served as a library here. It
 * hands out Trackers that send nothing anywhere.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
