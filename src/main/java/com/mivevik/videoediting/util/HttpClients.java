/*
 * Gives every caller the same OkHttpClient instance, created once when the class loads.
 */
package com.mivevik.videoediting.util;

import com.squareup.okhttp.OkHttpClient;

/**
 * The one OkHttpClient the app shares; callers that change timeouts or interceptors clone it.
 */
public class HttpClients {

    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient() {
        return client;
    }
}
