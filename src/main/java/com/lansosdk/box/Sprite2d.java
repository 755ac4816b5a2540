/*
 * Builds a model-view matrix from position, rotation and scale, multiplies it by the caller's
 * projection, and hands the result to a Texture2dProgram with the vertex buffer and the drawable's
 * texture coordinates. The setters only store values, and nothing reaches GL until draw. Draw
 * rebuilds both matrices on every call, so the setters may run in any order between draws. The
 * vertices come from the drawable unless setVertexArray has replaced them.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A textured shape placed by position, rotation (degrees) and scale: with the square from -1 to 1,
 * the scale is half its width and height, in the units of the projection it is drawn with.
 */
public class Sprite2d {

    private final ScaledDrawable2d mDrawable;
    private FloatBuffer mVertexArray;
    /**
     * Stays -1 until setTexture is called; draw passes it on as it stands.
     */
    private int mTextureId = -1;
    private float mAngle;
    /**
     * Both scales start at 0, which collapses the shape to a point, so setScale must be called
     * before anything shows.
     */
    private float mScaleX;
    private float mScaleY;
    private float mPosX;
    private float mPosY;
    private final float[] mModelViewMatrix = new float[16];
    private final float[] mMvpMatrix = new float[16];

    public Sprite2d(ScaledDrawable2d drawable) {
        mDrawable = drawable;
        mVertexArray = drawable.getVertexArray();
    }

    public void setTexture(int textureId) {
        mTextureId = textureId;
    }

    public void setRotation(float angle) {
        mAngle = angle;
    }

    public void setPosition(float x, float y) {
        mPosX = x;
        mPosY = y;
    }

    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    /**
     * Stretches the shape's vertices by these factors; a negative factor mirrors that axis.
     */
    public void setVertexArray(float xoffset, float yoffset) {
        float[] coords = new float[Drawable2d.FULL_RECTANGLE_COORDS.length];
        // Coordinates are x, y pairs, so the loop steps by two and scales each half separately.
        for (int i = 0; i < coords.length; i += 2) {
            coords[i] = Drawable2d.FULL_RECTANGLE_COORDS[i] * xoffset;
            coords[i + 1] = Drawable2d.FULL_RECTANGLE_COORDS[i + 1] * yoffset;
        }
        mVertexArray = GlUtil.createFloatBuffer(coords);
    }

    public float getRotation() {
        return mAngle;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getPositionX() {
        return mPosX;
    }

    public float getPositionY() {
        return mPosY;
    }

    public void draw(Texture2dProgram program, float[] projection, float[] texMatrix) {
        Matrix.setIdentityM(mModelViewMatrix, 0);
        // Matrix calls multiply on the right, so a vertex is scaled first, then rotated about the
        // sprite's own centre around z, then moved to the position.
        Matrix.translateM(mModelViewMatrix, 0, mPosX, mPosY, 0f);
        Matrix.rotateM(mModelViewMatrix, 0, mAngle, 0f, 0f, 1f);
        Matrix.scaleM(mModelViewMatrix, 0, mScaleX, mScaleY, 1f);
        Matrix.multiplyMM(mMvpMatrix, 0, projection, 0, mModelViewMatrix, 0);
        program.draw(mMvpMatrix, mVertexArray, mDrawable.getVertexCount(), texMatrix, mDrawable.getTexCoordArray(),
                mTextureId);
    }

    /**
     * Draws with a filter's program; the filter's shader is already the program's.
     */
    public void draw(Texture2dProgram program, float[] projection, float[] texMatrix, GPUImageFilter filter) {
        draw(program, projection, texMatrix);
    }
}
