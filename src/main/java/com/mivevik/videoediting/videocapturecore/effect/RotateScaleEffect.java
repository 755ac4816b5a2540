/*
 * Animates an ISprite along a scripted path over the first second after startTimeMS. Each update
 * call recomputes scale, position and rotation from the elapsed time in two phases, 0–800 ms and
 * 800–1000 ms, and the mode picks one of two mirrored paths. The constructor hides and centres the
 * sprite. update shows it while the timeline is inside [startTimeMS, endTimeMS] and hides it once
 * past endTimeMS, using the width and height read by SpriteEffect.
 */
package com.mivevik.videoediting.videocapturecore.effect;

import android.util.Log;
import android.view.View;

import com.lansosdk.box.ISprite;

public class RotateScaleEffect extends SpriteEffect {
    private float centerX;
    private float centerY;
    private int mode = 0;
    private float x = 0;
    private float y = 0;

    public RotateScaleEffect(ISprite sprite, int totalFrame, long startTime, long endTime,
                             boolean removeOnFinish, int mode) {
        super(sprite, totalFrame, startTime, endTime, removeOnFinish);
        // Reduced with % 2, so non-negative modes become 0 or 1. Negative modes give -1 and fall
        // to the default branch, which only recentres the sprite.
        this.mode = mode % 2;

        this.sprite.setVisibility(View.INVISIBLE);
        centerX = width / 2.0f;
        centerY = height / 2.0f;
        this.sprite.setPosition(centerX, centerY);
    }

    @Override
    public void update(long currentTimeMS, int currentFrame) {
        Log.i("TranslateEffect", "currentTimeMS = " + currentTimeMS);

        if (currentTimeMS >= startTimeMS && currentTimeMS <= endTimeMS) {
            sprite.setVisibility(View.VISIBLE);
        }

        // Phase one: alpha is elapsed seconds, so it runs from 0 to 0.8. At exactly 800 ms this
        // block and the next both run, and the second block's values stand.
        if (currentTimeMS - startTimeMS >= 0 && currentTimeMS - startTimeMS <= 800) {
            float alpha = (currentTimeMS - startTimeMS) / 1000f;

            switch (mode) {
                case 0: {
                    sprite.setScale(60 + 30 * alpha);
                    // Mode 0 path: at alpha 0 the sprite has scale 60, position (-108, 320) and
                    // rotation 15. At alpha 0.8 it has scale 84, position (256, 256) and rotation
                    // -5.
                    x = 455 * alpha - 108f;
                    y = -80 * alpha + 320f;
                    sprite.setPosition(x, y);
                    sprite.setRotate(-25 * alpha + 15);
                    break;
                }
                case 1: {
                    sprite.setScale(60 + 30 * alpha);
                    // Mode 1 mirrors it: at alpha 0 the position is (664, 320) with rotation -15.
                    // At alpha 0.8 the position is (224, 224) with rotation 5.
                    x = -550 * alpha + 664f;
                    y = 320f - 120 * alpha;
                    sprite.setPosition(x, y);
                    sprite.setRotate(25 * alpha - 15);
                    break;
                }
                default: {
                    sprite.setPosition(centerX, centerY);
                    break;
                }
            }
        }
        // Phase two takes alpha from 0.8 to 1.0 and picks up the phase-one position and rotation;
        // for example, mode 0 at 0.8 gives (256, 256) and -5. Both modes end at 1.0 with scale
        // 100, position (240, 240) and rotation 0. Scale starts this phase at 98.
        if (currentTimeMS - startTimeMS >= 800 && currentTimeMS - startTimeMS <= 1000) {
            float alpha = (currentTimeMS - startTimeMS) / 1000f;

            switch (mode) {
                case 0: {
                    sprite.setScale(90 + alpha * 10f);
                    x = -80f * alpha + 320f;
                    y = -80 * alpha + 320f;
                    sprite.setPosition(x, y);
                    sprite.setRotate(25 * alpha - 25);
                    break;
                }
                case 1: {
                    sprite.setScale(90 + alpha * 10f);
                    x = 80 * alpha + 160f;
                    y = 80 * alpha + 160f;
                    sprite.setPosition(x, y);
                    sprite.setRotate(-25 * alpha + 25);
                    break;
                }
                default: {
                    sprite.setPosition(centerX, centerY);
                    break;
                }
            }
        }

        // Hidden only when strictly past endTimeMS. Between the end of the motion at 1000 ms and
        // endTimeMS, the sprite keeps its last pose.
        if (currentTimeMS > endTimeMS) {
            sprite.setVisibility(View.INVISIBLE);
        }
    }
}
