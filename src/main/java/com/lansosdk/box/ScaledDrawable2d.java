/*
 * Zooms a drawable's texture by rebuilding its texture coordinates around the centre 0.5.
 */
package com.lansosdk.box;

/**
 * A Drawable2d whose texture can be zoomed: a scale below 1 shows only that share of the texture,
 * around its centre.
 */
public class ScaledDrawable2d extends Drawable2d {

    public ScaledDrawable2d(Prefab shape) {
        super(shape);
    }

    public void setScale(float scale) {
        float[] coords = new float[FULL_RECTANGLE_TEX_COORDS.length];
        for (int i = 0; i < coords.length; i++) {
            // Each coordinate c becomes 0.5 + (c - 0.5) * scale: with scale 0.5, c = 0 gives 0.25
            // and c = 1 gives 0.75.
            coords[i] = 0.5f + (FULL_RECTANGLE_TEX_COORDS[i] - 0.5f) * scale;
        }
        mTexCoordArray = GlUtil.createFloatBuffer(coords);
    }
}
