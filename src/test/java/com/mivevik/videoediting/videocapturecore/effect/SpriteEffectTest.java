/*
 * Drives four SpriteEffect kinds by hand with update(time, 0) on 48-pixel sprites and checks the
 * position, scale, rotation and visibility each one leaves on its sprite at chosen times.
 */
package com.mivevik.videoediting.videocapturecore.effect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

import com.lansosdk.box.BitmapSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteEffectTest {

    private static BitmapSprite sprite() {
        return new BitmapSprite(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888), 480, 480);
    }

    @Test
    public void effectsMoveTheSpriteAsTimeAdvances() {
        BitmapSprite slid = sprite();
        SpriteEffect translate = new TranslateEffect(slid, 25, 1000, 3000, false, 1);
        // The sprite is hidden before any update and shows once time reaches 1000.
        assertEquals(View.INVISIBLE, slid.getVisibility());
        translate.update(1000, 0);
        assertEquals(View.VISIBLE, slid.getVisibility());
        // Between 1000 and 2000 y falls linearly from 720 to 240, by 240 every 500, and past 3000
        // the sprite is hidden again.
        assertEquals(480 + 240, slid.getPositionY(), 0.01f);
        translate.update(1500, 0);
        assertEquals(480, slid.getPositionY(), 0.01f);
        translate.update(2000, 0);
        assertEquals(240, slid.getPositionY(), 0.01f);
        translate.update(3001, 0);
        assertEquals(View.INVISIBLE, slid.getVisibility());

        BitmapSprite grown = sprite();
        SpriteEffect scaleMove = new ScaleMoveEffect(grown, 25, 0, 2000, false, 3);
        scaleMove.update(0, 0);
        // Scale grows from 0 at time 0 to 24 at 1000, while x moves from 480 to 240.
        assertEquals(0, grown.getScaleX(), 0.01f);
        assertEquals(480, grown.getPositionX(), 0.01f);
        scaleMove.update(1000, 0);
        assertEquals(24, grown.getScaleX(), 0.01f);
        assertEquals(240, grown.getPositionX(), 0.01f);

        BitmapSprite turned = sprite();
        SpriteEffect rotateScale = new RotateScaleEffect(turned, 25, 0, 2000, false, 0);
        rotateScale.update(0, 0);
        // Rotation goes from 15 at the start to 0 at 1000, by which time scale has reached 24.
        assertEquals(15, turned.getRotation(), 0.01f);
        rotateScale.update(1000, 0);
        assertEquals(0, turned.getRotation(), 0.01f);
        assertEquals(24, turned.getScaleX(), 0.01f);

        BitmapSprite zoomed = sprite();
        SpriteEffect scale = new ScaleEffect(zoomed, 25, 0, 4000, false, 0);
        scale.update(1000, 0);
        // At 1000 of a 4000 run the scale is 24 times 1.05, which is 25.2.
        assertEquals(24 * 1.05f, zoomed.getScaleX(), 0.01f);
    }
}
