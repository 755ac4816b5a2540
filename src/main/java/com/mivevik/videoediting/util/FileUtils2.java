/*
 * Measures a file's length in bytes through its input stream's channel.
 */
package com.mivevik.videoediting.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils2 {

    /**
     * 通过FileInputStream(file)的channel获取文件的字节数
     *
     * The channel's size is a long, so files over 2 GB are counted in full; available() gives an
     * int estimate.
     *
     * @param f 文件
     * @return 文件的字节数，文件不存在时为0
     * @throws java.io.IOException
     */
    public static long getFileSize(File f) throws IOException {
        long size = 0;
        // A missing file gives 0 without opening anything; a directory passes this check, and then
        // FileInputStream throws.
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            size = fis.getChannel().size();
            fis.close();
        }
        return size;
    }
}
