package com.mivevik.videoediting.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils2 {

    /**
     * 通过FileInputStream(file).available()获取文件的字节数
     *
     * FileInputStream(file).available()方法用来返回下次请求时， 同步地估计此输入流可以不受阻塞地读取（或跳过）的剩余字节数
     *
     * 这是FileInputStream重用的方法，如果是其他的流，就另当别论
     *
     * @param f 文件
     * @return 文件的字节数，文件不存在时为0
     * @throws java.io.IOException
     */
    public static long getFileSize(File f) throws IOException {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        }
        return size;
    }
}
