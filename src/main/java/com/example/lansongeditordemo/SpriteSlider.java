/*
 * Moves a sprite rightward over a time window, keeping it visible only from startTime until one
 * second past endTime. The caller passes a progress time to updatePosition once per frame. During
 * the first second, and from one second before endTime, each call adds stepX to an offset kept
 * between calls, so the distance moved depends on how many calls land in those spans. release
 * frees the sprite only if that was requested.
 */
package com.example.lansongeditordemo;

import android.view.View;

import com.lansosdk.box.ISprite;

public class SpriteSlider
{
    private final int spriteWidth;
    private final int spriteHeight;

    private int offsetX = 0;
    private int offsetY = 0;
    private final long startTime;
    private final long endTime;
    private final int stepX;

    private final boolean releaseOnEnd;

    private ISprite sprite;

    public SpriteSlider(ISprite sprite, int xSteps, long startTime, long endTime, boolean releaseOnEnd)
    {
        this.sprite = sprite;
        this.startTime = startTime;
        this.endTime = endTime;
        this.spriteWidth = sprite.getWidth();
        this.spriteHeight = sprite.getHeight();
        this.releaseOnEnd = releaseOnEnd;

        // Integer division: width 200 with xSteps 10 gives 10; xSteps 0 throws
        // ArithmeticException.
        this.stepX = (spriteWidth) / (2*xSteps);

        this.offsetY = spriteHeight / 2;

        sprite.setVisibility(View.INVISIBLE);
    }

    public void updatePosition(long progress)
    {
        long slideInEnd = startTime + 1000;
        long slideOutStart = endTime - 1000;

        if (progress > endTime + 1000 || progress < startTime)
        {
            sprite.setVisibility(View.INVISIBLE);
        } else
        {
            sprite.setVisibility(View.VISIBLE);

            if (progress < slideInEnd)
            {
                offsetX+= stepX;
            }

            // Not else-if: in a window shorter than two seconds, both spans overlap and one call
            // adds two steps.
            if (progress >=slideOutStart)
            {
                offsetX+= stepX;
            }
            sprite.setPosition(offsetX, offsetY);
        }
    }

    public void release()
    {
        // When releaseOnEnd is set, release must be the last call, since sprite is null
        // afterwards.
        if (releaseOnEnd)
        {
            sprite.release();
            sprite = null;
        }
    }
}
