/*
 * initSo ignores its context.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

/**
 * Stand-in for the vendor's video engine loader. The real one loads the engine's native
 * libraries; here the engine is the ffmpeg-backed replacement in stubs/java, so there is nothing
 * to load.
 */
public class LanSoEditor {

    public static void initSo(Context context) {
    }
}
