// Stand-in for the Unity Ads SDK (an ad service, not rebuilt here). No ad is fetched or shown:
// initialize makes the rewarded placement ready and tells the listener, and show plays the ad to
// its end at once and tells the listener it COMPLETED. A test may call setFill(false) to have no
// ad to show.
package com.unity3d.ads;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR }

    private static final String REWARDED_PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener listener;
    private static boolean initialized = false;
    private static boolean fill = true;
    private static final Set<String> ready = new HashSet<>();

    public static void setFill(boolean hasAds) {
        fill = hasAds;
        ready.clear();
        if (initialized && hasAds) {
            makeReady();
        }
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Only the placement rewardedVideo is ever made ready here, whatever placements the game has.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        if (gameId == null || gameId.isEmpty()) {
            listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "no game id");
            return;
        }
        initialized = true;
        if (fill) {
            makeReady();
        }
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    /**
     * Here the callbacks run before show returns and no ad activity opens, unlike the SDK.
     */
    public static void show(Activity activity, String placementId) {
        if (!ready.remove(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId + " is not ready");
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        if (fill) {
            makeReady();
        }
    }

    private static void makeReady() {
        ready.add(REWARDED_PLACEMENT);
        listener.onUnityAdsReady(REWARDED_PLACEMENT);
    }
}
