/*
 * Shows Unity rewarded video ads for the "rewardedVideo" placement and tells Lua "0" when the ad
 * was fully watched, or "-1" otherwise. init must run first: it stores the activity, registers the
 * listener and starts the SDK with the game ID looked up through MINIGamebase. showRewardedVideo
 * stores the Lua function ID in a static field that the listener reads when the ad finishes. If no
 * ad is ready, Lua gets "-1" at once. Initialisation errors lead the listener to start the SDK
 * again.
 */
package main.org.cocos2dx.utils;

import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import main.org.cocos2dx.lua.GameActivity;
import main.org.cocos2dx.lua.MINIGamebase;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class UnityRewardedAds {

    GameActivity activity;
    final String placementId = "rewardedVideo";
    /**
     * Looked up when the object is built, so MINIGamebase must already be able to resolve the key
     * at that point.
     */
    String gameId = MINIGamebase.getStringByKey("UNITY_ID");
    /**
     * Static, so it is shared by all instances; the latest showRewardedVideo call decides which
     * Lua function the finishing ad notifies.
     */
    static int luaCallbackId;
    AdsListener adsListener;

    private class AdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            Log.i("unity","onUnityAdsReady");
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Log.i("unity","onUnityAdsStart");
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // COMPLETED sends "0", and any other state, such as skipped, sends "-1"; the function
            // is released in both cases.
            switch (finishState) {
                case COMPLETED:
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"0");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                        }
                    });
                    break;
                default:
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"-1");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // Only initialisation errors restart the SDK; all errors are logged, and Lua is not
            // called from here.
            switch (error) {
                case INITIALIZE_FAILED:
                case NOT_INITIALIZED:
                    if(!UnityAds.isInitialized()){
                        UnityAds.initialize(activity,gameId,adsListener);
                    }
                    break;
                default:
                    break;
            }

            Log.i("unity",message+" " + error);
        }
    }

    public UnityRewardedAds(){
    }

    public void init(GameActivity activity)
    {
        this.activity = activity;
        adsListener = new AdsListener();
        UnityAds.setListener(adsListener);

        // Skips initialisation when the SDK is already running, for example when init is called a
        // second time.
        if(!UnityAds.isInitialized()){
            UnityAds.initialize(activity,gameId,adsListener);
        }
    }

    public void showRewardedVideo(int luaFunctionId)
    {
        luaCallbackId = luaFunctionId;
        // When nothing is loaded, Lua gets "-1" at once on the GL thread rather than waiting for
        // an ad.
        if(UnityAds.isReady(placementId)){
            UnityAds.show(activity,placementId);
        }
        else{
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,"-1");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                }
            });
        }
    }
}
