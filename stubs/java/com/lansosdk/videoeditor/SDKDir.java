package com.lansosdk.videoeditor;

import java.io.File;

/**
 * Stand-in for the vendor editor's folders: where its temporary files go (a folder under the
 * process's temporary directory, which Android points at the app's cache).
 */
public class SDKDir {

    public static final String TMP_DIR =
            new File(System.getProperty("java.io.tmpdir"), "videoeditor").getPath() + File.separator;
}
