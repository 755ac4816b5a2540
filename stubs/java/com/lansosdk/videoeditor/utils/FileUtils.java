package com.lansosdk.videoeditor.utils;

import com.lansosdk.videoeditor.SDKFileUtils;

/**
 * Stand-in for the vendor editor's file helper that the screens use.
 */
public class FileUtils {

    public static boolean fileExist(String path) {
        return SDKFileUtils.fileExist(path);
    }
}
