/*
 * Installs itself as the process-wide uncaught-exception handler and remembers the handler it
 * replaced. On a crash it writes the thread name and stack trace to crash/crash_<millis>.log in
 * the app's files folder. It then passes the exception to the earlier handler, so normal crash
 * handling still runs.
 */
package com.qdazzle.base_lib.log.logcat;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

// Writes each uncaught exception to a crash log file in the app's files, then hands it on.
public class QdLogcatCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final QdLogcatCrashHandler sInstance = new QdLogcatCrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mCrashDir;

    public static QdLogcatCrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        this.mCrashDir = new File(context.getFilesDir(), "crash");
        // This check stops a second init from storing this instance as the earlier handler, which
        // would make a crash call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        this.mCrashDir.mkdirs();
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(new File(this.mCrashDir, "crash_" + System.currentTimeMillis() + ".log")));
            writer.println("Thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (IOException e) {
            Log.e("QdLogcatCrashHandler", "can't write the crash log", e);
        }
        if (this.mDefaultHandler != null) {
            this.mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
