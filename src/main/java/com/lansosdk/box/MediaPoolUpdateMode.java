/*
 * Read by the pool's draw loop on every pass to decide whether to draw.
 */
package com.lansosdk.box;

/**
 * When a MediaPool draws: once every video sprite has a new frame, once the first has, once any
 * has, or at its frame rate whatever the videos do.
 */
public enum MediaPoolUpdateMode {
    ALL_VIDEO_READY, FIRST_VIDEO_READY, ANYONE_VIDEO_READY, AUTO_FLUSH
}
