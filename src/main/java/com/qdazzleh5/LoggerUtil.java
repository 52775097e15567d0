/*
 * Gives the game a logback logger named H5Game. After init, every root log event also goes to
 * game.log in the app's external files folder. Because the file appender sits on the root logger,
 * events from any logger reach the file. uploadLogFile reads that same path and posts the file
 * from a background thread.
 */
package com.qdazzleh5;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

// The game's log: logcat from the start, and a file on external storage once init has run.
public class LoggerUtil {
    private static final String TAG = "LoggerUtil";
    private static final String FILE_APPENDER = "file";

    public static Logger getInstance() {
        return LoggerFactory.getLogger("H5Game");
    }

    // Writes the log to a file from now on; a file appender of an earlier init is replaced.
    public static synchronized void init(String packageName) {
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // The appender is found by its fixed name, so a second init stops and detaches the old one
        // instead of writing every line twice.
        Appender<ILoggingEvent> old = root.getAppender(FILE_APPENDER);
        if (old != null) {
            old.stop();
            root.detachAppender(old);
        }
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        // Each line holds a millisecond timestamp, the level padded to five characters and the
        // message.
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level %msg%n");
        // The encoder and the appender are both started before the appender is attached, because
        // logback ignores appenders that have not been started.
        encoder.start();
        FileAppender<ILoggingEvent> appender = new FileAppender<>();
        appender.setContext(context);
        appender.setName(FILE_APPENDER);
        appender.setFile(logFile(packageName));
        appender.setEncoder(encoder);
        appender.start();
        root.addAppender(appender);
    }

    private static String logFile(String packageName) {
        // The path is built from the external storage root; for example, package a.b gives
        // <root>/Android/data/a.b/files/logs/game.log.
        return Environment.getExternalStorageDirectory() + "/Android/data/" + packageName + "/files/logs/game.log";
    }

    // Sends the log file by HTTP POST to url, with the page's two strings as the parameters param1 and param2.
    public static void uploadLogFile(Context context, final String url, final String param1, final String param2) {
        final File logFile = new File(logFile(context.getPackageName()));
        // The work runs on a new thread because network calls are not allowed on the main thread;
        // the method returns before the upload ends.
        new Thread() {
            public void run() {
                try {
                    // The parameters are URL-encoded and joined with & when url already has a
                    // query, or with ? otherwise; for example, x?v=1 with "a b" and "c" gives
                    // x?v=1&param1=a+b&param2=c.
                    String target = url + (url.contains("?") ? "&" : "?") + "param1=" + URLEncoder.encode(param1, "UTF-8") + "&param2=" + URLEncoder.encode(param2, "UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    // A missing log file still posts, with an empty body.
                    out.write(logFile.exists() ? NetHelper.readAll(new FileInputStream(logFile)) : new byte[0]);
                    out.close();
                    // Reading the response code completes the request; failures are only logged
                    // and never reach the caller.
                    Log.i(TAG, "uploadLogFile " + url + ": HTTP " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "uploadLogFile " + url + " failed", e);
                }
            }
        }.start();
    }
}
