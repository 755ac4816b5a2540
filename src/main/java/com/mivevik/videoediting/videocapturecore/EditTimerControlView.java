/*
 * Shows one material's time span on the editing timeline as a selectable area with left and right
 * handles, measured in pixels and turned into milliseconds with msPerPixel. On touch-down a handle
 * records the area's width and margin. Each move resizes the area from the offset since that
 * touch, then asks the hosting VideoEditActivity to seek and refresh material visibility. Lifting
 * the left handle writes a new start time to the attached AddMaterialBmp. Handles get touches only
 * after setShowState(true). The context must be a VideoEditActivity, since it is cast to that type
 * for screen width, seeking and pausing.
 */
package com.mivevik.videoediting.videocapturecore;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.VideoEditActivity;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.entites.AddMaterialBmp;

/**
 * 移动的编辑区域
 */
public class EditTimerControlView extends RelativeLayout implements View.OnClickListener {
    /**
     * Layout params of the selected area taken on touch-down; the drag methods do nothing while
     * this is null, as it becomes again on touch-up.
     */
    private RelativeLayout.LayoutParams areaParams;
    private Button leftButton;
    private Button rightButton;
    private RelativeLayout selectedArea;
    private RelativeLayout progressBar;
    /**
     * Raw x position, area width and the margin on the dragged handle's side at touch-down; every
     * move is measured from these, so offsets do not pile up across events.
     */
    private float touchDownX;
    private int widthAtDown = 0;
    private int marginAtDown = 0;
    private int spareHeight = 0;
    private int spareIndex = 0;
    private boolean interactive = false;    //时间轴控制区域是否可以被拖动

    /**
     * Milliseconds represented by one pixel; every pixel-to-time conversion multiplies by it.
     */
    private float msPerPixel;
    /**
     * Smallest width in pixels the area may keep; a drag that would reach it or go below is
     * ignored.
     */
    private int minWidth;
    private int startX;
    /**
     * Pixel width of the whole timeline, taken from the activity's screen width and used to work
     * out right margins.
     */
    private int totalWidth;
    private AddMaterialBmp materialBmp;
    private Context context;

    public EditTimerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews(context);
    }
    public EditTimerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupViews(context);
    }
    /**
     * Only this constructor sets msPerPixel, startX and totalWidth, and it sets them before
     * setupViews, which sizes the bar from them.
     */
    public EditTimerControlView(Context context, float msPerPixel, int startX) {
        super(context);
        this.msPerPixel = msPerPixel;
        this.minWidth = (int) (1000 / msPerPixel);  //将最小值固定为1秒
        this.context = context;
        this.startX = startX;
        this.totalWidth = ((VideoEditActivity) this.context).screenWidth;
        setupViews(context);
    }

    public void setMaterialBmp(AddMaterialBmp materialBmp) {
        this.materialBmp = materialBmp;
    }

    private void setupViews(Context context) {
        RelativeLayout.LayoutParams layoutParams;
        LayoutInflater inflater = LayoutInflater.from(context);
        progressBar = (RelativeLayout) inflater.inflate(R.layout.video_edit_progress_bar, null);
        // The bar starts 2000 ms wide unless that would pass the timeline's end. At 10 ms/px with
        // startX 100 and width 1080 it gets 200 px and right margin 780. With startX 1000, 200 px
        // would overflow, so it gets the remaining 80 px and right margin 0.
        if (startX + 2000 / msPerPixel <= totalWidth) {
            layoutParams = new RelativeLayout.LayoutParams((int) (2000 / msPerPixel), AppUtils.dpToPx(context, 40));
            layoutParams.leftMargin = startX;
            layoutParams.rightMargin = (int) (totalWidth - startX - 2000 / msPerPixel);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(totalWidth - startX, AppUtils.dpToPx(context, 40));
            layoutParams.leftMargin = startX;
            layoutParams.rightMargin = 0;
        }

        progressBar.setLayoutParams(layoutParams);

        // inflate with a null root leaves the layout unattached, so it must be added before
        // findViewById can reach the handles and area inside it.
        addView(progressBar);

        leftButton = (Button) findViewById(R.id.video_new_cut_txt_left);
        rightButton = (Button) findViewById(R.id.video_new_cut_txt_right);
        selectedArea = (RelativeLayout) findViewById(R.id.video_new_cut_relative1);
        selectedArea.setOnClickListener(this);
        setupTouchListeners();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false while not interactive means neither handle nor the area sees the
        // gesture, which then goes to views underneath.
        if (interactive) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    private void setupTouchListeners() {
        leftButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("EditTimerControlView", "left touch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getRawX();
                        areaParams = (RelativeLayout.LayoutParams) selectedArea.getLayoutParams();
                        widthAtDown = areaParams.width;
                        marginAtDown = areaParams.leftMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (materialBmp != null) {
                            Log.i("EditTimerControlView", "materialBmp.getStartTm() = " + materialBmp.getStartTm());
                            // The distance the area's left edge moved is converted to ms and added
                            // to the start time, clamped at 0. E.g. start 1500, edge moved -200 px
                            // at 10 ms/px gives -500, stored as 0.
                            int movedX = ((RelativeLayout.LayoutParams) selectedArea.getLayoutParams()).leftMargin - marginAtDown;
                            float newTm = materialBmp.getStartTm() + movedX * msPerPixel;  //本身的起始时间加上移动的时间
                            Log.i("EditTimerControlView", "newTm = " + newTm);
                            if (newTm < 0) {
                                newTm = 0f;
                            }
                            materialBmp.setStartTm(newTm);
                        }
                        // Clearing the params ends the drag, so any later move is ignored by
                        // dragLeftHandle until the next touch-down.
                        areaParams = null;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A positive moveX means the finger went right, which moves the left edge
                        // right and narrows the area.
                        float moveX = event.getRawX() - touchDownX;
                        dragLeftHandle(moveX, event.getRawX());
                        break;
                }
                return false;
            }
        });

        rightButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getRawX();
                        areaParams = (RelativeLayout.LayoutParams) selectedArea.getLayoutParams();
                        widthAtDown = areaParams.width;
                        // The right handle records the right margin instead of the left one.
                        marginAtDown = areaParams.rightMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Unlike the left handle, lifting this one stores nothing on the material.
                        areaParams = null;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The sign is reversed here. Dragging right 50 px gives moveX -50, so
                        // width 200 with right margin 300 becomes 250 wide with right margin 250.
                        float moveX = touchDownX - event.getRawX();
                        dragRightHandle(moveX);
                        break;
                }
                return false;
            }
        });
    }


    /**
     * 拖动左导航事件
     *
     * @param moveX X轴移动的距离
     */
    private void dragLeftHandle(float moveX, float rawx) {
        if (areaParams != null) {
            Log.i("EditTimerControlView", "Margin_progress = " + marginAtDown + ", Movex = " + moveX);
            Log.i("EditTimerControlView", "width_progress = " + widthAtDown + ", last_length = " + minWidth);
            // The new left margin must stay above 0 and the new width above minWidth. At 10 ms/px
            // minWidth is 100, so width 200 dragged 120 px right would give 80 and is rejected.
            // materialBmp is used below without a null check, so it must be set before a handle is
            // dragged.
            if (marginAtDown + (int) moveX > 0 && widthAtDown - (int) moveX > minWidth) {

                areaParams.width = widthAtDown - (int) moveX;
                areaParams.leftMargin = marginAtDown + (int) moveX;
                selectedArea.setLayoutParams(areaParams);
                /**
                 * 拖动时bmp时间轴移动
                 */
                float oldTime = materialBmp.getStartTm();
                // The seek target adds 30 to the pixel offset before scaling: moveX 50 at 10 ms/px
                // from a start of 1500 ms gives (30 + 50) * 10 + 1500 = 2300 ms.
                int newTime = (int) ((30 + moveX) * msPerPixel + oldTime);//时间轴的时间
                ((VideoEditActivity) context).seekToProgress(newTime);
                ((VideoEditActivity) context).updateMaterialVisibility();
                // While a handle is dragged, the material and its controls stay shown and this
                // view stays interactive and on top.
                materialBmp.getMaterialView().setVisibility(View.VISIBLE);
                materialBmp.getMaterialView().setShowControls(true);
                setShowState(true);
                bringToFront();
            }
        }
    }

    /**
     * 拖动右导航事件
     *
     * @param moveX X轴移动的距离
     */
    private void dragRightHandle(float moveX) {
        if (areaParams != null) {
            Log.i("EditTimerControlView", "Margin_progress = " + marginAtDown);
            Log.i("EditTimerControlView", "MoveX = " + moveX);
            Log.i("EditTimerControlView", "width_progress = " + widthAtDown);
            Log.i("EditTimerControlView", "last_length = " + minWidth);

            // Uses the same bounds as the left handle, applied to the right margin. The seek
            // target below is always 100 ms after the material's start, whatever the drag
            // distance.
            if (marginAtDown + (int) moveX > 0 && widthAtDown - (int) moveX > minWidth) {
                areaParams.width = widthAtDown - (int) moveX;
                areaParams.rightMargin = marginAtDown + (int) moveX;
                selectedArea.setLayoutParams(areaParams);
                /**
                 * 拖动时bmp时间轴移动
                 */
                int newTime = (int) (materialBmp.getStartTm() + 100.0F);
                ((VideoEditActivity) context).seekToProgress(newTime);
                ((VideoEditActivity) context).updateMaterialVisibility();
                materialBmp.getMaterialView().setVisibility(View.VISIBLE);
                materialBmp.getMaterialView().setShowControls(true);
                setShowState(true);
                bringToFront();
            }
        }
    }

    public void setShowState(boolean isShow) {
        if (isShow) {
            interactive = true;
            // Selected: touches pass through dispatchTouchEvent, the handles show, and the view is
            // raised among its siblings.
            selectedArea.setBackgroundResource(R.drawable.background_tool_select_area);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            bringToFront();
        } else {
            interactive = false;
            // Deselected: dispatchTouchEvent blocks touches, and GONE takes the handles out of the
            // layout.
            selectedArea.setBackgroundColor(getResources().getColor(R.color.view_edit_rolling));
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the area but keeps its width, and sets the right margin so left margin, width and
     * right margin add up to totalWidth: left 300, width 200 and total 1080 give right margin 580.
     */
    public void setLeftMargin(int left) {
        int pWidth = selectedArea.getLayoutParams().width;
        areaParams = (RelativeLayout.LayoutParams) selectedArea.getLayoutParams();
        areaParams.leftMargin = left;
        areaParams.rightMargin = totalWidth - left - pWidth;
        selectedArea.setLayoutParams(areaParams);
    }

    public float getDuration() {
        // Width in pixels times msPerPixel, so 200 px at 10 ms/px is 2000 ms.
        return selectedArea.getLayoutParams().width * msPerPixel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_new_cut_relative1: {
                ((VideoEditActivity) context).pausePlayback();
                if (leftButton.getVisibility() != View.VISIBLE) {
                    Log.i("EditTimerControlView", "timepro clicked");
                }
            }
        }
    }

}
