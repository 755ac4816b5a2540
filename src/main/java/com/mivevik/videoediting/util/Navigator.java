/*
 * Starts one of five activities from the calling activity; each method builds an explicit intent
 * for its screen and can attach a topic. The topic is passed as the "topic_id" and "topic_title"
 * extras, and only when topicId is non-empty, so a title alone is dropped: openVideo(a, null, "x")
 * starts the screen with no extras. The methods share no state and can be called in any order.
 */
package com.mivevik.videoediting.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mivevik.videoediting.activity.PicSelActivity;
import com.mivevik.videoediting.activity.SttingActivity;
import com.mivevik.videoediting.activity.VideoActivity;
import com.mivevik.videoediting.activity.VideoDraftActivity;
import com.mivevik.videoediting.activity.VideoSelectActivity;

public class Navigator {


    public static void openVideo(Activity context, String topicId, String topicTitle) {
        Intent intent = new Intent(context, VideoActivity.class);
        // TextUtils.isEmpty rejects both null and ""; once an id is present, the title is attached
        // even if it is null.
        if (!TextUtils.isEmpty(topicId)) {
            intent.putExtra("topic_id", topicId);
            intent.putExtra("topic_title", topicTitle);
        }
        context.startActivity(intent);
    }

    public static void openPicSelect(Activity context, String topicId, String topicTitle) {
        Intent intent = new Intent(context, PicSelActivity.class);
        if (!TextUtils.isEmpty(topicId)) {
            intent.putExtra("topic_id", topicId);
            intent.putExtra("topic_title", topicTitle);
        }
        context.startActivity(intent);
    }

    public static void openVideoSelect(Activity context, String topicId, String topicTitle) {
        Intent intent = new Intent(context, VideoSelectActivity.class);
        if (!TextUtils.isEmpty(topicId)) {
            intent.putExtra("topic_id", topicId);
            intent.putExtra("topic_title", topicTitle);
        }
        context.startActivity(intent);

    }

    public static void openDraft(Activity context, String topicId, String topicTitle) {
        Intent intent = new Intent(context, VideoDraftActivity.class);
        if (!TextUtils.isEmpty(topicId)) {
            intent.putExtra("topic_id", topicId);
            intent.putExtra("topic_title", topicTitle);
        }
        context.startActivity(intent);
    }

    /**
     * Settings also takes a topic, handled exactly like the other screens.
     */
    public static void openSettings(Activity context, String topicId, String topicTitle) {
        Intent intent = new Intent(context, SttingActivity.class);
        if (!TextUtils.isEmpty(topicId)) {
            intent.putExtra("topic_id", topicId);
            intent.putExtra("topic_title", topicTitle);
        }
        context.startActivity(intent);
    }
}
