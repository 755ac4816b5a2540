/*
 * Holds one GL program for drawing external video textures; loaderShader builds it again whenever
 * the filter's shader changes, and release deletes it.
 */
package com.lansosdk.box;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The GL program FilterDraw draws a video frame (external texture) with: the shader of its filter,
 * or the frame as it is. Texture coordinates come four floats a vertex.
 */
public class FilterProgram {

    private int mProgramHandle;

    public FilterProgram() {
        loaderShader(null);
    }

    /**
     * Builds the program from a filter's fragment shader (null: the frame as it is) and returns
     * its handle.
     */
    public int loaderShader(String fragmentShader) {
        // The fragment shader is linked with GlUtil.VERTEX_SHADER, so any varying it reads must be
        // named textureCoordinate; a link failure leaves the handle at 0.
        mProgramHandle = GlUtil.createProgram(fragmentShader != null ? fragmentShader
                : new GPUImageFilter().getFragmentShader());
        return mProgramHandle;
    }

    public int createTextureObject() {
        return GlUtil.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Draws the vertices as a triangle fan with the texture. The filter's shader is already the
     * program's, so the filter is not asked for anything here.
     */
    public void draw(float[] mvp, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex,
                     int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride,
                     GPUImageFilter filter) {
        // This draws a triangle fan, not a strip, so the vertices must come in fan order.
        GlUtil.drawArrays(mProgramHandle, GLES20.GL_TRIANGLE_FAN, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, mvp,
                texMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texBuffer, 4, texStride);
    }

    public void release() {
        // Zeroing the handle makes a second release do nothing.
        if (mProgramHandle > 0) {
            GLES20.glDeleteProgram(mProgramHandle);
        }
        mProgramHandle = 0;
    }
}
