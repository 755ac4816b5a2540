/*
 * Zooms an ISprite linearly for 2000 ms from startTimeMS: mode 0 grows the scale from 100 to 110,
 * and mode 1 shrinks it from 110 to 100. The constructor centres the sprite and makes it visible
 * at once. update sets the scale and hides the sprite in the last 60 ms before endTimeMS.
 */
package com.mivevik.videoediting.videocapturecore.effect;

import android.util.Log;
import android.view.View;

import com.lansosdk.box.ISprite;

public class ScaleEffect extends SpriteEffect {
    private int mode = 0;

    public ScaleEffect(ISprite sprite, int totalFrame, long startTime, long endTime, boolean removeOnFinish,
                       int mode) {

        super(sprite, totalFrame, startTime, endTime, removeOnFinish);
        this.mode = mode % 2;
        this.sprite.setPosition(width / 2.0f, height / 2.0f);
        if (this.mode == 1) {
            this.sprite.setScale(110f);
        }
        this.sprite.setVisibility(View.VISIBLE);
    }

    @Override
    public void update(long currentTimeMS, int currentFrame) {
        Log.i("ScaleEffect", "currentTimeMS = " + currentTimeMS);

        // Also true for times before startTimeMS, where elapsed time is negative; for example,
        // mode 0 at -200 ms gives 99. At 1000 ms, mode 0 gives 105. A negative mode reduces to -1
        // and sets scale 1.
        if (currentTimeMS - startTimeMS < 2000) {
            float scale = 1f;
            if (mode == 1) {
                scale = 110f - (currentTimeMS - startTimeMS) * 10f / 2000f; // 110->100
            } else if (mode == 0) {
                scale = 100f + (currentTimeMS - startTimeMS) * 10f / 2000f; // 100->110
            }
            sprite.setScale(scale);
        }

        if (currentTimeMS > endTimeMS - 60) {
            sprite.setVisibility(View.INVISIBLE);
            Log.i("ScaleEffect", currentFrame + " invisible");
        }
    }

}
