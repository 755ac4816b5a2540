/*
 * Shared GL building blocks for the box's drawing classes. They provide direct float buffers for
 * vertex data, programs linked from one common vertex shader and any fragment shader, texture
 * creation, and a draw call that binds everything, draws and unbinds again. Every method except
 * createFloatBuffer needs a GL context current on the calling thread.
 */
package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers of the box: buffers, programs and textures.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /**
     * Filled once in the static block below; it is one shared array, so callers must not write
     * into it.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * The vertex shader of every box program: it places aPosition by uMVPMatrix and hands the
     * fragment shader textureCoordinate, aTextureCoord turned by uTexMatrix.
     */
    static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  textureCoordinate = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, in a direct buffer with native byte order, because GL reads this
        // memory itself, outside the Java heap.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        // Rewinds after put, which leaves the position at the end; without this, GL would start
        // reading past the data.
        buffer.position(0);
        return buffer;
    }

    /**
     * Compiles VERTEX_SHADER and the fragment shader into a program; 0 when that fails.
     */
    static int createProgram(String fragmentShader) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // The shaders stay alive while attached, so they can be flagged for deletion now and are
        // freed when the program is.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // On failure the program is deleted and 0 is returned, which GL treats as no program.
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "cannot link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile is only logged, together with its source, and the shader is still
        // returned; the link check in createProgram then reports the failure.
        if (compiled[0] == 0) {
            Log.e(TAG, "cannot compile shader: " + GLES20.glGetShaderInfoLog(shader) + "\n" + source);
        }
        return shader;
    }

    /**
     * A new texture of the target (GL_TEXTURE_2D or the external video texture), smoothly
     * sampled and clamped at its edges.
     */
    static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        // Linear filtering with no mipmaps, plus edge clamping, which external textures accept and
        // which works for sizes that are not powers of two.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Draws count vertices as a triangle strip or fan with program: binds the texture to unit 0,
     * sets the matrices and feeds the attributes (texCoordsPerVertex floats of texture coordinate
     * a vertex).
     */
    static void drawArrays(int program, int mode, int target, int textureId, float[] mvp, float[] texMatrix,
                           FloatBuffer vertices, int first, int count, int coordsPerVertex, int vertexStride,
                           FloatBuffer texCoords, int texCoordsPerVertex, int texStride) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        // Locations are looked up by name on every draw, so any program used here must declare
        // uMVPMatrix, uTexMatrix, aPosition and aTextureCoord, as VERTEX_SHADER does.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        // Strides are in bytes: two floats per vertex, packed, gives 8, and 0 also means tightly
        // packed.
        GLES20.glVertexAttribPointer(position, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertices);
        int texCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, texCoordsPerVertex, GLES20.GL_FLOAT, false, texStride, texCoords);
        GLES20.glDrawArrays(mode, first, count);
        // Disabling the attributes, unbinding the texture and clearing the program leave no state
        // behind for the next draw, which may use another program or target.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }
}
