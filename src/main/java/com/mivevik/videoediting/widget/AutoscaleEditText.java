/*
 * An edit text that animates its font size smaller or larger in fixed steps as the typed text
 * nears or drops below a set number of lines, and draws an outline behind its glyphs. Private
 * Paint objects measure the text width against a width the caller supplies through
 * setOriginalViewWidth. onTextChanged then picks shrink or enlarge, and each starts an
 * ObjectAnimator on the textSize property. A second EditText, never added to a parent, mirrors
 * this view's text, measure, layout and text size, and onDraw draws it first with a filled,
 * stroked, fake-bold paint so it shows as a border. The measuring paints and the starting size
 * exist only after the first onMeasure, so until then every measured width reads as zero.
 */
package com.mivevik.videoediting.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.AppUtils;

public class AutoscaleEditText extends EditText {

    /**
     * Measures the whole text as one line at the size of the last finished animation's target;
     * created in initMeasurePaints.
     */
    private Paint measurePaint;

    /**
     * Measures the text at one enlarge step above targetTextSize, to test whether enlarging would
     * still fit.
     */
    private Paint biggerMeasurePaint;

    /**
     * Width in pixels that each measured text width is divided by to get a line count; it stays 0
     * until setOriginalViewWidth is called, so callers need to set it before typing for the ratios
     * to mean anything.
     */
    private int originalViewWidth = 0;

    // the original text size
    private float originalTextSize = 0;

    /**
     * True from an animation's start to its end; while set, text changes start no new resize.
     */
    private boolean animating = false;

    // the text is shrunk once it comes close to this many lines
    private float linesLimit = 2;

    /**
     * Length of each resize animation in milliseconds.
     */
    private int animationDuration = 300;

    // factor applied to the current text size when shrinking, divided by when enlarging
    private float textScale = 0.7f;

    // text size the last started animation heads for
    private float targetTextSize = 48;

    // upper bound when enlarging the text
    private float maxTextSize = 100.f;

    private Context context;

    /**
     * Outline view that shares this view's text, size and bounds but is never attached to a
     * parent, so this view drives its measure, layout and drawing.
     */
    private EditText strokeView = null;

    /**
     * The stroke view's own paint; sizes are set on it directly so the outline tracks the animated
     * size.
     */
    private TextPaint strokeTextPaint = null;

    private int strokeColor;

    private int fontColor;

    public AutoscaleEditText(Context context) {
        this(context, null);
    }

    public AutoscaleEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before maxTextSize is set, and the stroke view is built last because
     * setupStrokeView copies this view's gravity and padding.
     */
    public AutoscaleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readStyleAttributes(attrs);
        this.maxTextSize = AppUtils.dpToPx(context, 48);

        // stroke view
        strokeView = new EditText(context);
        setupStrokeView();
    }

    @TargetApi(21)
    public AutoscaleEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        readStyleAttributes(attrs);
        this.maxTextSize = AppUtils.dpToPx(context, 48);
        // stroke view
        strokeView = new EditText(context);
        setupStrokeView();
    }

    /**
     * Turns the stroke view's paint into a 2-pixel fill-and-stroke, fake-bold brush with a
     * transparent shadow, and drops its background so only glyph outlines are drawn; gravity and
     * padding are copied once here, so later changes to this view are not mirrored.
     */
    public void setupStrokeView() {
        strokeTextPaint = strokeView.getPaint();
        strokeTextPaint.setStrokeWidth(2);
        strokeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokeTextPaint.setFakeBoldText(true);
        strokeTextPaint.setShadowLayer(1f, 1f, 1f, Color.TRANSPARENT);
        strokeView.setGravity(this.getGravity());

        if (Build.VERSION.SDK_INT >= 16) {
            strokeView.setBackground(null);
        } else {
            strokeView.setBackgroundDrawable(null);
        }
        strokeView.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
    }

    public void setLinesLimit(float linesLimit) {
        this.linesLimit = linesLimit;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * Defaults match the field initialisers (2 lines, scale 0.7, 300 ms), so missing attributes
     * leave the starting values unchanged.
     */
    private void readStyleAttributes(AttributeSet attrs) {
        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.AutoscaleEditText, 0, 0);

        this.linesLimit = typedArray.getFloat(R.styleable.AutoscaleEditText_aetLinesLimit, 2);
        this.textScale = typedArray.getFloat(R.styleable.AutoscaleEditText_aetTextScale, 0.7f);
        this.animationDuration = typedArray.getInteger(R.styleable.AutoscaleEditText_aetAnimationDuration, 300);

        // TypedArray instances are pooled, so this one must be recycled after reading.
        typedArray.recycle();
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skipping while animating keeps a second animation from starting before the first has
        // moved the measuring paints to its target.
        if (!animating) {
            final float numOfLinesOnScreen = getLinesOnScreen();
            float numOfBiggerLinesOnScreen = getBiggerLinesCount();

            Log.i("AutoscaleEditText", "numOfLinesOnScreen = " + numOfLinesOnScreen);
            Log.i("AutoscaleEditText", "linesLimit = " + linesLimit);
            Log.i("AutoscaleEditText", "numOfBiggerLinesOnScreen = " + numOfBiggerLinesOnScreen);

            // With linesLimit 2 and a 500 px width, a 950 px text gives 1.9 > 1.8 and shrinks;
            // otherwise enlarging needs the text at the next bigger step to stay under 1.95 lines,
            // so 900 px there gives 1.8 and enlarges.
            if (numOfLinesOnScreen > linesLimit - 0.2) {
                shrinkTextSize();
            } else if (numOfBiggerLinesOnScreen < linesLimit - 0.05) {
                enlargeTextSize();
            }

            // An empty field sets the target back to the size captured on first measure, which the
            // next bigger-step check and the next animation end both read.
            if (s == null || s.length() == 0) {
                targetTextSize = originalTextSize;
            }
        }

        super.onTextChanged(s, start, before, count);
    }

    /**
     * Line count the text would take one enlarge step up: its width at targetTextSize / textScale
     * divided by originalViewWidth.
     */
    private float getBiggerLinesCount() {
        final float textWidth = measureBiggerTextWidth();

        return textWidth / originalViewWidth;
    }

    /**
     * Line count at the measuring size, found as the single-line text width divided by
     * originalViewWidth; wrapping is not modelled, so 1.5 means the text is one and a half view
     * widths long.
     */
    private float getLinesOnScreen() {
        final float textWidth = measureTextWidth();

        return textWidth / originalViewWidth;
    }

    /**
     * Enter is consumed so a hardware keyboard cannot insert a line break; other keys go on to
     * EditText.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }

        Log.i("AutoscaleEditText", "keyCode = " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    public void setOriginalViewWidth(int width) {
        originalViewWidth = width;
    }

    /**
     * The first pass captures the laid-out text size as both originalTextSize and the target and
     * creates the measuring paints; a size of 0 counts as not yet captured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (originalTextSize == 0) {
            originalTextSize = this.getTextSize();
            this.targetTextSize = originalTextSize;

            Log.i("AutoscaleEditText", "originalTextSize = " + originalTextSize);
            initMeasurePaints();
        }

        // stroke view
        Editable editable = strokeView.getText();
        // Copies this view's text into the stroke view only when the two differ, and posts a
        // redraw so the outline shows the new text; the stroke view is then measured with the same
        // specs.
        if (editable == null || !editable.equals(this.getText())) {
            strokeView.setText(this.getText());
            postInvalidate();
        }

        /*measure stroke view */
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * All three paints start at the captured size and this view's typeface, so measured widths
     * match the drawn text until the first resize.
     */
    private void initMeasurePaints() {
        measurePaint = new Paint();
        measurePaint.setTypeface(getTypeface());
        measurePaint.setTextSize(originalTextSize);

        strokeTextPaint.setTypeface(getTypeface());
        strokeTextPaint.setTextSize(originalTextSize);

        biggerMeasurePaint = new Paint();
        biggerMeasurePaint.setTypeface(getTypeface());
        biggerMeasurePaint.setTextSize(originalTextSize);
    }

    /**
     * The next size is the current pixel size times textScale, e.g. 48 × 0.7 = 33.6; the
     * comparison lets it proceed only when textScale is below 1 and the size is positive.
     */
    private void shrinkTextSize() {
        Log.i("AutoscaleEditText", "textScale = " + textScale);

        final float smallTextSize = getTextSize() * textScale;

        Log.i("AutoscaleEditText", "smallTextSize = " + smallTextSize);

        final float curTextSize = getTextSize();

        if (curTextSize > smallTextSize) {
            targetTextSize = smallTextSize;
            animateTextSize(curTextSize, smallTextSize);
        }
    }

    /**
     * Divides by textScale, e.g. 33.6 / 0.7 = 48, and starts only when the result stays strictly
     * below maxTextSize, so a step that would reach or pass the cap is refused.
     */
    private void enlargeTextSize() {
        final float enlargedTextSize = getTextSize() / textScale;

        if (enlargedTextSize < maxTextSize) {
            targetTextSize = enlargedTextSize;
            animateTextSize(getTextSize(), enlargedTextSize);
        }
    }

    /**
     * Width of all the text on one line at measurePaint's size, or 0 before the first measure.
     */
    private float measureTextWidth() {
        if (measurePaint != null) {
            final String text = getText().toString();

            final float lineWidth = measurePaint.measureText(text);

            return lineWidth;
        } else {
            return 0;
        }
    }

    /**
     * Resizes biggerMeasurePaint on every call, since targetTextSize moves with each resize.
     */
    private float measureBiggerTextWidth() {
        if (biggerMeasurePaint != null) {
            biggerMeasurePaint.setTextSize(targetTextSize / textScale);
            final String text = getText().toString();

            final float lineWidth = biggerMeasurePaint.measureText(text);

            return lineWidth;
        } else {
            return 0;
        }
    }

    /**
     * The animator passes values taken from getTextSize(), which are pixels, so this applies them
     * as pixels instead of the scaled pixels plain setTextSize(float) would assume.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Animates the textSize property, which reaches setTextSize(float) above, while the update
     * listener copies each frame's value to the stroke paint so the outline scales with the fill.
     */
    private void animateTextSize(float from, float to) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "textSize", from, to);
        objectAnimator.setTarget(this);
        objectAnimator.setDuration(animationDuration);

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The measuring and outline paints take the target size only once the animation
                // ends, so checks made during it would still use the old size.
                measurePaint.setTextSize(targetTextSize);
                strokeTextPaint.setTextSize(targetTextSize);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                strokeTextPaint.setTextSize(value);
            }
        });

        objectAnimator.start();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Log.i("AutoscaleEditText", "dispatchKeyEventPreIme event.getAction() = " + event.getAction());
        // Handles Back on key up before the input method sees it and hands it to the hosting
        // Activity; the context must be an Activity or the cast fails.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Log.i("AutoscaleEditText", "FONT EDIT KEY BACK");
            ((Activity) getContext()).onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnEditorActionListener(OnEditorActionListener onEditorActionListener) {
        super.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Reports measurePaint's size, which is the last finished animation's target rather than the
     * mid-animation size; measurePaint exists only after the first measure.
     */
    public float getCurTextSize() {
        return measurePaint.getTextSize();
    }

    // stroke view methods
    public void setStrokeColor(int color) {
        // Colours both the stroke view's text and its paint's shadow, which setupStrokeView left
        // transparent, then redraws.
        this.strokeColor = color;
        strokeView.setTextColor(this.strokeColor);
        strokeTextPaint.setShadowLayer(1f, 1f, 1f, this.strokeColor);
        invalidate();
    }

    public void setFontColor(int color){
        this.fontColor = color;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // strokeView is assigned only after the superclass constructor returns, so calls made
        // before that skip it.
        if (strokeView != null)
            strokeView.setLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Gives the stroke view the same bounds so its glyphs line up under this view's.
        if (strokeView != null) {
            strokeView.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the fill text lands on top of the outline.
        if (strokeView != null && strokeView.getVisibility() == VISIBLE)
            strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    public void setStrokeTypeface(Typeface typeface) {
        strokeView.setTypeface(typeface);
    }

    /**
     * Invalidates so the outline disappears at once, since onDraw skips the stroke view while it
     * is not visible.
     */
    public void hideStrokeView() {
        strokeView.setVisibility(GONE);
        invalidate();
    }

    public void showStrokeView() {
        strokeView.setVisibility(VISIBLE);
    }

    /**
     * Returns the stroke view's current text colour, which setStrokeColor sets.
     */
    public int getStrokeColor() {
        return strokeView.getCurrentTextColor();
    }
}
