package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Stand-in for GPUImage's filter base class, as the video engine (com.lansosdk.box) uses it: a
 * filter is a fragment shader over the external (video) texture, which the engine compiles into a
 * program of its own and then binds the filter to. The shader reads the varying
 * {@code textureCoordinate} and the sampler {@code sTexture}. The no-arg filter shows the picture
 * as it is.
 */
public class GPUImageFilter {

    private final String mFragmentShader;

    public GPUImageFilter() {
        this("#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, textureCoordinate);\n"
                + "}\n");
    }

    public GPUImageFilter(String fragmentShader) {
        mFragmentShader = fragmentShader;
    }

    /**
     * The fragment shader the engine compiles for this filter.
     */
    public String getFragmentShader() {
        return mFragmentShader;
    }

    /**
     * Binds the filter to the program its shader was compiled into: its sampler reads texture
     * unit 0, where the engine binds the picture. Call on the GL thread.
     */
    public void bindProgram(int program) {
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
    }

    /**
     * Destroys the filter. It holds no GL objects of its own: the program belongs to the engine.
     */
    public void destroy() {
    }
}
