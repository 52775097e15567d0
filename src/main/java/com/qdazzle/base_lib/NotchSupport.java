/*
 * Sets a window to short-edges cutout layout on Android P and later. Once the decor view has been
 * laid out, it passes the cutout's largest safe inset, in dp, to the callback. On earlier versions
 * the method returns at once and the callback is never called.
 */
package com.qdazzle.base_lib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

// Lets the game use the screen's cutout area (Android P and later) and tells its length.
public class NotchSupport {
    private static final NotchSupport sInstance = new NotchSupport();

    public static NotchSupport getInstance() {
        return sInstance;
    }

    public void notchsupport(final Activity activity, Window window, final NotchSupportCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        final View decorView = window.getDecorView();
        // The work is posted because root window insets are null until the view is attached, and
        // reading them at once could miss the cutout.
        decorView.post(new Runnable() {
            public void run() {
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                float length = 0;
                if (cutout != null) {
                    // Takes the largest of the four safe insets; for example, a 96 px top inset at
                    // density 3.0 gives 32.0 dp, and no cutout gives 0.
                    int px = Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()), Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
                    length = px / activity.getResources().getDisplayMetrics().density;
                }
                callback.cutoutLengthAndroidP(length);
            }
        });
    }
}
