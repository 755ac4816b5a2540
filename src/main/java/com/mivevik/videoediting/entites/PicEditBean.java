/*
 * Keeps a photo's preview adjustments (flip flag, rotation angle, top-left position and scale),
 * all set by the constructor and changed one at a time through setters.
 */
package com.mivevik.videoediting.entites;

import android.graphics.Point;

import java.io.Serializable;

//存储的时候不影响结果，用于照片预览页面的翻转，平移，缩放数据存储
public class PicEditBean implements Serializable {
    private boolean isAdjust;//翻转后true，否则false
    private int roateAngle;//旋转角度
    private Point point;//pic左上顶点的坐标
    private float scale;//缩放比例

    public PicEditBean(boolean isAdjust, int roateAngle, Point point,float scale) {
        this.isAdjust = isAdjust;
        this.roateAngle = roateAngle;
        // Stores the caller's Point reference itself, so later changes to that Point object show
        // up here.
        this.point = point;
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isAdjust() {
        return isAdjust;
    }

    public void setAdjust(boolean adjust) {
        isAdjust = adjust;
    }

    public int getRoateAngle() {
        return roateAngle;
    }

    public void setRoateAngle(int roateAngle) {
        this.roateAngle = roateAngle;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
