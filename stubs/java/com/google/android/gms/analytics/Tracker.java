package com.google.android.gms.analytics;

/**
 * Stand-in for the Google Analytics tracker: it takes its settings and sends nothing anywhere.
 */
public class Tracker {

    Tracker(String trackingId) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
