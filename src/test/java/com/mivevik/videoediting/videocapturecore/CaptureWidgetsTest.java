package com.mivevik.videoediting.videocapturecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureWidgetsTest {

    private static <T extends View> T laidOut(T view) {
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 100);
        return view;
    }

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void clipLinesTakeOnlyTheDragsTheyAllow() {
        SeekBar noDrag = laidOut(new NoDragSeekBar(RuntimeEnvironment.getApplication(), null));
        noDrag.setMax(1000);
        drag(noDrag, 10, 800);
        assertEquals(0, noDrag.getProgress());

        NoClickSeekBar noClick = laidOut(new NoClickSeekBar(RuntimeEnvironment.getApplication(), null));
        noClick.setMax(1000);
        noClick.setmPixPerProgress(1f);
        drag(noClick, 800, 800);
        assertEquals("a tap away from the thumb", 0, noClick.getProgress());
        drag(noClick, noClick.getPaddingLeft(), 500);
        assertTrue("a drag of the thumb", noClick.getProgress() > 300);
    }

    @Test
    public void slipButtonReportsEachNewState() {
        SlipButton button = laidOut(new SlipButton(RuntimeEnvironment.getApplication(), null));
        final List<Boolean> states = new ArrayList<>();
        button.setOnStateChangeListener(new SlipButton.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean checked) {
                states.add(checked);
            }
        });
        drag(button, 20, 20);
        button.performClick();
        assertEquals("[true, false]", states.toString());
    }
}
