package com.mivevik.videoediting.okhttpprogress.listener;

/**
 * 回调接口
 */
public interface ProgressListener {
    /**
     * 传递进度数据的回调接口
     *
     * @param byteWriteOrread 已经写入或者读取的字节数
     * @param totalSize       当前流的总大小
     * @param done            当前是否完全写完或者读取完了
     */
    void onProgress(long byteWriteOrread, long totalSize, boolean done);
}
