/*
 * Adds a network interceptor to a cloned OkHttp client; the interceptor swaps each response body
 * for a ProgressResponseBody bound to one listener.
 */
package com.mivevik.videoediting.okhttpprogress.helper;

import com.mivevik.videoediting.okhttpprogress.body.ProgressResponseBody;
import com.mivevik.videoediting.okhttpprogress.listener.ProgressListener;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Gives downloads a progress listener.
 */
public class ProgressHelper {

    /**
     * A clone of client whose responses report each read of their body to listener.
     */
    public static OkHttpClient addProgressListener(OkHttpClient client, final ProgressListener listener) {
        // Cloning leaves the caller's client and its interceptors unchanged; only the returned
        // client reports progress.
        OkHttpClient clone = client.clone();
        clone.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The request proceeds first, and only then is the body wrapped; the rest of the
                // response is copied as it came.
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), listener))
                        .build();
            }
        });
        return clone;
    }
}
