/*
 * Draws a filled circle with a progress ring around it and an optional percentage label in the
 * middle. Size and colors come from XML attributes read once in the constructor and are then baked
 * into three Paint objects. onDraw recomputes the center from the current view size on each pass.
 * setProgress stores the value and schedules a redraw, and only the circle is drawn until progress
 * is above zero.
 */
package com.mivevik.videoediting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mivevik.videoediting.R;

public class TasksProgressView extends View {
    private Paint paint;
    /**
     * Progress value that maps to a full 360-degree ring.
     */
    private int maxProgress = 100;
    private Context context;
    private int progress;
    private float radius;
    private float strokeWidth;
    private int circleColor;
    private int progressColor;
    private Paint textPaint;
    private int textColor;
    private float textSize;
    private boolean showText;
    private Paint circlePaint;

    public TasksProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TasksProgressView, 0, 0);

        // Each attribute is read by its styleable index, with the default used when it is absent.
        this.radius = attributes.getDimension(R.styleable.TasksProgressView_tpvRadius, 80f);
        this.strokeWidth = attributes.getDimension(R.styleable.TasksProgressView_tpvStrokeWidth, 10f);
        // A default of -1 is 0xFFFFFFFF, opaque white, used for both the fill and the ring.
        this.circleColor = attributes.getColor(R.styleable.TasksProgressView_tpvCircleColor, -1);
        this.progressColor = attributes.getColor(R.styleable.TasksProgressView_tpvRingColor, -1);
        this.showText = attributes.getBoolean(R.styleable.TasksProgressView_tpvShowText, false);
        this.textColor = attributes.getColor(R.styleable.TasksProgressView_tpvTextColor, 0xDF000000);
        this.textSize = attributes.getDimension(R.styleable.TasksProgressView_tpvTextSize, 10f);
        // The ring's stroke is centered on its path, so pushing the path out by half the stroke
        // width puts its inner edge on the circle's rim; a radius of 80 and a stroke of 10 give
        // 85, so the ring spans 80 to 90.
        arcRadius = radius + strokeWidth / 2f;
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Full line height from ascent to descent, rounded up; it is used to place the label
        // vertically.
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    private int centerX;
    private int centerY;

    private float arcRadius;
    private float textWidth;
    private float textHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = this.getWidth() / 2;
        centerY = this.getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        // At zero or negative progress, neither the ring nor the label is drawn.
        if (progress > 0) {
            RectF oval = new RectF();
            oval.left = (centerX - arcRadius);
            oval.top = (centerY - arcRadius);
            oval.right = arcRadius * 2 + (centerX - arcRadius);
            oval.bottom = arcRadius * 2 + (centerY - arcRadius);
            // Starts at -90 degrees, the top, and sweeps clockwise in proportion to progress, so
            // 25 of 100 gives 90 degrees.
            canvas.drawArc(oval, -90, ((float) progress / (float) maxProgress) * 360, false, paint);

            String text = progress + "%";
            textWidth = textPaint.measureText(text, 0, text.length());
            if (showText) {
                // Shifting the left edge by half the measured width centers the text horizontally;
                // dropping the baseline by a quarter of the line height roughly centers it
                // vertically.
                canvas.drawText(text, centerX - textWidth / 2f, centerY + textHeight / 4f, textPaint);
            }
        }
    }

    /**
     * 设置当前进度
     *
     * @param progress 当前进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets this be called from a non-UI thread; the redraw then happens later
        // on the UI thread.
        postInvalidate();
    }
}
