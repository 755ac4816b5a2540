/*
 * Lets a video sprite wake a pool that is waiting for frames.
 */
package com.lansosdk.box;

/**
 * Told by a video sprite each time a new frame has come into its texture.
 */
public interface ISpritehandler {
    void sendFrameAvailable(ISprite sprite);
}
