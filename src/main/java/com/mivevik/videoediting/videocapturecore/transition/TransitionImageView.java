/*
 * An ImageView that only carries a reference to an ImageTransition through setTransition and
 * getTransition, with the four standard view constructors passed to the superclass.
 */
package com.mivevik.videoediting.videocapturecore.transition;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TransitionImageView extends ImageView {

    /**
     * Stays null until setTransition is called. The view itself never starts, resumes or stops the
     * transition.
     */
    private ImageTransition transition = null;

    public TransitionImageView(Context context) {
        super(context);
    }

    public TransitionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument superclass constructor exists from API 21, as the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TransitionImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTransition(ImageTransition transition) {
        this.transition = transition;
    }

    public ImageTransition getTransition() {
        return transition;
    }
}
