/*
 * Checks BrowserActivity under Robolectric through what it leaves behind: the URL and scripts its
 * WebView received, the dialogs and toasts it showed, the intents it started and the log lines
 * under given tags. Each test first brings the activity up with Game.start, which waits until the
 * WebView exists. It then drives the activity directly or through the WebView's shadowed clients,
 * as the page or the system would. Calls that end the app are wrapped in Game.exits, and Game.run
 * follows each click or callback so that work posted to the main looper has run before anything is
 * asserted.
 */
package com.dalteLix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * mSplashDialog is a static field, so it is read by reflection with get(null); the progress
     * bar inside that dialog is the one that page-loading progress drives.
     */
    private static ProgressBar splashProgressBar() throws Exception {
        Field splash = BrowserActivity.class.getDeclaredField("mSplashDialog");
        splash.setAccessible(true);
        return ((SplashDialog) splash.get(null)).mPageLoadingProgressBar;
    }

    @Test
    public void launchLoadsTheGameFullScreenBehindTheSplash() throws Exception {
        BrowserActivity activity = Game.start().get();
        WebView webView = Game.webView(activity);
        assertNotNull(webView);
        assertEquals("http://localhost:8360/h5game/index.html?app_id=10001&channelId=1", shadowOf(webView).getLastLoadedUrl());
        // Identity comparison: the activity itself is registered under the name "common_sdk", so
        // the page's calls land on its own @JavascriptInterface methods.
        assertTrue(shadowOf(webView).getJavascriptInterface("common_sdk") == activity);
        // The flag is tested as a bit in the window's flags, since other flags may be set
        // alongside it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(splashProgressBar().isShown());
        assertTrue(Game.logs("BrowserActivity").contains("SDK初始化成功"));
        assertTrue(Game.logs("IronSource").contains("init YOUR_IRONSOURCE_APP_KEY: true"));
    }

    @Test
    public void pageProgressFillsTheSplashAndTheFinishedPageGetsTheBuildTime() throws Exception {
        BrowserActivity activity = Game.start().get();
        WebView webView = Game.webView(activity);
        // Progress reported to the chrome client is copied straight to the splash bar: 60 in, 60
        // shown.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, splashProgressBar().getProgress());
        // Finishing the page makes the activity hand it a script that sets window.BuildTime.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals("window.BuildTime=20261216", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void linksGoToAnOutsideAppAndANewIntentLoadsItsUrl() throws Exception {
        ActivityController<BrowserActivity> controller = Game.start();
        WebView webView = Game.webView(controller.get());
        // A true result means the WebView does not load the link itself; the URL goes out as an
        // ACTION_VIEW intent, and the game page stays the last loaded URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/news"));
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());
        assertEquals("http://localhost:8360/h5game/index.html?app_id=10001&channelId=1", shadowOf(webView).getLastLoadedUrl());
        // A new intent that carries data replaces the page with its URL, while one without data
        // leaves the page unchanged.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8360/h5game/event.html")));
        assertEquals("http://localhost:8360/h5game/event.html", shadowOf(webView).getLastLoadedUrl());
        controller.newIntent(new Intent());
        assertEquals("http://localhost:8360/h5game/event.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backKeyAsksThePageThenTheQuitDialogDecides() throws Exception {
        final BrowserActivity activity = Game.start().get();
        final WebView webView = Game.webView(activity);
        // The back key is consumed and turned into a script: the page's own onBackPressed if it
        // defines one, otherwise a call back through the bridge to quitGameConfirm, which the test
        // then calls itself.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("if(window.onBackPressed) \nwindow.onBackPressed();\nelse\ncommon_sdk.quitGameConfirm();", shadowOf(webView).getLastEvaluatedJavascript());

        activity.quitGameConfirm();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses the dialog, and the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.run(0);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.quitGameConfirm();
        // The positive button does not end the app at once; it first asks the page to run
        // CalNoticeInfo and waits for the page's answer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.run(0);
        assertEquals("window.CalNoticeInfo && window.CalNoticeInfo();", shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
        // Feeding the script's callback a result, here "null", is what ends the app: exits reports
        // that System.exit was called, and the activity is also finishing.
        assertTrue(Game.exits(new Callable<Object>() {
            public Object call() {
                shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
                return null;
            }
        }));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitGameEndsTheApp() throws Exception {
        final BrowserActivity activity = Game.start().get();
        assertTrue(Game.exits(new Callable<Object>() {
            public Object call() {
                activity.QuitGame();
                return null;
            }
        }));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDownloadAsksFirst() throws Exception {
        BrowserActivity activity = Game.start().get();
        WebView webView = Game.webView(activity);
        // The third case, 0, stands for cancelling the dialog without any button; refusal and
        // cancel give the same toast, and each round adds exactly one toast, hence the count i +
        // 1.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0};
        String[] toasts = {"fake message: i'll download...", "fake message: refuse download...", "fake message: refuse download..."};
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(webView).getDownloadListener().onDownloadStart("http://localhost:8360/h5game/patch.zip", "agent", "attachment", "application/zip", 10);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("allow to download？", shadowOf(dialog).getTitle().toString());
            if (buttons[i] != 0) {
                dialog.getButton(buttons[i]).performClick();
            } else {
                dialog.cancel();
            }
            Game.run(0);
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void lifecycleReachesTheSdkAndTheAds() throws Exception {
        ActivityController<BrowserActivity> controller = Game.start();
        WebView webView = Game.webView(controller.get());
        // The "GDSDK" tag sees the whole sequence from onStart to onDestroy, while the
        // "IronSource" tag is expected to end with onResume then onPause.
        controller.pause().stop().destroy();
        assertTrue(Game.logs("GDSDK").contains("onStart\nonResume\nonPause\nonStop\nonDestroy\n"));
        assertTrue(Game.logs("IronSource").endsWith("onResume\nonPause\n"));
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void keyboardHeightChangesReachThePage() throws Exception {
        BrowserActivity activity = Game.start().get();
        WebView webView = Game.webView(activity);
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // Changing the screen height and dispatching a global layout makes the activity report a
        // keyboard height to the page: 170 at 300dp and 0 back at 470dp, which is the difference
        // from 470dp.
        RuntimeEnvironment.setQualifiers("+h300dp");
        observer.dispatchOnGlobalLayout();
        assertEquals("window.KeyboardListener && window.KeyboardListener(170);", shadowOf(webView).getLastEvaluatedJavascript());
        // The marker checks that a second layout with an unchanged height sends nothing, so the
        // last script stays the marker.
        webView.evaluateJavascript("marker", null);
        observer.dispatchOnGlobalLayout();
        assertEquals("marker", shadowOf(webView).getLastEvaluatedJavascript());
        RuntimeEnvironment.setQualifiers("+h470dp");
        observer.dispatchOnGlobalLayout();
        assertEquals("window.KeyboardListener && window.KeyboardListener(0);", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void memoryAndWebViewCache() throws Exception {
        BrowserActivity activity = Game.start().get();
        // Collecting garbage before each reading keeps leftovers from start-up out of the
        // comparison.
        System.gc();
        double before = Double.parseDouble(activity.GetNativeVirtualSize());
        // 64 << 20 is 67,108,864 bytes; the test expects the reported figure to rise by more than
        // 32 across this allocation.
        byte[] block = new byte[64 << 20];
        System.gc();
        double after = Double.parseDouble(activity.GetNativeVirtualSize());
        // Reading block.length keeps the array in use until after the second measurement, so it
        // cannot be collected before then.
        assertTrue(before + " then " + after, block.length > 0 && after > before + 32);
        activity.ClearWebViewCache();
        assertTrue(shadowOf(Game.webView(activity)).wasClearCacheCalled());
    }

    @Test
    public void ownPlatformFunctions() throws Exception {
        BrowserActivity activity = Game.start().get();
        WebView webView = Game.webView(activity);
        // RebootApp answers "true" and reloads the WebView exactly once.
        assertEquals("true", Game.call(activity, "RebootApp", ""));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        Game.call(activity, "SetBrightness", "0.4");
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        // A value that does not parse as a number is ignored, so the brightness stays at 0.4.
        Game.call(activity, "SetBrightness", "bright");
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        // GetBrightness answers through a script that sets window.GetBrightness and then calls
        // PlatformCallback with the key.
        Game.call(activity, "GetBrightness", "");
        assertTrue(Game.scripts(), Game.scripts().contains("window.GetBrightness = '0.4';\n" + "window.PlatformCallback && window.PlatformCallback('GetBrightness');"));
        assertEquals("true", Game.call(activity, "CloseFlashScreen", ""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An unknown key and JSON that does not parse both answer the empty string instead of
        // throwing.
        assertEquals("", Game.call(activity, "NoSuchFunction", ""));
        assertEquals("", Game.callJson(activity, "{not json"));
    }
}
