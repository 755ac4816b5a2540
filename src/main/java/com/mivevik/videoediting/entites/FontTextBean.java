/*
 * Carries the style of one text overlay: the string, fill colour, typeface, size and an optional
 * outline with its own colour. All six values come in through the constructor, and each has a
 * plain getter and setter; nothing is derived or validated here.
 */
package com.mivevik.videoediting.entites;

import android.graphics.Typeface;

import java.io.Serializable;

/**
 * 字体信息
 */

public class FontTextBean implements Serializable {
    //字符串
    private String mText;
    //字符色值
    private int mColor;
    //字形
    private Typeface mTypeface;
    //字号
    private float mTextSize;
    //是否描边
    private boolean mIsStroke;
    //描边色值
    private int mStrokeColor;


    public int getmStrokeColor() {
        return mStrokeColor;
    }

    public void setmStrokeColor(int mStrokeColor) {
        this.mStrokeColor = mStrokeColor;
    }

    public boolean ismIsStroke() {
        return mIsStroke;
    }

    public void setmIsStroke(boolean mIsStroke) {
        this.mIsStroke = mIsStroke;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public int getmColor() {
        return mColor;
    }

    public void setmColor(int mColor) {
        this.mColor = mColor;
    }

    public Typeface getmTypeface() {
        return mTypeface;
    }

    public void setmTypeface(Typeface mTypeface) {
        this.mTypeface = mTypeface;
    }

    public float getmTextSize() {
        return mTextSize;
    }

    public void setmTextSize(float mTextSize) {
        this.mTextSize = mTextSize;
    }

    /**
     * Argument order is text, fill colour, typeface, size, outline flag, outline colour. Both
     * colours are ints, so swapping them still compiles but paints the text with the outline
     * colour.
     */
    public FontTextBean(String mText, int mColor, Typeface mTypeface, float mTextSize,boolean mIsStroke,int mStrokeColor) {
        this.mText = mText;
        this.mColor = mColor;
        this.mTypeface = mTypeface;
        this.mTextSize = mTextSize;
        this.mIsStroke = mIsStroke;
        this.mStrokeColor = mStrokeColor;
    }
}
