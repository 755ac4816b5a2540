package com.mivevik.videoediting;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs other apps into Robolectric's package manager, for the tests.
 */
public final class TestApps {

    /** The store app's package: it takes market: addresses. */
    public static final String STORE = "com.android.vending";

    private TestApps() {
    }

    /**
     * Installs pkg with one activity that takes the action with the default category and the data
     * type (when it holds a '/') or scheme given; gives the activity.
     */
    public static ComponentName install(String pkg, String action, String typeOrScheme) throws Exception {
        // The activity is always pkg + ".Main", so store gives
        // com.android.vending/com.android.vending.Main.
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A second install of the same package keeps the single activity but adds another filter
        // to it.
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (typeOrScheme.contains("/")) {
            filter.addDataType(typeOrScheme);
        } else {
            filter.addDataScheme(typeOrScheme);
        }
        pm.addIntentFilterForActivity(activity, filter);
        return activity;
    }

    /** Installs the store app. */
    public static ComponentName store() throws Exception {
        return install(STORE, Intent.ACTION_VIEW, "market");
    }
}
