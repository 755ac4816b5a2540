/*
 * Slides an ISprite into its centre point along one axis during the first second after
 * startTimeMS, eased by a cosine curve, with the mode picking the direction. The constructor hides
 * and centres the sprite. update shows it within [startTimeMS, endTimeMS] and hides it after
 * endTimeMS.
 */
package com.mivevik.videoediting.videocapturecore.effect;

import android.util.Log;
import android.view.View;

import com.lansosdk.box.ISprite;

public class TranslateEffect extends SpriteEffect {
    private float centerX;
    private float centerY;
    private int mode = 0;
    private float x = 0;
    private float y = 0;

    public TranslateEffect(ISprite sprite, int totalFrame, long startTime, long endTime, boolean removeOnFinish,
                           int mode) {
        super(sprite, totalFrame, startTime, endTime, removeOnFinish);
        // Not reduced: only modes 0 to 3 move the sprite.
        this.mode = mode;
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

        if (currentTimeMS - startTimeMS >= 0 && currentTimeMS - startTimeMS <= 1000) {
            // alpha eases from 0 at 0 ms, through 0.5 at 500 ms, to 1 at 1000 ms.
            float alpha = (float) (Math.cos(Math.PI * (((currentTimeMS - startTimeMS) / 1000f) + 1)) / 2f) + 0.5f;

            switch (mode) {
                case 0: {
                    // Mode 0 moves x from -centerX to centerX, so at alpha 0.5 x is 0. Mode 1 does
                    // the same on y.
                    x = 2.0f * centerX * alpha - centerX;
                    sprite.setPosition(x, centerY);
                    break;
                }
                case 1: {
                    y = 2.0f * centerY * alpha - centerY;
                    sprite.setPosition(centerX, y);
                    break;
                }
                case 2: {
                    // Modes 2 and 3 come from the other side, from 3 * centerX (or 3 * centerY)
                    // down to the centre. Any other mode leaves the sprite centred.
                    x = -2.0f * centerX * alpha + 3.0f * centerX;
                    sprite.setPosition(x, centerY);
                    break;
                }
                case 3: {
                    y = -2.0f * centerY * alpha + 3.0f * centerY;
                    sprite.setPosition(centerX, y);
                    break;
                }
                default: {
                    sprite.setPosition(centerX, centerY);
                    break;
                }
            }
        }

        if (currentTimeMS > endTimeMS) {
            sprite.setVisibility(View.INVISIBLE);
        }
    }

}
