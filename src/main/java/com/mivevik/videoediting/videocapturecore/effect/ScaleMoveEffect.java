/*
 * Grows an ISprite from scale 0 to 100 while moving it to its centre point over the first second
 * after startTimeMS, eased by a cosine curve. The mode picks the starting corner. The constructor
 * hides and centres the sprite. update shows it within [startTimeMS, endTimeMS] and hides it after
 * endTimeMS.
 */
package com.mivevik.videoediting.videocapturecore.effect;

import android.util.Log;
import android.view.View;

import com.lansosdk.box.ISprite;

public class ScaleMoveEffect extends SpriteEffect {
    private float centerX;
    private float centerY;
    private int mode = 0;
    private float x = 0;
    private float y = 0;

    public ScaleMoveEffect(ISprite sprite, int totalFrame, long startTime, long endTime, boolean removeOnFinish,
                           int mode) {
        super(sprite, totalFrame, startTime, endTime, removeOnFinish);
        // Not reduced: only modes 0 to 3 animate. Any other value keeps the sprite at the centre
        // without changing its scale.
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
            // Ease-in-out from 0 to 1: cos(pi) gives alpha 0 at 0 ms, cos(1.5 pi) gives 0.5 at 500
            // ms, and cos(2 pi) gives 1 at 1000 ms.
            float alpha = (float) (Math.cos(Math.PI * (((currentTimeMS - startTimeMS) / 1000f) + 1)) / 2f) + 0.5f;

            switch (mode) {
                case 0: {
                    sprite.setScale(100 * alpha);
                    // Mode 0 starts at (0, 0) and ends at (centerX, centerY). At alpha 0.5 the
                    // sprite sits at half the centre coordinates with scale 50.
                    x = centerX * alpha;
                    y = centerY * alpha;
                    sprite.setPosition(x, y);
                    break;
                }
                case 1: {
                    sprite.setScale(100 * alpha);
                    // Modes 1 to 3 start from the far x edge (2 * centerX), the far y edge, or
                    // both, and meet at the same centre.
                    x = centerX * 2f - centerX * alpha;
                    y = centerY * alpha;
                    sprite.setPosition(x, y);
                    break;
                }
                case 2: {
                    sprite.setScale(100 * alpha);
                    x = centerX * alpha;
                    y = centerY * 2f - centerY * alpha;
                    sprite.setPosition(x, y);
                    break;
                }
                case 3: {
                    sprite.setScale(100 * alpha);
                    x = centerX * 2f - centerX * alpha;
                    y = centerY * 2f - centerY * alpha;
                    sprite.setPosition(x, y);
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
