/*
 * Callbacks that IronSourceUtil.showAVideoAd passes on, one per rewarded-video event of the ad
 * SDK.
 */
package com.dalteLix.webview;

import android.app.Activity;

// Told what becomes of a rewarded video that IronSourceUtil shows.
public interface IronSourceShowAVideoAdListener {
    void onFail(String errorMessage);

    void onVideoOpened();

    void onVideoClosed();

    void onCapped(String placementName);

    void onReward();

    Activity getActivity();
}
