/*
 * Each test builds one widget directly from the application context and lays it out or feeds it a
 * picture. It then checks the numbers the widget ends with: text size, checked button, frame
 * position or exported pixels.
 */
package com.mivevik.videoediting.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivevik.videoediting.util.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Widgets as no screen makes them yet: built with a style resource, inflated from a layout, given
 * a child layout, or holding a text taller than wide.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anOutlinedTextBuiltWithAStyleResourceMeasuresAtItsOwnSize() {
        // The style attribute and style resource are both zero, and after measuring at exactly 272
        // wide the current text size must equal the configured one with no tolerance.
        AutoscaleEditText text = new AutoscaleEditText(context, null, 0, 0);
        text.measure(View.MeasureSpec.makeMeasureSpec(272, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(text.getTextSize(), text.getCurTextSize(), 0f);
    }

    @Test
    public void theRadioGroupTakesAndLetsGoALayoutWithoutAButton() {
        MyRadioGroup group = new MyRadioGroup(context);
        RadioButton zoom = new RadioButton(context);
        group.addView(zoom);
        zoom.setChecked(true);
        LinearLayout labels = new LinearLayout(context);
        labels.addView(new TextView(context));
        group.addView(labels);
        // The layout counts as an ordinary child, and removing it must leave the button's check in
        // place.
        assertEquals(2, group.getChildCount());
        group.removeView(labels);
        assertEquals(zoom.getId(), group.getCheckedRadioButtonId());
    }

    @Test
    public void aStickerFromALayoutIsPlacedOnceGivenItsPicture() {
        MyStickerView sticker = new MyStickerView(context, Robolectric.buildAttributeSet().build());
        sticker.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), new Point(160, 160), 0, 1f);
        // framed with half an icon on each side
        assertEquals(160 - 50 - sticker.iconHalfWidth, sticker.getLeft());
        assertEquals(100 + 2 * sticker.iconHalfWidth, sticker.getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTallTextStickerExportsWhole() {
        // red over blue, 40 x 80
        Bitmap tall = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tall);
        canvas.drawColor(Color.BLUE);
        // Clipping to the top 40 rows makes the second fill red only there, which leaves rows 40
        // to 79 blue.
        canvas.clipRect(0, 0, 40, 40);
        canvas.drawColor(Color.RED);
        MyStickerView sticker = new MyStickerView(context, tall, 320, 320, 2);
        // The folder is made before the export below runs, so that step finds it in place.
        new File(AppPaths.VIDEOTOOL_DIR).mkdirs();

        // squared to 80 x 80 and scaled by 480 / 320 for the video
        Bitmap shown = sticker.getShowBitmap();
        // 80 times 480/320 is 120. Row 3 maps back to row 2 of the original, in the red half, and
        // row 116 maps to about row 77, in the blue half, both at the middle column x 60.
        assertEquals(120, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(60, 3));
        assertEquals(Color.BLUE, shown.getPixel(60, 116));
    }
}
