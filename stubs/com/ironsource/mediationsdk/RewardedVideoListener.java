// Stand-in for the ad network SDK's rewarded-video listener (see IronSource.java).
package com.ironsource.mediationsdk;

public interface RewardedVideoListener {
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    /**
     * The real SDK passes a Placement object here, not a placement-name string.
     */
    void onRewardedVideoAdRewarded(String placementName);

    void onRewardedVideoAdShowFailed(String errorMessage);
}
