/*
 * Keeps ActivityStack in step with live screens: each subclass is added on creation and removed on
 * destruction. For this to hold, subclasses must call through to both super methods.
 */
package com.mivevik.videoediting.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mivevik.videoediting.ActivityStack;

/**
 * Base of the app's screens: each one registers itself with ActivityStack while it exists, so
 * ActivityStack.finishAll can close them all.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
