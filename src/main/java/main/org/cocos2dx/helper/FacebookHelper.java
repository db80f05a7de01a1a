/*
 * Runs Facebook login for Lua. init registers one callback with a CallbackManager. login stores
 * the Lua function id and starts the SDK login. onActivityResult forwards the activity result so
 * the SDK can fire that callback. The callback sends JSON to Lua on the GL thread on success and
 * releases the function on every outcome. init must run before login or onActivityResult, since
 * both use fields it sets.
 */
package main.org.cocos2dx.helper;

import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import main.org.cocos2dx.lua.GameActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * Facebook login. The login answer comes back through GameActivity.onActivityResult (request code
 * 64206); on success Lua gets {"user_id", "token"}, on cancel or error the function is released.
 */
public class FacebookHelper {
    GameActivity activity;
    CallbackManager callbackManager;
    /**
     * Only one id is held: a second login before the first answers overwrites it, and the callback
     * then answers the later function.
     */
    int luaCallbackId;

    public FacebookHelper() {
    }

    public void init(GameActivity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                try {
                    AccessToken token = result.getAccessToken();
                    final JSONObject json = new JSONObject();
                    json.put("user_id", token.getUserId());
                    json.put("token", token.getToken());
                    // The Lua call and release run on the GL thread, and the Runnable reads
                    // luaCallbackId when it runs, not when it is posted.
                    FacebookHelper.this.activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId, json.toString());
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                        }
                    });
                } catch (Exception e) {
                    // A failure while building the JSON still releases the function, but on the
                    // callback's thread and without calling it.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                    Log.e("facebook", "json error" + e.toString());
                }
            }

            @Override
            public void onCancel() {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
            }

            @Override
            public void onError(FacebookException error) {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                Log.e("facebook", "login onError:" + error.toString());
            }
        });
    }

    public void login(int luaFunctionId) {
        luaCallbackId = luaFunctionId;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forward the registered callback never fires and the Lua function is never
        // released.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
