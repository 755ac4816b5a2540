/*
 * Wraps an OkHttp ResponseBody so that every read of its data reports progress to a
 * ProgressListener. Type and length calls go straight to the wrapped body. source() builds, once,
 * a buffered source over a forwarding source that counts bytes as they pass and, after each read,
 * calls the listener with the running total, the body length and whether the end was reached.
 */
package com.mivevik.videoediting.okhttpprogress.body;

import com.mivevik.videoediting.okhttpprogress.listener.ProgressListener;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装完成的ResponseBody
 */
public class ProgressResponseBody extends ResponseBody {

    //实际的待包装响应体
    private final ResponseBody responseBody;
    //进度回调接口
    private final ProgressListener progressListener;
    //包装完成的BufferedSource
    private BufferedSource bufferedSource;

    /**
     * 构造函数，赋值
     *
     * @param responseBody     待包装的响应体
     * @param progressListener 进度回调接口
     */
    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    /**
     * 重写调用实际的响应体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    /**
     * 重写调用实际的响应体的contentLength
     *
     * @return contentLength
     */
    @Override
    public long contentLength() {
        long contentLength = 0;
        try {
            contentLength = responseBody.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns 0 when the wrapped body throws while giving its length.
        return contentLength;
    }

    /**
     * 重写进行包装source
     *
     * @return BufferedSource
     */
    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            //包装
            try {
                // Built once and cached so every reader shares one byte count; if this throws, the
                // field stays null and the next call tries again.
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bufferedSource;
    }

    /**
     * 包装
     *
     * @param source Source
     * @return Source
     */
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            //当前读取字节数
            long bytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // If the underlying read throws, the exception is logged and passed on to the
                // caller, so a broken download fails instead of ending early.
                long read = 0;
                try {
                    read = super.read(sink, byteCount);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                // A read of -1 marks the end and adds nothing. Example: reads of 8192, 8192 and
                // 1000 bytes then -1 report totals 8192, 16384, 17384 and 17384, the last with
                // done true.
                bytesRead += read == -1 ? 0 : read;
                //回调
                if (progressListener != null) {
                    try {
                        // The length is asked again on every call; OkHttp gives -1 when it is
                        // unknown, and that value is passed on as it is.
                        progressListener.onProgress(bytesRead, responseBody.contentLength(), read == -1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return read;
            }
        };
    }
}
