/*
 * Sets up process-wide services for the app. It records itself as a static instance before
 * onCreate runs. onCreate then loads the LanSoEditor native libraries, installs a handler that
 * writes uncaught-exception stack traces to external storage, initializes CrashHandler and creates
 * a Google Analytics tracker. getInstance, getTracker and getAccessToken give other code access to
 * these.
 */
package com.mivevik.videoediting.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mivevik.videoediting.CrashHandler;
import com.mivevik.videoediting.entites.AccessToken;
import com.mivevik.videoediting.util.Preferences;
import com.lansosdk.videoeditor.LanSoEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends Application {

    private static MyApplication instance;
    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LanSoEditor.initSo(getApplicationContext());
        setupCrashHandler();
        CrashHandler.getInstance().init(this);
        initAnalytics();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Returns null until onCreate has run initAnalytics.
     */
    public static Tracker getTracker() {
        return tracker;
    }

    /**
     * The tracker reports uncaught exceptions, collects the advertising ID and records activity
     * screens by itself, so activities send no screen hits of their own.
     */
    private void initAnalytics() {
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    /**
     * Reads the saved "key_token" preference on every call and wraps it in a new AccessToken;
     * nothing is cached.
     */
    public AccessToken getAccessToken() {
        String accessToken = Preferences.getString(this, "key_token");
        AccessToken token = new AccessToken();
        token.setAccess_token(accessToken);
        return token;
    }

    private void setupCrashHandler() {
        // This replaces the default uncaught-exception handler; the platform's handler runs only
        // when no log could be written.
        final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
        // platformHandler was read before this call replaces the default, so it still refers to
        // the handler that was installed when setupCrashHandler ran.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                StringWriter result = new StringWriter();
                PrintWriter printWriter = new PrintWriter(result);
                e.printStackTrace(printWriter);
                String stacktrace = result.toString();

                try {
                    long timestamp = System.currentTimeMillis();
                    // The file name joins a yyyyMMdd_HHmmss stamp with the millisecond clock, so
                    // two crashes within one second still get different names. The result looks
                    // like MideoShow-crash-<stamp>-<millis>.log in the log folder on external
                    // storage.
                    String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    String fileName = "MideoShow-crash-" + time + "-" + timestamp + ".log";
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File dir = new File(path, "log");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        FileOutputStream trace = new FileOutputStream(dir.getAbsoluteFile() + File.separator + fileName);
                        trace.write(stacktrace.getBytes());
                        trace.close();
                        // The process exits once the log was written. If storage isn't mounted
                        // or writing throws, the crash goes on to the platform's handler below.
                        System.exit(1);
                    }
                } catch (Exception e1) {
                    Log.e("EXCEPTION", "an error while writing file...", e1);
                }
                if (platformHandler != null) {
                    platformHandler.uncaughtException(thread, e);
                }
            }
        });
    }
}
