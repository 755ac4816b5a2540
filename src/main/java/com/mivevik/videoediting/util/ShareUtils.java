/*
 * Builds an ACTION_SEND intent of type video/mp4 that carries the video as a file Uri, and aims it
 * at one package. share asks the PackageManager whether any activity in that package accepts the
 * intent, and starts it only then. When none does, shareOrOffer opens that package's store page
 * through AppUtils.openAppStore, while shareToMideo starts Share_dialog_download instead.
 * shareToMore sends the same intent, with no package set, through a chooser that has no title.
 */
package com.mivevik.videoediting.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mivevik.videoediting.dialog.Share_dialog_download;

import java.io.File;

/**
 * Sends a finished video to a sharing app. Where the app is not installed its store page opens,
 * and for Mideo the dialog that offers to install it.
 */
public class ShareUtils {

    public static void shareToFacebook(Activity activity, String videoPath) {
        shareOrOffer(activity, videoPath, "com.facebook.katana");
    }

    public static void shareToInstagram(Activity activity, String videoPath) {
        shareOrOffer(activity, videoPath, "com.instagram.android");
    }

    public static void shareToYoutube(Activity activity, String videoPath) {
        shareOrOffer(activity, videoPath, "com.google.android.youtube");
    }

    public static void shareToWhatsapp(Activity activity, String videoPath) {
        shareOrOffer(activity, videoPath, "com.whatsapp");
    }

    public static void shareToMessenger(Activity activity, String videoPath) {
        shareOrOffer(activity, videoPath, "com.facebook.orca");
    }

    public static void shareToMideo(Activity activity, String videoPath) {
        // Calls share directly rather than shareOrOffer, so a miss leads to the dialog and not to
        // the store.
        if (!share(activity, videoPath, "com.mideo")) {
            activity.startActivity(new Intent(activity, Share_dialog_download.class));
        }
    }

    /** Lets the user pick any app that takes a video. */
    public static void shareToMore(Activity activity, String videoPath) {
        // Without setPackage the chooser lists every app that takes a video/mp4 stream.
        activity.startActivity(Intent.createChooser(videoIntent(videoPath), null));
    }

    private static void shareOrOffer(Activity activity, String videoPath, String packageName) {
        if (!share(activity, videoPath, packageName)) {
            AppUtils.openAppStore(activity, packageName);
        }
    }

    /** Sends the video to the package; false when nothing there takes it. */
    private static boolean share(Activity activity, String videoPath, String packageName) {
        Intent intent = videoIntent(videoPath).setPackage(packageName);
        // resolveActivity returns null when the package is absent or has no activity for this
        // intent, so startActivity is only reached for an intent that resolved.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    private static Intent videoIntent(String videoPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        return intent;
    }
}
