/*
 * Loads an image path into an ImageView with Glide, centre-cropped, using placeholder and error
 * drawables from the app's resources.
 */
package com.mivevik.videoediting.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivevik.videoediting.R;

/**
 * 图片加载工具类
 */

public class ImageLoader {

    public static void loadImage(Activity context, String path, ImageView imageView) {
        Glide.with(context).load(path).centerCrop().placeholder(R.mipmap.icon_default_bg).error(R.mipmap.icon_default_bg).into(imageView);
    }

    /**
     * Chosen by the static type of the first argument; this overload fades in and shows different
     * drawables while loading and on error.
     */
    public static void loadImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).centerCrop().crossFade().placeholder(R.drawable.background_video_1).error(R.drawable.background_video_3).into(imageView);
    }
}
