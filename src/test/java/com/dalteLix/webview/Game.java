/*
 * Every test and Launch goes through these helpers. start brings the activity up and waits for its
 * WebView, and run lets background threads work before draining the main looper. call, callJson
 * and onBridge invoke the bridge from a separate thread, as a page's script would, then let the
 * main thread catch up. exits catches System.exit through a temporary SecurityManager, and logs
 * and scripts turn Robolectric's captured log into one string per tag for assertions.
 */
package com.dalteLix.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

// Test helper: starts BrowserActivity as Android does and plays the page's part.
final class Game {
    static ActivityController<BrowserActivity> start() throws InterruptedException {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        // init() runs once InitDoMainName's request has answered
        for (int i = 0; i < 500 && webView(controller.get()) == null; i++) {
            run(10);
        }
        return controller;
    }

    static void grant(String... permissions) {
        // Grants go through the shadow application, so they must happen before the app checks
        // them.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static WebView webView(BrowserActivity activity) {
        ViewGroup parent = activity.findViewById(R.id.webView1);
        // The WebView is the container's first child; an empty container means it is not created
        // yet, which is the null that start polls on.
        return parent.getChildCount() == 0 ? null : (WebView) parent.getChildAt(0);
    }

    // Lets other threads work for ms, then runs what waits on the main looper.
    static void run(long ms) throws InterruptedException {
        // Sleeping first lets worker threads post their results; idle then runs everything queued,
        // including what those tasks posted.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // callPlatformFunc as the page makes it: on the bridge's own thread.
    static String call(final BrowserActivity activity, String key, String data) throws Exception {
        return callJson(activity, new JSONObject().put("key", key).put("data", data).toString());
    }

    static String callJson(final BrowserActivity activity, final String json) throws Exception {
        // A one-element array carries the answer out of the anonymous Runnable; the join in
        // onBridge makes the write visible before it is read.
        final String[] answer = new String[1];
        onBridge(new Runnable() {
            public void run() {
                answer[0] = activity.callPlatformFunc(json);
            }
        });
        return answer[0];
    }

    // Runs code as the page's calls run, on the bridge's own thread, then what it left on the main looper.
    static void onBridge(Runnable code) throws InterruptedException {
        Thread bridge = new Thread(code);
        bridge.start();
        bridge.join();
        // run(0) afterwards executes whatever the bridge call posted to the main thread, so its
        // effects are visible when this returns.
        run(0);
    }

    // Runs code that ends the app; answers whether it called System.exit, which is stopped so that the tests go on.
    static boolean exits(Callable<?> code) throws Exception {
        // checkPermission is left empty so every other check, including removing the manager in
        // finally, is allowed; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            code.call();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // The manager is removed in finally so that later tests, and later exits, run without
            // it.
            System.setSecurityManager(null);
        }
    }

    // Every script handed to the page through PlatformInterfaceManager so far, a line each.
    static String scripts() {
        return logs("PlatformInterfaceManager").replace("EvaluateJavascript: ", "");
    }

    static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Each message is followed by a newline so tests can match sequences such as
            // "onPause\nonStop\n"; a tag that logged nothing gives the empty string.
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }
}
