/*
 * Exercises the application's CrashHandler under Robolectric. One test calls restartApp and reads
 * its effects back from the shadow AlarmManager and ShadowProcess. The other installs a recording
 * default handler, runs the application's onCreate with storage unmounted, and checks that a crash
 * reaches the recorder unchanged.
 */
package com.mivevik.videoediting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.mivevik.videoediting.activity.XiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** What the clip screen does when the editor throws: the app starts again from its launcher. */
    @Test
    public void restartSchedulesTheLauncherAndEndsTheProcess() {
        CrashHandler.getInstance().restartApp();

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm returns the earliest alarm set; the saved Intent of its
        // PendingIntent names the component that will be started.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(XiActivity.class.getName(), restart.getComponent().getClassName());
        // ShadowProcess records killProcess calls, so this checks that restartApp ended the test's
        // own pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** A crash the application cannot log, storage being unmounted, goes on to the platform's handler. */
    @Test
    public void anUnloggedCrashGoesOnToThePlatformsHandler() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The previous default handler is saved and restored in finally, so later tests in the
        // same JVM keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handed = new Throwable[1];
        // Set before onCreate, so any handler the application installs finds this recorder as the
        // default it can pass crashes to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed[0] = e);
        try {
            RuntimeEnvironment.getApplication().onCreate();
            RuntimeException crash = new RuntimeException("crash");
            // Calls whatever default handler onCreate left in place. The crash must reach the
            // recorder as the very same object.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handed[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
