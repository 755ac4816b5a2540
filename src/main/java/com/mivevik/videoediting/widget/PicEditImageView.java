/*
 * Shows a bitmap through an image matrix and lets the user pan it by dragging, one axis at a time.
 * setImageBitmap records the bitmap size and resets the matrix to identity. The view size comes
 * from setViewSize or from each global layout pass. onTouch adds drag deltas to the shared matrix,
 * then constrainTranslate pulls the image back so no gap opens at the view edges.
 * setAdjustTranslate centres a smaller picture or adds a saved offset, and getCurrentTranslate
 * reads the current top-left offset back for later reuse.
 */
package com.mivevik.videoediting.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PicEditImageView extends ImageView implements View.OnTouchListener,ViewTreeObserver.OnGlobalLayoutListener{
    private boolean isReady = false;
    
    private Context context = null;

	private float startX;

	private float startY;

	/**
	 * Minimum drag distance in pixels before a move pans. It is read from the platform's touch
	 * slop in init().
	 */
	private int touchSlop = 0;
    /**
     * Once the picture is found to fit on an axis, that flag is cleared and stays cleared until
     * the next setImageBitmap.
     */
    private boolean verticalCanMove;

    private boolean horizontalCanMove;

    private int viewWidth = 0;

    private int viewHeight = 0;

    private int picWidth = 0;

	private int picHeight = 0;
    
    /**
     * Set from the bitmap together with picWidth and picHeight. getMatrixRectF maps this size
     * through the matrix.
     */
    private int imageWidth = 0;
    
    private int imageHeight = 0;


    private volatile Matrix matrix = new Matrix();
    
    public PicEditImageView(Context context,AttributeSet attrs,int defStyle) {
    	super(context,attrs,defStyle);
    	this.context = context;
    	this.setScaleType(ScaleType.MATRIX);
    	init();
    }

	public void setViewSize(int width){
		viewWidth = viewHeight = width;
	}
    
    public PicEditImageView(Context context,AttributeSet attrs){
    	this(context,attrs,0);
    }
    
    public PicEditImageView(Context context){
    	this(context,null);
    }
    
    /**
     * Registers this view as its own touch listener, so onTouch receives every touch event.
     */
    private void init(){
    	setOnTouchListener(this);
    	touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    	verticalCanMove = true;
    	horizontalCanMove = true;
    }
    
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
    
	public void setImageBitmap(Bitmap bm){
		if (bm != null){
			super.setImageBitmap(bm);
			// Both size pairs start as the bitmap's pixel size. The identity matrix set below
			// places the bitmap's top-left at the view's top-left.
			this.picWidth = this.imageWidth = bm.getWidth();
			this.picHeight = this.imageHeight = bm.getHeight();
			Log.i("PicEditImageView","picWidth = " + this.picWidth);
			Log.i("PicEditImageView","picHeight = " + this.picHeight);
	    	verticalCanMove = true;
	    	horizontalCanMove = true;
			matrix.reset();
	    	setImageMatrix(matrix);
		}
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// removeOnGlobalLayoutListener only exists from API 16, so older releases use the
		// deprecated name.
		if (Build.VERSION.SDK_INT < 16) {
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}else {
			getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}

    @Override
	public void onGlobalLayout() {
		// Runs on every layout pass, so it replaces any size given earlier through setViewSize.
		this.viewWidth = getWidth();
		this.viewHeight = getHeight();
		Log.i("PicEditImageView","width = " + this.viewWidth);
		Log.i("PicEditImageView","heigth = " + this.viewHeight);
    	setImageMatrix(matrix);
	}
	
    /**
     * Gives the image's on-screen bounds. It returns an all-zero rect when no drawable is set.
     */
    private RectF getMatrixRectF() {
    	RectF rect = new RectF();
        if (getDrawable() != null) {
            rect.set(0, 0, imageWidth, imageHeight);
            Log.i("PicEditImageView","getMatrixRectF enter " + picWidth + "-" + picHeight);
            matrix.mapRect(rect);
            Log.i("PicEditImageView","left = " + rect.left);
            Log.i("PicEditImageView","right = " + rect.right);
            Log.i("PicEditImageView","top = " + rect.top);
            Log.i("PicEditImageView","bottom = " + rect.bottom);
        }
        return rect;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("PicEditImageView","onTouch = " + event.getAction());
        float dx = 0, dy = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Each move is measured from where the last pan was applied, so slow moves add
                // up until they pass the slop.
                dx = (int)event.getRawX() - startX;
                dy = (int)event.getRawY() - startY;
                if (isBeyondTouchSlop(dx, dy)) {
                	Log.i("PicEditImageView","dx = " + dx);
                    Log.i("PicEditImageView","dy = " + dy);
                    Log.i("PicEditImageView","picWidth = " + picWidth);
                    Log.i("PicEditImageView","picHeight = " + picHeight);
                    Log.i("PicEditImageView","width = " + this.viewWidth);
                    Log.i("PicEditImageView","heigth = " + this.viewHeight);
                    // If the picture fits the view on an axis, it never pans on that axis.
                    if (this.picWidth <= this.viewWidth) {
                    	horizontalCanMove = false;
                    	dx = 0;
                    }
                    if (this.picHeight <= this.viewHeight){
                    	verticalCanMove = false;
                    	dy = 0;
                    }
                    Log.i("PicEditImageView","dx = " + dx);
                    Log.i("PicEditImageView","dy = " + dy);
                    Log.i("PicEditImageView","move");
                    // The drag is applied first and the edges are corrected afterwards. Both
                    // changes reach the screen in a single setImageMatrix call.
                    matrix.postTranslate(dx, dy);
                    constrainTranslate();
                    setImageMatrix(matrix);
                    // Unlike ACTION_DOWN, the new start position is not truncated to int.
                    startX = event.getRawX();
                    startY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_DOWN:
            	startX = (int)event.getRawX();
            	startY = (int)event.getRawY();
            	break;
        }
        // Always returns true, so the view consumes every touch sequence.
        return true;
	}
	
    private boolean isBeyondTouchSlop(float dx, float dy) {
        // Uses the straight-line distance. With a slop of 8, a move of (6, 6) has length about
        // 8.49, so it pans.
        return (Math.sqrt(dx * dx + dy * dy)) > touchSlop;
    }

    /**
     * Snaps the image back to the view edges on each axis that can still move. For example, with a
     * view 500 wide and an image 800 wide, a left edge at 30 gives deltaX -30. A right edge at 480
     * gives deltaX 20. When both checks hit, the right or bottom check wins because it is assigned
     * last.
     */
    private void constrainTranslate() {
        float deltaX = 0, deltaY = 0;
        RectF rect = getMatrixRectF();
        Log.i("PicEditImageView","bIsHoriCanMove = " + horizontalCanMove);
        Log.i("PicEditImageView","bIsVerticalCanMove = " + verticalCanMove);
        if (horizontalCanMove) {
        	Log.i("PicEditImageView","bIsHoriCanMove = " + horizontalCanMove);
            if (rect.left > 0) {
                deltaX = (int) -rect.left;
            }
            
            if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
            Log.i("PicEditImageView","deltaX = " + deltaX);
        }
        if (verticalCanMove) {
        	Log.i("PicEditImageView","bIsVerticalCanMove = " + verticalCanMove);
            if (rect.top > 0) {
                deltaY = (int) -rect.top;
            }
            
            if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
            Log.i("PicEditImageView","deltaY = " + deltaY);
        }
        
        matrix.postTranslate(deltaX, deltaY);
    }
    
    /**
     * Centres the picture on each axis where it is smaller than the view, using integer division.
     * For example, a view 500 wide and a picture 300 wide gives dx 100. The shift is added to the
     * current matrix rather than replacing it.
     */
    public void setAdjustTranslate() {
    	int dx = 0;
    	int dy = 0;
    	if (picHeight < viewHeight){
    		dy = (viewHeight - picHeight) / 2;
    		Log.i("PicEditImageView","setAdjustTranslate dy = " + dy + ",picHeight = " + picHeight);
    	}
    	if (picWidth < viewWidth){
    		dx = (viewWidth - picWidth) / 2;
    		Log.i("PicEditImageView","setAdjustTranslate dx = " + dx + ",picWidth = " + picWidth);
    	}
    	
    	matrix.postTranslate(dx, dy);
    	
    	float[] valuse = new float [9];
    	matrix.getValues(valuse);
    	for (int i = 0; i < 9; i++){
    		Log.i("PicEditImageView",i + " = " + valuse[i]);
    	}
    	setImageMatrix(matrix);
    }
    
    /**
     * Adds the offset to the current matrix. After a reset, it restores a position saved by
     * getCurrentTranslate.
     */
    public void setAdjustTranslate(Point pt) {
    	Log.i("PicEditImageView","setAdjustTranslate pt.x = " + pt.x + ",pt.y = " + pt.y);
    	
    	matrix.postTranslate(pt.x, pt.y);
    	
    	setImageMatrix(matrix);
    }

    /**
     * Returns the mapped left and top edges, truncated to int. With only translations applied,
     * this is the matrix's offset.
     */
    public Point getCurrentTranslate() {
    	Point pt = new Point(0,0);

        RectF rect = getMatrixRectF();
        pt.x = (int)rect.left;
        pt.y = (int)rect.top;

    	Log.i("PicEditImageView","pt.x = " + pt.x + ",pt.y = " + pt.y);
    	
    	return pt;
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception thrown while drawing is logged and swallowed, so that frame stays undrawn
		// instead of crashing.
		try{
			super.onDraw(canvas);
		}catch (Exception e){
			e.printStackTrace();
			Log.i("PicEditImageView","PicEditImageView error");
		}

	}    
}
