// Stand-in for the rewarded-video ad network's SDK, which no registry serves: it only lets the app's code run.
// Once initialised with an app key it "plays" a video at once (opened, rewarded, closed); before that it refuses.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public class IronSource {
    private static final String TAG = "IronSource";
    private static boolean sInitialized = false;
    private static RewardedVideoListener sListener;

    public static void init(Activity activity, String appKey) {
        sInitialized = appKey != null && !appKey.isEmpty();
        Log.i(TAG, "init " + appKey + ": " + sInitialized);
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    /**
     * Unlike the real SDK, which plays the ad and reports its events later as they happen, this
     * stub calls the listener at once on the caller's thread.
     */
    public static void showRewardedVideo(String placementName) {
        if (!sInitialized) {
            sListener.onRewardedVideoAdShowFailed("not initialised");
            return;
        }
        sListener.onRewardedVideoAdOpened();
        sListener.onRewardedVideoAdRewarded(placementName);
        sListener.onRewardedVideoAdClosed();
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }
}
