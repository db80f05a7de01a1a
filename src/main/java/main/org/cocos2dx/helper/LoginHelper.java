/*
 * Runs LINE login for Lua. init reads the channel id, login stores the Lua function id and starts
 * the LINE login activity, and onActivityResult turns the returned Intent into one string for that
 * function. init must come before the other calls, which use the activity and channel id it
 * stores. onActivityResult does not check requestCode, so only this helper's result may be routed
 * to it.
 */
package main.org.cocos2dx.helper;

import android.content.Intent;
import android.util.Log;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import main.org.cocos2dx.lua.GameActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * LINE login with the channel id of the string resource line_channel_id. The login is started for
 * result with request code 20181224; on success Lua gets {"user_id", "display_name", "token"}, on
 * cancel or error "-1", and the function is released either way.
 */
public class LoginHelper {
    public static final int REQUEST_CODE = 20181224;
    GameActivity activity;
    String channelId;
    int luaCallbackId;

    public LoginHelper() {
    }

    public void init(GameActivity activity) {
        this.activity = activity;
        channelId = activity.getStringResource("line_channel_id");
    }

    public void login(int luaFunctionId) {
        luaCallbackId = luaFunctionId;
        activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, channelId), REQUEST_CODE);
    }

    /** Logs out on a worker thread, since the SDK revokes the token over the network. */
    public void logout() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each logout builds a new client from the stored activity and channel id.
                new LineApiClientBuilder(activity, channelId).build().logout();
            }
        }).start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        // Stays "-1" on a non-success code and also when building the JSON throws, so Lua gets an
        // answer either way.
        String value = "-1";
        if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
            try {
                JSONObject json = new JSONObject();
                json.put("user_id", result.getLineProfile().getUserId());
                json.put("display_name", result.getLineProfile().getDisplayName());
                json.put("token", result.getLineCredential().getAccessToken().getTokenString());
                value = json.toString();
            } catch (Exception e) {
                Log.e("line_login", "json error" + e.toString());
            }
        } else {
            Log.e("line_login", "login " + result.getResponseCode());
        }
        final String answer = value;
        // The id is copied before posting, so a login started before the Runnable runs cannot
        // change which function is answered and released.
        final int callback = luaCallbackId;
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, answer);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        });
    }
}
