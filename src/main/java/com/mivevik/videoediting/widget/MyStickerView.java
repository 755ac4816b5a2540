/*
 * Shows one movable, rotatable and scalable sticker bitmap inside a video editing screen, drawn
 * with a white outline and icons on its corners. The view sizes and places itself through layout()
 * so that its bounds are the sticker's rotated bounding box plus half an icon on every side,
 * centred on centerPoint in parent coordinates. updateCorners works out the rotated corners and an
 * offset, setImageBitmap builds the drawing matrix from that same offset, and onDraw paints
 * outline, icons and bitmap. A touch picks delete, scale/rotate, edit or drag by its distance to
 * the corner icons, and the later moves either drag the centre or rescale and turn the sticker.
 * The host Context is cast to VideoEditActivity for pausing, removing and editing, and
 * getShowBitmap renders a transformed copy for export.
 */
package com.mivevik.videoediting.widget;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.round;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.VideoEditActivity;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.entites.AddMaterialBmp;

public class MyStickerView extends View {

    private final String TAG = "MyStickerViewV1";

    /**
     * Centre of the sticker in the parent's coordinates; setViewWH places the view's left and top
     * from it, so changing it moves the whole view.
     */
    public Point centerPoint;
    /**
     * Rotation in degrees, positive turning clockwise on screen; it is stored without wrapping and
     * reduced modulo 360 only when the matrix is built.
     */
    public float rotation;
    /**
     * Factor applied to the bitmap's own size; the scale gesture keeps it between 0.1 and 3.
     */
    public float scale;
    private Bitmap sourceBitmap;
    private Bitmap scaleIconBitmap;
    private Bitmap deleteIconBitmap;
    private Bitmap editIconBitmap;
    private final Paint paint;
    private final Context context;
    private int padding;

    /**
     * Rotated corners of the scaled bitmap in this view's local coordinates, already shifted by
     * the offset and the half-icon margin.
     */
    Point topLeft, topRight, bottomLeft, bottomRight;
    /**
     * These share their objects with topLeft, bottomRight and topRight, so they move together with
     * those corners and are replaced whenever updateCorners runs.
     */
    Point deletePoint, scalePoint, editPoint;

    /**
     * Bounds last passed to layout(), in parent coordinates, already enlarged by the icon margin.
     */
    int layoutWidth, layoutHeight, layoutLeft, layoutTop;
    /**
     * Axis-aligned bounding box of the rotated, scaled bitmap, without the icon margin.
     */
    int rotatedWidth, rotatedHeight;

    /**
     * Shift that moves the rotated rectangle's centre to the centre of its bounding box; the
     * matrix and the corners both use it, so the image and the outline line up.
     */
    int offsetX, offsetY;
    Matrix matrix = new Matrix();
    Matrix helperMatrix = new Matrix();

    int viewWidth, viewHeight;
    /**
     * -1 means no gesture, 0 drag, 2 scale and rotate; it is set on ACTION_DOWN and cleared on
     * ACTION_UP.
     */
    int touchMode = -1;
    /**
     * Finger positions are kept in parent coordinates (local coordinates plus
     * layoutLeft/layoutTop) because the view itself moves under the finger during a gesture.
     */
    PointF lastPoint = new PointF();
    PointF currentPoint = new PointF();
    PointF anchorPoint = new PointF();
    PointF anchorPointB = new PointF();
    long lastClickTime = 0;
    double angle = 0;
    float scaleFactor = 1.0f;
    private boolean isHidden = false;
    private boolean showControls = true;
    /**
     * Taken from the delete icon and used for every icon, so the three icon bitmaps are assumed to
     * be the same size.
     */
    public int iconHalfWidth = 0, iconHalfHeight = 0;
    /**
     * Type 2 adds the edit icon and the font editor; types 1 and 2 pick the two export paths in
     * getShowBitmap.
     */
    public int stickerType = -1;

    private AddMaterialBmp material;
    private String text = "";


    /**
     * Sets the view size and bitmap before calling init, so init can centre the sticker at scale 1
     * and rotation 0 in a viewWidth by viewHeight area.
     */
    public MyStickerView(Context context, Bitmap sourceBitmap, int viewWidth, int viewHeight, int sType) {
        super(context);
        this.context = context;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.sourceBitmap = sourceBitmap;
        this.stickerType = sType;
        this.scaleIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_tool_box_change);
        this.deleteIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_tool_box_delete);
        this.editIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_tool_box_edit);

        // init must come after the icons are decoded, because it reads the delete icon's size
        // before placing the bitmap.
        init();

        if (sType == 2) {
            padding = AppUtils.dpToPx(context, 16.0f);
        }

    }

    public MyStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.scaleIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_tool_box_change);
        this.deleteIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_tool_box_delete);
        this.editIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_tool_box_edit);
        init();
    }

    public MyStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.scaleIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_tool_box_change);
        this.deleteIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_tool_box_delete);
        this.editIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_tool_box_edit);
        init();
    }

    public void setMaterialBmp(AddMaterialBmp material) {
        this.material = material;
    }

    /**
     * The icon half-size has to be known before setImageBitmap, since updateCorners and the matrix
     * both add it as a margin.
     */
    public void init() {

        iconHalfWidth = deleteIconBitmap.getWidth() / 2;
        iconHalfHeight = deleteIconBitmap.getHeight() / 2;

        // A view inflated from a layout has no bitmap yet; setImageBitmap places it once given one.
        if (this.sourceBitmap != null)
            setImageBitmap(this.sourceBitmap, new Point(this.viewWidth / 2, this.viewHeight / 2), 0, 1.0f);
    }

    /**
     * Grows the box by a whole icon on each axis and moves it back by half an icon, so icons
     * centred on the corners stay inside the view. Example: a 200 by 100 box centred at (300, 400)
     * with 40 by 40 icons gives left 180, top 330, width 240, height 140. The view is placed
     * directly with layout() rather than through measuring.
     */
    public void setViewWH(int width, int height, int left, int top) {
        width = width + iconHalfWidth * 2;
        height = height + iconHalfHeight * 2;
        left = left - iconHalfWidth;
        top = top - iconHalfHeight;

        this.layoutWidth = width;
        this.layoutHeight = height;
        this.layoutLeft = left;
        this.layoutTop = top;

        layout(this.layoutLeft, this.layoutTop, this.layoutLeft + this.layoutWidth, this.layoutTop + this.layoutHeight);
    }

    /**
     * Keeps the current rotated size and only recentres the view; the given Point is kept, not
     * copied.
     */
    public void setCPoint(Point cp) {
        this.centerPoint = cp;
        setViewWH(rotatedWidth, rotatedHeight, this.centerPoint.x - rotatedWidth / 2, this.centerPoint.y - rotatedHeight / 2);
    }

    /**
     * Full rebuild of the geometry: corners and offset first, then the matrix, then the view
     * bounds. The steps must stay in this order, because the matrix uses the offsetX and offsetY
     * that updateCorners sets.
     */
    public void setImageBitmap(Bitmap bitmap, Point centerPoint, float rotation, float scale) {
        this.sourceBitmap = bitmap;

        this.centerPoint = centerPoint;
        this.rotation = rotation;
        this.scale = scale;

        int imgW = (int) (sourceBitmap.getWidth() * this.scale);
        int imgH = (int) (sourceBitmap.getHeight() * this.scale);
        // The rectangle starts at (0, 0) with the scaled size; updateCorners rotates it about its
        // own centre.
        updateCorners(0, 0, imgW, imgH, rotation);

        matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Scales the bitmap, then turns it about the centre of the scaled image, the same pivot
        // updateCorners uses.
        matrix.postRotate(rotation % 360, (sourceBitmap.getWidth() * scale) / 2, (sourceBitmap.getHeight() * scale) / 2);
        // Adds the offset and the half-icon margin, which puts the drawn image exactly inside the
        // outlined corners.
        matrix.postTranslate(offsetX + iconHalfWidth, offsetY + iconHalfHeight);

        this.setViewWH(rotatedWidth, rotatedHeight, this.centerPoint.x - rotatedWidth / 2, this.centerPoint.y - rotatedHeight / 2);

        Log.i(TAG, "rotatedImageW: " + rotatedWidth + "rotatedImageH: " + rotatedHeight + "cpoint.x: " + this.centerPoint.x + "cpoint.y: " + this.centerPoint.y);
    }

    /**
     * Rotates p about pivot by angle_degs and returns a new Point rounded to whole pixels. p is
     * changed in place to become relative to pivot, and when p equals pivot the pivot object
     * itself is returned.
     */
    public static Point rotatePoint(Point pivot, Point p, float angle_degs) {
        Point rotatedPoint;
        double x;
        double y;
        double angle_rads;
        double magnitude;

        p.x = p.x - pivot.x;
        p.y = p.y - pivot.y;

        magnitude = sqrt(p.x * p.x + p.y * p.y);
        // The zero case is handled first because the angle below divides by the length.
        if (p.x == 0 && p.y == 0) {
            return pivot;
        } else {
            // Builds the polar angle in [0, 2π) from asin, one branch per quadrant, measured from
            // +x toward +y. Example: a relative point (0, -5) falls in the last branch and gets
            // 3π/2.
            if (p.x >= 0 && p.y >= 0)
                x = asin(p.y / magnitude);
            else if (p.x < 0 && p.y >= 0)
                x = PI / 2 + asin(abs(p.x) / magnitude);
            else if (p.x < 0 && p.y < 0)
                x = PI + asin(abs(p.y) / magnitude);
            else
                x = 3 * PI / 2 + asin(p.x / magnitude);
            // Adding the degrees and converting back with cos and sin rotates the point clockwise
            // on a y-down screen, the same direction as Matrix.postRotate.
            angle_rads = toRadians(toDegrees(x) + angle_degs);
            y = magnitude * sin(angle_rads);
            x = magnitude * cos(angle_rads);
            rotatedPoint = new Point();
            rotatedPoint.x = (int) round(x);
            rotatedPoint.y = (int) round(y);
            rotatedPoint.x += pivot.x;
            rotatedPoint.y += pivot.y;
            return rotatedPoint;
        }

    }

    public static double toDegrees(double angleRadians) {
        return (angleRadians * 180.0) / PI;
    }

    public static double toRadians(double angleDegrees) {
        return (angleDegrees * PI) / 180.0;
    }

    /**
     * Icons are drawn before the bitmap, so the sticker image lies over the outline and icons
     * where they overlap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isHidden) {
            return;
        }

        // Opaque near-white, 2 px wide lines; the paint was set to stroke style in the
        // constructor.
        this.paint.setARGB(255, 252, 252, 252);
        this.paint.setStrokeWidth(2);

        if (this.showControls) {
            canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, paint);
            canvas.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y, paint);
            canvas.drawLine(bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y, paint);

            canvas.drawLine(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y, paint);      //类似方框

            if (stickerType == 2) {
                canvas.drawBitmap(editIconBitmap, editPoint.x - iconHalfWidth, editPoint.y - iconHalfHeight, paint);        //编辑
            }
            canvas.drawBitmap(deleteIconBitmap, deletePoint.x - iconHalfWidth, deletePoint.y - iconHalfHeight, paint);    //删除
            canvas.drawBitmap(scaleIconBitmap, scalePoint.x - iconHalfWidth, scalePoint.y - iconHalfHeight, paint);    //放大缩小
        }

        canvas.drawBitmap(sourceBitmap, matrix, paint);
        // Each draw calls layout() again with the current geometry, so the view bounds follow any
        // change to centerPoint or the rotated size.
        this.setViewWH(rotatedWidth, rotatedHeight, this.centerPoint.x - rotatedWidth / 2, this.centerPoint.y - rotatedHeight / 2);
    }

    /**
     * Worked case: a 200 by 100 rectangle turned 90 degrees about (100, 50) gives corners spanning
     * x 50 to 150 and y -50 to 150, so w is 100 and h is 200. The offset is (-50, 50), which moves
     * topLeft from (150, -50) to (100, 0) before the icon margin is added.
     */
    public void updateCorners(int imgX1, int imgY1, int imgX2, int imgY2, float rotation) {

        Point lt = new Point(imgX1, imgY1);
        Point rt = new Point(imgX2, imgY1);
        Point rb = new Point(imgX2, imgY2);
        Point lb = new Point(imgX1, imgY2);
        Point c = new Point((imgX1 + imgX2) / 2, (imgY1 + imgY2) / 2);

        topLeft = MyStickerView.rotatePoint(c, lt, rotation);
        topRight = MyStickerView.rotatePoint(c, rt, rotation);
        bottomRight = MyStickerView.rotatePoint(c, rb, rotation);
        bottomLeft = MyStickerView.rotatePoint(c, lb, rotation);

        // w1/h1 collect the largest and w2/h2 the smallest corner coordinate; their differences
        // give the bounding box.
        int w1, w2, h1, h2;
        w1 = topLeft.x;
        w2 = topLeft.x;
        h1 = topLeft.y;
        h2 = topLeft.y;

        if (topRight.x > w1) w1 = topRight.x;
        if (bottomRight.x > w1) w1 = bottomRight.x;
        if (bottomLeft.x > w1) w1 = bottomLeft.x;
        if (topRight.x < w2) w2 = topRight.x;
        if (bottomRight.x < w2) w2 = bottomRight.x;
        if (bottomLeft.x < w2) w2 = bottomLeft.x;
        int w = w1 - w2;

        if (topRight.y > h1) h1 = topRight.y;
        if (bottomRight.y > h1) h1 = bottomRight.y;
        if (bottomLeft.y > h1) h1 = bottomLeft.y;
        if (topRight.y < h2) h2 = topRight.y;
        if (bottomRight.y < h2) h2 = bottomRight.y;
        if (bottomLeft.y < h2) h2 = bottomLeft.y;
        int h = h1 - h2;

        //以两条对角线的交点为中心计算偏移
        Point intersect = lineIntersection(bottomLeft, topRight, topLeft, bottomRight);
        // The diagonals of the rotated rectangle cross at its centre; this offset moves that
        // centre to (w/2, h/2).
        offsetX = w / 2 - intersect.x;
        offsetY = h / 2 - intersect.y;

        // The half-icon margin matches the extra space setViewWH adds, so the corners land in the
        // view's local coordinates.
        topLeft.x += (offsetX + iconHalfWidth);
        topRight.x += (offsetX + iconHalfWidth);
        bottomRight.x += (offsetX + iconHalfWidth);
        bottomLeft.x += (offsetX + iconHalfWidth);
        topLeft.y += (offsetY + iconHalfHeight);
        topRight.y += (offsetY + iconHalfHeight);
        bottomRight.y += (offsetY + iconHalfHeight);
        bottomLeft.y += (offsetY + iconHalfHeight);

        rotatedWidth = w;
        rotatedHeight = h;

        // Delete sits on the top-left corner, scale on the bottom-right and edit on the top-right,
        // wherever those corners have turned to.
        deletePoint = topLeft;
        scalePoint = bottomRight;
        editPoint = topRight;
    }

    /**
     * Intersection of the lines a1-a2 and b1-b2, found as b1 + t·(b2 - b1) with t =
     * numerator/denominator, truncated to int. The lines must not be parallel, which holds for the
     * diagonals of a rectangle with non-zero size. Example: diagonals (50,-50)-(150,150) and
     * (150,-50)-(50,150) give -20000 / -40000, so t is 0.5 and the point is (100, 50).
     */
    public Point lineIntersection(Point a1, Point a2, Point b1, Point b2) {
        Point p = new Point(0, 0);
        double numerator = (a2.y - a1.y) * (a1.x - b1.x) - (a2.x - a1.x) * (a1.y - b1.y);
        double denominator = (a2.y - a1.y) * (b2.x - b1.x) - (a2.x - a1.x) * (b2.y - b1.y);
        p.x = (int) (b1.x + (b2.x - b1.x) * numerator / denominator);
        double yi = b1.y;
        p.y = (int) (numerator * (b2.y - b1.y) / denominator + yi);
        return p;
    }

    /**
     * Takes local view coordinates and compares squared distances, so each icon is hit within a
     * circle of radius iconHalfWidth around its corner. Delete is tested first, then scale, then
     * edit; the edit corner is tested for every type, but only type 2 acts on it. Any other point,
     * including the empty margin, returns 0.
     */
    public int getTouchedPart(int x, int y) {
        int result = 0;
        int kk1 = 0;
        int kk2 = 0;
        int kk3 = 0;
        kk1 = (x - deletePoint.x) * (x - deletePoint.x) + (y - deletePoint.y) * (y - deletePoint.y);     //点击的point和删除的point的距离平方
        kk2 = (x - scalePoint.x) * (x - scalePoint.x) + (y - scalePoint.y) * (y - scalePoint.y);       //点击的point和放大拖动的point的距离平方
        kk3 = (x - editPoint.x) * (x - editPoint.x) + (y - editPoint.y) * (y - editPoint.y);         //点击的point和编辑的point的距离平方

        Log.i(TAG, "kk1:" + kk1 + "  kk2:" + kk2 + "  x,y" + x + "|" + y);
        if (kk1 < iconHalfWidth * iconHalfWidth) {    //删除
            result = 1;
        } else if (kk2 < iconHalfWidth * iconHalfWidth) { //大小变化拖动
            result = 2;
        } else if (kk3 < iconHalfWidth * iconHalfWidth) {    //编辑
            result = 3;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Needs the view's Context to be a VideoEditActivity, because every branch that calls back
     * casts to it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:    //第一个点按下

                ((VideoEditActivity) context).pausePlayback();
                ((VideoEditActivity) context).bringControlsToFront();

                // The start point for both drag and rotation is stored in parent coordinates,
                // while the hit test below uses the raw local ones.
                lastPoint.set(event.getX() + layoutLeft, event.getY() + layoutTop);
                int touchedPart = getTouchedPart((int) event.getX(), (int) event.getY());
                Log.i(TAG, "you click: " + touchedPart);
                if (touchedPart == 2) {    //大小变化
                    System.out.println("点中了控件yidong：" + event.getX() + "|" + event.getY());
                    touchMode = 2;
                    if (stickerType == 1) {
                    }
                } else if (touchedPart == 0) {         //拖动
                    touchMode = 0;
                    // Without a material, a drag only moves the sticker and does not change the
                    // control state.
                    if (material != null) {
                        ((VideoEditActivity) context).updateMaterialVisibility();
                        material.getControlView().setShowState(true);   //显示控制
                        showControls = true;
                        this.invalidate();
                    }
                } else if (touchedPart == 1) {        //删除
                    // Deleting hides the sticker and leaves touchMode unchanged, so later moves in
                    // the same gesture neither drag nor scale it.
                    this.isHidden = true;
                    this.setFocusable(false);
                    this.invalidate();
                    ((VideoEditActivity) context).removeMaterial(material);
                    if (stickerType == 1) {
                    }
                } else if (touchedPart == 3) {        //编辑
                    // The view is hidden while the font editor is open; updateBitmap makes it
                    // visible again.
                    if (stickerType == 2) {
                        ((VideoEditActivity) context).showFontEditor(material);
                        this.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // 旋转的话是根据点中心和位置来控制的，放大就是按照点中心和移动的距离成比例的进行放大或者缩小

                if (touchMode == 2) {    //放大缩小处理

                    currentPoint.set(event.getX() + layoutLeft, event.getY() + layoutTop);
                    // Half the diagonal of the unscaled bitmap, so a finger that far from the
                    // centre means scale 1. Example: a 300 by 400 bitmap gives 250, and a finger
                    // 500 px from the centre gives a scale of 2.
                    float originLength = (float) Math.sqrt((sourceBitmap.getWidth() * sourceBitmap.getWidth() + sourceBitmap.getHeight() * sourceBitmap.getHeight()) / 4.0f);        //图片中心距离原始点的距离
                    float currentLength = (float) Math.sqrt((currentPoint.x - centerPoint.x) * (currentPoint.x - centerPoint.x) + (currentPoint.y - centerPoint.y) * (currentPoint.y - centerPoint.y));    //移动的点距离影像中心点的距离，手指移动越大数字越大
                    // Scale is absolute, taken from the current finger distance, while rotation
                    // below is added step by step from the last move.
                    float sf = currentLength / originLength;    //自由缩放的比例

                    //获取和原点的距离
                    double lineA, lineB, lineC, cosB;
                    lineA = distance(lastPoint.x, lastPoint.y, centerPoint.x, centerPoint.y);     //最后的point移动的位置和中心point的距离
                    lineB = distance(currentPoint.x, currentPoint.y, lastPoint.x, lastPoint.y);   //最后的point和触摸移动位置的point的距离
                    lineC = distance(currentPoint.x, currentPoint.y, centerPoint.x, centerPoint.y);   //中心点和触摸移动位置的point的距离
                    // Law of cosines on the triangle centre, last point and current point gives
                    // the cosine of the angle turned at the centre.
                    cosB = (lineA * lineA + lineC * lineC - lineB * lineB) / (2 * lineA * lineC);    //余弦定理
                    // Float rounding can push the value just past 1 or -1, where acos would give
                    // NaN. A finger on the centre gives 0/0, which turns nothing.
                    if (cosB > 1 || Double.isNaN(cosB)) {    //余弦值不能大于1
                        Log.i(TAG, " sf:" + sf + " cosB:" + cosB);
                        cosB = 1;
                    } else if (cosB < -1) {
                        cosB = -1;
                    }
                    // acos gives only 0 to 180 degrees, so the branches below choose the sign from
                    // quadrants and the slopes c/a and d/b, with a zero a or b handled first.
                    // Example: centre at the origin, finger from (10, 0) to (10, 1): c/a is 0,
                    // less than d/b of 0.1, no negation, so about +5.7 degrees, clockwise on
                    // screen.
                    float rotationDelta = (float) ((Math.acos(cosB) / Math.PI) * 180);    //最终要旋转的角度

                    //如果缩放的时候在左半边，那计算下来的角度就要取反操作，还有就是旋转的角度在180度之内。
                    float a = lastPoint.x - centerPoint.x, b = currentPoint.x - centerPoint.x, c = lastPoint.y - centerPoint.y, d = currentPoint.y - centerPoint.y;
                    //a=x1-x2;b=x1_-x2;c=y1-y2,d=y1_-y2
                    if (a == 0) {
                        if (b > 0 && c >= 0 && d >= 0) {
                            rotationDelta = -rotationDelta;
                        } else if (b < 0 && c < 0 && d < 0) {
                            rotationDelta = -rotationDelta;
                        }
                    } else if (b == 0) {
                        if (a < 0 && c >= 0 && d >= 0) {
                            rotationDelta = -rotationDelta;
                        } else if (a > 0 && c < 0 && d < 0) {
                            rotationDelta = -rotationDelta;
                        }
                    } else if (a != 0 && b != 0 && (c / a) < (d / b)) {
                        if (a < 0 && b > 0 && c >= 0 && d >= 0) {
                            rotationDelta = -rotationDelta;
                        } else if (b < 0 && a > 0 && c < 0 && d < 0) {
                            rotationDelta = -rotationDelta;
                        }
                    } else {
                        if (!(b < 0 && a > 0 && c >= 0 && d >= 0) && !(b > 0 && a < 0 && c < 0 && d < 0)) {
                            rotationDelta = -rotationDelta;
                        }
                    }

                    // Moving the reference point makes each move event add only its own small
                    // rotation.
                    lastPoint.x = currentPoint.x;
                    lastPoint.y = currentPoint.y;

                    // Only an exact zero is raised to 0.1; anything from 3 upward is held at 3.
                    if (sf == 0) {
                        sf = 0.1f;
                    } else if (sf >= 3) {
                        sf = 3;
                    }
                    // The centre is kept, so the sticker turns and scales about its centre.
                    setImageBitmap(sourceBitmap, centerPoint, rotation + rotationDelta, sf);

                }

                // Each move adds the finger's change in parent coordinates to the centre.
                if (touchMode == 0) {    //拖动        根据手指移动的轨迹更新图片的中心点坐标
                    currentPoint.set(event.getX() + layoutLeft, event.getY() + layoutTop);

                    //更新中心点
                    this.centerPoint.x += (currentPoint.x - lastPoint.x);
                    this.centerPoint.y += (currentPoint.y - lastPoint.y);

                    // The int fields take the float change by narrowing, and lastPoint moves on
                    // even when the centre is clamped below.
                    lastPoint.x = currentPoint.x;
                    lastPoint.y = currentPoint.y;

                    //边界检测，超过屏幕边的就调整一下
                    if (this.centerPoint.x < 0) {
                        this.centerPoint.x = 0;
                    }

                    // Only the centre is clamped to the area, so up to half the sticker can reach
                    // past its edges.
                    if (this.centerPoint.x > this.viewWidth) {
                        this.centerPoint.x = this.viewWidth;
                    }

                    if (this.centerPoint.y < 0) {    //y点小于0
                        this.centerPoint.y = 0;
                    }

                    if (this.centerPoint.y > this.viewHeight) {   //y轴的点大于view的高度
                        this.centerPoint.y = this.viewHeight;
                    }

                    // Relays the view at the new centre without touching the matrix, because a
                    // drag changes neither size nor rotation.
                    setCPoint(this.centerPoint);
                    Log.i(TAG, "cpoint.x = " + this.centerPoint.x + "cpoint.y = " + this.centerPoint.y);
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Ending the gesture resets touchMode, so moves after it do nothing until the next
            // down.
            case MotionEvent.ACTION_UP:       //第一个点离开触摸点
                ((VideoEditActivity) context).bringControlsToFront();
                touchMode = -1;
                break;

            default:
                break;
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }

    /**
     * Straight-line distance between two points in pixels.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return distanceInPx;
    }

    /**
     * Hides or shows the outline and icons only; the bitmap is still drawn.
     */
    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
        invalidate();
    }

    /**
     * A null bitmap keeps the old one. Corners and the matrix are not rebuilt here, so the new
     * bitmap is drawn with the current matrix.
     */
    public void updateBitmap(Bitmap bitmap) {

        setVisibility(View.VISIBLE);
        if (bitmap != null) {
            this.sourceBitmap = bitmap;
        }
        // Redraws after 100 ms through the message queue, so it can also be called off the UI
        // thread.
        postInvalidateDelayed(100);
    }

    /**
     * Builds the export bitmap for type 1 or type 2 and returns null for any other type.
     */
    public Bitmap getShowBitmap() {
        Bitmap mbitmap = null;
        if (stickerType == 1) {      //图片
            Log.i(TAG, "mBitmap.getWidth() = " + sourceBitmap.getWidth() + "mBitmap.getHeight() = " + sourceBitmap.getHeight());
            // 这里的比例不好计算，主要是控件缩放有问题
            float scaleW1 = 480.0f;
            float scaleH1 = 480.0f;
            Matrix matrix = new Matrix();
            // Works on a copy, so the on-screen matrix stays unchanged.
            matrix.set(this.matrix);
            // The same factor on both axes keeps the aspect ratio, and it divides by viewWidth for
            // both.
            matrix.postScale(scaleW1 / viewWidth, scaleH1 / viewWidth);
            mbitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, false);
        }

        if (stickerType == 2) {
            Log.i(TAG, "mBitmap.getWidth() = " + sourceBitmap.getWidth() + "mBitmap.getHeight() = " + sourceBitmap.getHeight());
            // The background is scaled to a square with the longer side of the sticker, and the
            // decoded original is recycled once scaled.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.testbg);
            //注意长宽的问题
            int length = sourceBitmap.getWidth() > sourceBitmap.getHeight() ? sourceBitmap.getWidth() : sourceBitmap.getHeight();
            Bitmap newCover = VideoUtil.scaleBitmap(bmp, length, length);
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
            Canvas canvas = new Canvas(newCover);
            //背景变成透明的
            Paint paint01 = new Paint();
            paint01.setAlpha(0);
            //画背景  从0，0点开始画
            canvas.drawRect(0, 0, newCover.getWidth(), newCover.getHeight(), paint01);
            //在新建的图片上面画原图
            // Centred in the square on both axes.
            int k_w = (length - sourceBitmap.getWidth()) / 2;
            // Example: a 300 by 100 sticker gives a 300 square with k_w 0 and k_h 100.
            int k_h = (length - sourceBitmap.getHeight()) / 2;
            Paint paint1 = new Paint();
            canvas.drawBitmap(sourceBitmap, k_w, k_h, paint1);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            //在save和restore之间的操作都是针对图层加入了canvas的
            canvas.restore();
            //保存制作的图片
            VideoUtil.saveBitmap(newCover, AppPaths.COVER_IMAGE_FILE);
            // The square image is written to the cover file first, then exported with the same
            // matrix steps as type 1.
            Matrix matrix = new Matrix();
            matrix.set(this.matrix);
            // 这里的比例不好计算，主要是控件缩放有问题   这里是按照宽度比例取平分了，这样不变形
            float scaleW1 = 480.0f;
            float scaleH1 = 480.0f;

            matrix.postScale(scaleW1 / viewWidth, scaleH1 / viewWidth);
            mbitmap = Bitmap.createBitmap(newCover, 0, 0, newCover.getWidth(), newCover.getHeight(), matrix, false);
        }
        return mbitmap;
    }

    /**
     * Returns the live centre object in parent coordinates, not a copy, so changing it moves the
     * sticker.
     */
    public Point getShowBitmapCenterPt() {
        Log.i(TAG, "cpoint.x = " + centerPoint.x + ",cpoint.y = " + centerPoint.y);
        return centerPoint;
    }

}
