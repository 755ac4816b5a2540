/*
 * Handles uncaught exceptions by building a stack trace report that ends with device details,
 * logging it, saving it to a timestamped file when external storage is mounted, and then
 * restarting the app. init must run first, because it stores the context and builds the
 * PendingIntent for the launcher activity, and restartApp uses both. The restart is an alarm set
 * about one second ahead, after which the tracked activities are finished and the process kills
 * itself.
 */
package com.mivevik.videoediting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.mivevik.videoediting.util.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created when the class loads, so getInstance needs no null check or locking.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    PendingIntent restartIntent;


    private CrashHandler() {
    }

    /**
     * 获取Singleton
     *
     * @return CrashHandler
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Called by the application at start: restartApp starts the launcher activity again.
     */
    public void init(Context context) {
        this.context = context;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        restartIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        StackTraceElement[] stackTrace = ex.getStackTrace();
        // The three extra slots hold synthetic frames for the device model, OS release and build
        // fingerprint. Line number -1 marks them as not coming from real code, and printStackTrace
        // then lists them after the real frames.
        StackTraceElement[] stackTraceElements = new StackTraceElement[stackTrace.length + 3];
        System.arraycopy(stackTrace, 0, stackTraceElements, 0, stackTrace.length);
        stackTraceElements[stackTrace.length + 0] =
                new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
        stackTraceElements[stackTrace.length + 1] =
                new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
        stackTraceElements[stackTrace.length + 2] =
                new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);
        ex.setStackTrace(stackTraceElements);
        ex.printStackTrace(printWriter);
        String result = stringWriter.toString();
        printWriter.close();
        Log.e("Mideo/MideoCrashHandler",result);
        //保存错误报告文件
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            saveLog(result, AppUtils.getFilesDirectory().getAbsolutePath());
        }
        
        Log.i("Mideo/MideoCrashHandler", "重启应用4");
        restartApp();
    }

    private void saveLog(String result, String absolutePath) {
        String time = DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()).toString();
        // There is one file name per second of crash time. A second crash in the same second opens
        // the same name, and FileOutputStream truncates it, replacing the earlier report.
        File file = new File(absolutePath, "_" + time + ".log");
        //创建输出流
        FileOutputStream outputStream;
        try {
            if (!file.exists()) file.createNewFile();
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file can't be created or opened, no report is saved, but uncaughtException
            // still goes on to restart the app.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
        BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
        //写错误数据
        try {
            bufferedWriter.write(result);
            bufferedWriter.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedWriter.close();
                outputStreamWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void restartApp() {
        Log.i("Mideo/MideoCrashHandler", "here restart app");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC alarms fire on wall-clock time without waking the device. The alarm is set before
        // the process dies so that the launcher activity reopens about 1000 ms later.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        ActivityStack.getInstance().finishAll();
        killProcess();
    }
}
