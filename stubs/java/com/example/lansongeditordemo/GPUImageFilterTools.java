/*
 * The context argument is never read here.
 */
package com.example.lansongeditordemo;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for the GPUImage demo's filter factory: the editor's colour filters, one per row of
 * its filter list. Row 0 is "Normal" (the picture as it is); the others follow the filter asset
 * list (Mideo/filter/filterjson) in order.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        NORMAL, GRAYSCALE, SEPIA, INVERT, WARM
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case GRAYSCALE:
                return colourFilter("c.rgb = vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114)));");
            case SEPIA:
                return colourFilter("c.rgb = vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)),"
                        + " dot(c.rgb, vec3(0.349, 0.686, 0.168)), dot(c.rgb, vec3(0.272, 0.534, 0.131)));");
            case INVERT:
                return colourFilter("c.rgb = vec3(1.0) - c.rgb;");
            case WARM:
                return colourFilter("c.rgb = c.rgb * vec3(1.15, 1.0, 0.8);");
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * A filter whose shader reads the pixel into {@code c}, runs the given statement on it and
     * writes it out.
     */
    private static GPUImageFilter colourFilter(String statement) {
        return new GPUImageFilter("#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "  vec4 c = texture2D(sTexture, textureCoordinate);\n"
                + "  " + statement + "\n"
                + "  gl_FragColor = c;\n"
                + "}\n");
    }
}
