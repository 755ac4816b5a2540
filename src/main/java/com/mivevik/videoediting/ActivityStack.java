/*
 * Keeps one process-wide list of open BaseActivity instances in the order they were added, so that
 * finishAll can close every tracked activity at once and empty the list.
 */
package com.mivevik.videoediting;

import com.mivevik.videoediting.activity.BaseActivity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private static ActivityStack instance;
    private List<BaseActivity> activities = new LinkedList<BaseActivity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) instance = new ActivityStack();
        return instance;
    }

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes activities in insertion order, then clears the list so the finished activities are
     * no longer referenced from here.
     */
    public void finishAll() {
        for (BaseActivity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

}
