/*
 * Stateless static helpers: each takes the Context it needs and keeps nothing between calls. The
 * one exception is getFilesDirectory, which creates its folder on first use.
 */
package com.mivevik.videoediting.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.widget.Toast;

import com.mivevik.videoediting.R;

import java.io.File;

/**
 * Small static helpers the screens share: sizes, toasts, the store page, the log folder, the
 * network state and the device's country.
 */
public class AppUtils {

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density and round gives the nearest pixel: 10dp
        // at density 1.5 is 15px, and 3dp at density 2.625 is 7.875, rounded to 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels of the display as it is currently oriented.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * resId names a string resource.
     */
    public static void showToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the store page of packageName: the market link when a store answers it, else the web
     * page, and a toast when neither can be opened.
     */
    public static void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // When no activity answers the market link, the same intent falls back to the web page.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        // Checked again after the switch, since the device may also lack a browser.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            showToastRes(context, R.string.no_browser);
        }
    }

    /**
     * The folder crash logs are written to, made when missing.
     */
    public static File getFilesDirectory() {
        File dir = new File(AppPaths.LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * True below API 18, where MediaCodec has no input surface.
     */
    public static boolean isOldSdk() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * The country of the device's locale, such as "US".
     */
    public static String getCountryCode(Context context) {
        // Empty when the locale names no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
