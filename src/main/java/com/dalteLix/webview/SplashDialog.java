/*
 * Builds in code a full-screen black dialog with the drawable named app_icon above a horizontal
 * progress bar. The caller shows it with showSplash, then sets mPageLoadingProgressBar from 0 to
 * 100 while the page loads, and finally calls hideSplash. showSplash calls the dialog directly, so
 * it belongs on the UI thread. hideSplash posts its work to the UI thread and may be called from
 * any thread.
 */
package com.dalteLix.webview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

// The full-screen splash over the game while its page loads: the app's icon and the page's progress.
public class SplashDialog {
    private final Activity mActivity;
    private final Dialog mDialog;
    /**
     * Public so the page-loading code can set the progress directly; setMax fixes its range at 0
     * to 100.
     */
    public ProgressBar mPageLoadingProgressBar;

    public SplashDialog(Activity activity) {
        this.mActivity = activity;
        this.mDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The back key cannot dismiss the dialog, so only hideSplash removes it.
        this.mDialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()));
        layout.addView(icon);
        this.mPageLoadingProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        this.mPageLoadingProgressBar.setMax(100);
        // The bar is two thirds of the screen width; for example, a 720 px wide screen gives a 480
        // px bar.
        layout.addView(this.mPageLoadingProgressBar, new LinearLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * 2 / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.mDialog.setContentView(layout);
    }

    public void showSplash() {
        this.mDialog.show();
    }

    public void hideSplash() {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                SplashDialog.this.mDialog.dismiss();
            }
        });
    }
}
