/*
 * Makes a BitmapSprite with a view's width and height and null as its first argument.
 */
package com.lansosdk.box;

/**
 * The layer a MediaPool keeps for an Android view drawn over its content. Nothing in the app draws
 * a view into it, so it shows nothing.
 */
public class ViewSprite extends BitmapSprite {

    public ViewSprite(int viewWidth, int viewHeight) {
        super(null, viewWidth, viewHeight);
    }
}
