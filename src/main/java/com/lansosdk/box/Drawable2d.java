/*
 * Holds the vertex and texture-coordinate buffers of one fixed rectangle; every Drawable2d built
 * is that rectangle.
 */
package com.lansosdk.box;

import java.nio.FloatBuffer;

/**
 * A shape to draw: its vertices (x, y each, drawn as a triangle strip) and the texture
 * coordinates that go with them.
 */
public class Drawable2d {

    public enum Prefab {
        /**
         * The square from -1 to 1 on both axes, with the whole texture on it.
         */
        FULL_RECTANGLE
    }

    /**
     * Strip order is bottom-left, bottom-right, top-left, top-right, so the first three points and
     * the last three points make the two triangles.
     */
    static final float[] FULL_RECTANGLE_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Each texture corner matches the vertex in the same place, with (0,0) at (-1,-1).
     */
    static final float[] FULL_RECTANGLE_TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer mVertexArray;
    protected FloatBuffer mTexCoordArray;

    public Drawable2d(Prefab shape) {
        mVertexArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
        mTexCoordArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public int getVertexCount() {
        // Eight floats at two per vertex gives 4 vertices.
        return FULL_RECTANGLE_COORDS.length / 2;
    }
}
