package com.lansosdk.videoeditor;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for the vendor editor's file helpers.
 */
public class SDKFileUtils {

    /**
     * A new, unused file name in the folder (made when missing) with the given suffix, such as
     * ".pcm". The file itself is not created.
     */
    public static String createFile(String dir, String suffix) {
        File folder = new File(dir);
        folder.mkdirs();
        return new File(folder, UUID.randomUUID().toString() + suffix).getPath();
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * True when both files exist and hold the same number of bytes.
     */
    public static boolean equalSize(String path1, String path2) {
        return fileExist(path1) && fileExist(path2) && new File(path1).length() == new File(path2).length();
    }
}
