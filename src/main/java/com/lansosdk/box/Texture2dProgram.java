/*
 * Builds a GL program for one texture target, keeps red, green, blue and alpha factors for its
 * shader, and draws vertex strips with a given texture. The target is fixed at construction.
 * switchShader may swap the fragment shader later, and it always deletes the previous program
 * first.
 */
package com.lansosdk.box;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GL program that draws a picture texture (TEXTURE_2D) or a video frame texture (TEXTURE_EXT).
 * Its own fragment shader tints the picture by the red, green, blue and alpha percents; a shader
 * given from outside (a filter's) draws as that shader says.
 */
public class Texture2dProgram {

    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT
    }

    private final ProgramType mProgramType;
    private final int mTextureTarget;
    private int mProgramHandle;
    /**
     * Default factors of 1 leave the picture as sampled.
     */
    private final float[] mPercents = {1f, 1f, 1f, 1f};

    public Texture2dProgram(ProgramType programType) {
        this(programType, null);
    }

    public Texture2dProgram(ProgramType programType, String fragmentShader) {
        mProgramType = programType;
        // Video frames use the external OES target; every other type binds plain 2D textures.
        mTextureTarget = programType == ProgramType.TEXTURE_EXT ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        switchShader(fragmentShader);
    }

    /**
     * Rebuilds the program with another fragment shader; null gives its own.
     */
    public void switchShader(String fragmentShader) {
        release();
        if (fragmentShader == null) {
            boolean ext = mProgramType == ProgramType.TEXTURE_EXT;
            // The extension directive has to come before any other shader code, so it is
            // prepended. With percents {0.5, 1, 1, 0.5}, a white pixel (1, 1, 1, 1) is drawn as
            // (0.25, 0.5, 0.5, 0.5), because alpha also scales the colour.
            fragmentShader = (ext ? "#extension GL_OES_EGL_image_external : require\n" : "")
                    + "precision mediump float;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform " + (ext ? "samplerExternalOES" : "sampler2D") + " sTexture;\n"
                    + "uniform vec4 uPercent;\n"
                    + "void main() {\n"
                    + "  vec4 c = texture2D(sTexture, textureCoordinate);\n"
                    + "  gl_FragColor = vec4(c.rgb * uPercent.rgb, c.a) * uPercent.a;\n"
                    + "}\n";
        }
        mProgramHandle = GlUtil.createProgram(fragmentShader);
    }

    public int getProgramHandler() {
        return mProgramHandle;
    }

    public int createTextureObject() {
        return GlUtil.createTexture(mTextureTarget);
    }

    public void setRedPercent(float percent) {
        mPercents[0] = percent;
    }

    public void setGreenPercent(float percent) {
        mPercents[1] = percent;
    }

    public void setBluePercent(float percent) {
        mPercents[2] = percent;
    }

    public void setAlphaPercent(float percent) {
        mPercents[3] = percent;
    }

    /**
     * Draws the vertices (two floats each, as a triangle strip) with the texture.
     */
    void draw(float[] mvp, FloatBuffer vertices, int vertexCount, float[] texMatrix, FloatBuffer texCoords, int textureId) {
        GLES20.glUseProgram(mProgramHandle);
        // The factors are uploaded on every draw, so setter changes show at the next frame. A
        // shader without uPercent gets location -1, which GL ignores.
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgramHandle, "uPercent"), 1, mPercents, 0);
        GlUtil.drawArrays(mProgramHandle, GLES20.GL_TRIANGLE_STRIP, mTextureTarget, textureId, mvp, texMatrix,
                vertices, 0, vertexCount, 2, 0, texCoords, 2, 0);
    }

    public void release() {
        if (mProgramHandle > 0) {
            GLES20.glDeleteProgram(mProgramHandle);
        }
        // Zeroing the handle keeps a second release, or switchShader after release, from deleting
        // it again.
        mProgramHandle = 0;
    }
}
