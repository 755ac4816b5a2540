/*
 * Base for request results: subclasses override onSuccess and onError, while both OkHttp hooks are
 * final no-ops, so enqueueing it directly on a call would report nothing.
 */
package com.mivevik.videoediting.callback;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 请求结果通过 onSuccess / onError 回调
 */
public  class ResultCallback implements Callback {

    @Override
    public final void onResponse(Response response) {
    }

    public void onSuccess(String response) {
    }

    public void onError(int errorCode) {
    }
    @Override
    public final void onFailure(Request request, IOException e) {
    }
}
