/*
 * Launches the app's launcher activity, prints the visible texts of every window and draws them
 * into a PNG. It then looks in each window for a consent button; tapping it and idling the looper
 * lets any activity started by the tap be launched and captured the same way. launch and show
 * share no state beyond WindowManagerGlobal's window list, which show reads afresh each time, so
 * dialogs opened after launch are included.
 */
package com.mivevik.videoediting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Starts the app in its host, Robolectric: launches the manifest's launcher activity through the
 * real application, prints the texts on screen and saves a picture of it under target/. Where the
 * consent dialog shows, it agrees and shows the screen that follows. Not part of the test run:
 * `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // launch reads this intent's component, so a package with no launcher activity fails
        // there.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(launch);
        show("start-1", activity);

        // Every root window is searched, dialogs included, because the button may sit in a dialog
        // rather than in the activity's own view; break stops at the first window that has it.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            Button agree = TestViews.findByText(window, Button.class, "同意");
            if (agree == null) {
                continue;
            }
            System.out.println("Tapping \"" + agree.getText() + "\"");
            agree.performClick();
            // Idling runs the work the click posted, so a started activity is recorded before
            // getNextStartedActivity reads it.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                show("start-2", launch(next));
            }
            break;
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        System.out.println("Launching " + name);
        // Loaded by name, so any launcher activity works without this class naming it; the cast is
        // unchecked.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup drives the activity from create through to visible before the looper is idled.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void show(String name, Activity activity) throws Exception {
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        // Bottom window first: the activity, then its dialogs.
        windows.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        System.out.println("== Screen of " + activity.getClass().getSimpleName() + " (" + windows.size() + " windows)");
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Sized to the display in pixels; the black fill remains wherever no window is drawn.
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : windows) {
            // Hidden or detached roots are skipped for both printing and drawing.
            if (root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) {
                continue;
            }
            printTexts(root);
            int[] location = new int[2];
            // Each window is drawn at its own screen offset, so a centred dialog lands over the
            // activity; save and restore keep one window's translation from carrying into the
            // next.
            root.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            root.draw(canvas);
            canvas.restore();
        }
        // Relative to the working directory, so target must already exist there, as it does when
        // Maven runs from the project root.
        File out = new File("target", name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; texts print depth first, a parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
