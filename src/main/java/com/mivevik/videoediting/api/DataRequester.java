/*
 * Fetches music categories, music videos and sticker categories from the server by posting a
 * country code with an access token, and reports the outcome through a ResultCallback. Each public
 * fetch funnels into requestWithToken, which first fetches and stores a token when none is held,
 * then posts the form and restarts itself whenever the server rejects the token. OkHttp runs all
 * callbacks on its worker thread, so onSuccess and onError must not touch views directly. The
 * error codes passed on are 700 for a transport failure, -1 when no token can be obtained, the
 * server's own code, or the HTTP status.
 */
package com.mivevik.videoediting.api;

import android.text.TextUtils;
import android.util.Log;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.MyApplication;
import com.mivevik.videoediting.callback.ResultCallback;
import com.mivevik.videoediting.entites.AccessToken;
import com.mivevik.videoediting.util.DataParser;
import com.mivevik.videoediting.util.HttpClients;
import com.mivevik.videoediting.util.HttpStatusUtil;
import com.mivevik.videoediting.util.Preferences;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用服务端的接口
 */

public class DataRequester {

    /**
     * Counts every call of requestWithToken, retries included, and is used only in the log line
     * below; all requests share it.
     */
    private static int requestCount = 0;

    public static void fetchMusicCategories(String country, final ResultCallback callback) {
        requestWithToken("https://www.videotool.example/api.php/tool/catemusics", country, callback);
    }

    public static void fetchMvs(String country, final ResultCallback callback) {
        requestWithToken("https://www.videotool.example/api.php/tool/mvs", country, callback);
    }

    public static void fetchStickerCategories(String country, final ResultCallback callback) {
        requestWithToken("https://www.videotool.example/api.php/tool/catestickers", country, callback);
    }

    /**
     * Every branch ends either in one callback call or in a fresh call of this method, so a retry
     * reuses the same url, country and callback.
     */
    private static void requestWithToken(final String url, final String country, final ResultCallback callback) {
        requestCount++;
        Log.e("DataRequester", "Singlee count--->" + requestCount + "   url--->" + url);

        // Read again on every pass, retries included; TextUtils.isEmpty treats null and "" alike,
        // and either one sends the call through the token fetch first.
        String token = MyApplication.getInstance().getAccessToken().getAccess_token();
        Log.i("Hw", ">>>" + !TextUtils.isEmpty(token));
        if (TextUtils.isEmpty(token)) {
            DataRequester.requestAccessToken(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        Log.i("Hw", "request token failed");
                        callback.onError(700);
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String jsonString = response.body().string();
                        AccessToken token = DataParser.parseAccessToken(jsonString);

                        Log.i("Hw", "request token >>>" + (token != null));

                        if (token != null) {
                            Preferences.put(MyApplication.getInstance(), "key_token", token.getAccess_token());
                            Preferences.put(MyApplication.getInstance(), "key_token_expired_time", token.getExpires_in());
                            // Stores the new token and its expiry, then restarts the whole
                            // request, which reads the token through MyApplication again rather
                            // than using this parsed one directly.
                            requestWithToken(url, country, callback);
                        } else if (callback != null) {
                            Log.i("Hw", "request token failed");
                            // -1 means the token reply could not be parsed here, or the token
                            // request got a non-2xx status.
                            callback.onError(-1);
                        }
                    } else if (callback != null) {
                        Log.i("Hw", "request token failed");
                        callback.onError(-1);
                    }
                }
            });
        } else {
            // A fresh form each time, so a retry sends its new token in place of the old one.
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("country", country);
            builder.add("token", token);
            final Request request = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .build();
            HttpClients.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        Log.e("Hw", url + "  failed");
                        callback.onError(700);
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is read before the status check so that error replies can be logged
                    // too; it can be consumed only once.
                    String result = response.body().string();
                    if (response.isSuccessful()) {
                        // Stays 0 when the body is not JSON or has no integer "code"; what happens
                        // then depends on how HttpStatusUtil.isSuccessCode treats 0.
                        int code = 0;
                        try {
                            JSONObject jsObject = new JSONObject(result);
                            code = jsObject.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (code == 119 || code == 110) { //Access token过期或者无效
                            Preferences.remove(MyApplication.getInstance(), "key_token");
                            Preferences.remove(MyApplication.getInstance(), "key_token_expired_time");
                            // Dropping both stored values and recursing runs the token check again
                            // before the same form is posted again.
                            requestWithToken(url, country, callback);
                        } else if (HttpStatusUtil.isSuccessCode(code)) {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else if (callback != null) {
                            Log.i("Hw", url + "---" + result);
                            // The server's code is reported here, not the HTTP status, since the
                            // HTTP exchange itself succeeded.
                            callback.onError(code);
                        }
                    } else if (callback != null) {
                        Log.i("Hw", url + "---" + result);
                        // A non-2xx reply reports its HTTP status, for example 404, whatever the
                        // body says.
                        callback.onError(response.code());
                    }
                }
            });
        }
    }

    /**
     * Posts the app id and secret from string resources to the auth endpoint and hands the raw
     * OkHttp reply to the given callback; parsing and storing the token are left to the caller, as
     * requestWithToken does above.
     */
    public static void requestAccessToken(final Callback callback) {
        String app_id = MyApplication.getInstance().getString(R.string.app_id);
        String app_secret = MyApplication.getInstance().getString(R.string.app_secret);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("appid", app_id);
        builder.add("secret", app_secret);

        Request request = new Request.Builder()
                .url("https://www.videotool.example/api.php/auth/gettoken")
                .post(builder.build())
                .build();
        HttpClients.getClient().newCall(request).enqueue(callback);
    }
}
