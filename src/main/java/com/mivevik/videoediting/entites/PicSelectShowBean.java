/*
 * Pairs a picture path with a boolean mIsAdd flag; both come from the constructor and can be
 * changed through setters.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;

public class PicSelectShowBean implements Serializable {
    private boolean mIsAdd;
    private String mPath;

    public PicSelectShowBean(boolean mIsAdd, String mPath) {
        this.mIsAdd = mIsAdd;
        this.mPath = mPath;
    }

    public boolean ismIsAdd() {
        return mIsAdd;
    }

    public void setmIsAdd(boolean mIsAdd) {
        this.mIsAdd = mIsAdd;
    }

    public String getmPath() {
        return mPath;
    }

    public void setmPath(String mPath) {
        this.mPath = mPath;
    }
}
