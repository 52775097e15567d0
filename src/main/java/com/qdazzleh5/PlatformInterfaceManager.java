/*
 * One shared registry maps names to platform functions and runs them for the page. It also posts
 * scripts to the WebView set by SetWebView. Registration and lookup are synchronized, but the
 * function itself runs outside the lock, on the caller's thread.
 */
package com.qdazzleh5;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

// Keeps the platform functions by name and hands scripts to the game's WebView.
public class PlatformInterfaceManager {
    private static final String TAG = "PlatformInterfaceManager";
    private static final PlatformInterfaceManager sInstance = new PlatformInterfaceManager();
    private final Map<String, PlatformInterface> mFuncs = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;

    public static PlatformInterfaceManager Instance() {
        return sInstance;
    }

    public synchronized void RegistPlatformFunc(String name, PlatformInterface func) {
        // Registering a name that already exists replaces the earlier function.
        this.mFuncs.put(name, func);
    }

    public String CallPlatformFunc(String name, String jsonString, String key) {
        PlatformInterface func;
        synchronized (this) {
            func = this.mFuncs.get(name);
        }
        if (func == null) {
            Log.w(TAG, "no platform function " + name);
            // An unknown name returns the empty string instead of throwing.
            return "";
        }
        return func.PlatformFunc(jsonString, key);
    }

    public void SetWebView(WebView webView) {
        this.mWebView = webView;
    }

    public void EvaluateJavascript(final String js) {
        Log.d(TAG, "EvaluateJavascript: " + js);
        // The script is posted to the main looper because a WebView may only be used on the UI
        // thread; a script posted before SetWebView is dropped.
        this.mHandler.post(new Runnable() {
            public void run() {
                if (PlatformInterfaceManager.this.mWebView != null) {
                    PlatformInterfaceManager.this.mWebView.evaluateJavascript(js, null);
                }
            }
        });
    }

    // Tells the page that the platform function has finished; the page then reads window.<name>.
    public void CallScriptFunc(String name) {
        // For example, OpenCamera gives window.PlatformCallback &&
        // window.PlatformCallback('OpenCamera');
        EvaluateJavascript("window.PlatformCallback && window.PlatformCallback('" + name + "');");
    }
}
