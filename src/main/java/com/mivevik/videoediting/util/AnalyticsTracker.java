/*
 * Static wrappers that build Google Analytics hits and send them through
 * MyApplication.getTracker().
 */
package com.mivevik.videoediting.util;

import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.videoediting.activity.MyApplication;

/**
 * Hands the screens' events and screen views to the application's analytics tracker.
 */
public class AnalyticsTracker {

    public static void sendEvent(String category, String action, String label) {
        MyApplication.getTracker().send(new HitBuilders.EventBuilder(category, action).setLabel(label).build());
    }

    public static void sendScreenView(String screenName) {
        // The screen name is set on the tracker before the send, so this hit and later ones carry
        // it.
        MyApplication.getTracker().setScreenName(screenName);
        MyApplication.getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }
}
