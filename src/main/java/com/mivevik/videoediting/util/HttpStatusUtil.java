/*
 * Only status 200 counts as success, so any other 2xx code counts as failure.
 */
package com.mivevik.videoediting.util;

/**
 * Reads the content server's status codes.
 */
public class HttpStatusUtil {

    public static boolean isSuccessCode(int code) {
        return code == 200;
    }
}
