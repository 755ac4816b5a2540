package com.lansosdk.videoeditor;

/**
 * Stand-in for the vendor editor's progress callback: the percent done of a VideoEditor job.
 */
public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
