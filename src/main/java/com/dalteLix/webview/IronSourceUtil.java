/*
 * Starts the ad SDK with a fixed app key, shows rewarded videos at one fixed placement and passes
 * the activity's resume and pause to the SDK. Each showAVideoAd call installs a new SDK-wide
 * listener before it asks for the video. Events therefore always reach the listener of the latest
 * call.
 */
package com.dalteLix.webview;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.RewardedVideoListener;

// The app's wrapper around its rewarded-video ad network: shows a video and passes the network's events to the listener.
public class IronSourceUtil {
    private static final String TAG = "IronSourceUtil";
    private static final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    private static final String PLACEMENT = "DefaultRewardedVideo";

    public static void initIronSourceSDK(Activity activity) {
        IronSource.init(activity, APP_KEY);
    }

    public static void showAVideoAd(Activity activity, final IronSourceShowAVideoAdListener listener) {
        // The SDK keeps a single rewarded-video listener, so this replaces whatever an earlier
        // call installed.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            public void onRewardedVideoAdOpened() {
                Log.i(TAG, "rewarded video opened");
                listener.onVideoOpened();
            }

            public void onRewardedVideoAdClosed() {
                Log.i(TAG, "rewarded video closed");
                listener.onVideoClosed();
            }

            // The placement name is only logged; the listener's onReward takes no arguments.
            public void onRewardedVideoAdRewarded(String placementName) {
                Log.i(TAG, "rewarded video rewarded: " + placementName);
                listener.onReward();
            }

            public void onRewardedVideoAdShowFailed(String errorMessage) {
                Log.i(TAG, "rewarded video failed: " + errorMessage);
                listener.onFail(errorMessage);
            }
        });
        // The video is requested only after the listener is set, so no event of this showing can
        // arrive unheard.
        IronSource.showRewardedVideo(PLACEMENT);
    }

    public static void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public static void onPause(Activity activity) {
        IronSource.onPause(activity);
    }
}
