/*
 * Sends Facebook game requests to recipient IDs that Lua passes as a JSON array, and reports the
 * result back to a Lua function. init must run first: it creates the callback manager and dialog,
 * and it registers a handler. On success the handler sends Lua a JSON object with result_id and
 * invite_list; on cancel or error it only releases the Lua function. inviteFriends stores the Lua
 * function ID in a shared field that those handlers read, then shows the dialog. The hosting
 * activity must forward its onActivityResult here so the dialog's result reaches the handler.
 */
package main.org.cocos2dx.utils;

import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.List;

import main.org.cocos2dx.lua.GameActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInvite {
    GameActivity activity;
    CallbackManager callbackManager;
    GameRequestDialog requestDialog;
    /**
     * Set by inviteFriends and read by whichever dialog handler fires; every path below releases
     * it, whether or not Lua is called.
     */
    int luaCallbackId;

    public FacebookInvite() {
    }

    public void init(GameActivity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                try {
                    final JSONObject json = new JSONObject();
                    String result_id = result.getRequestId();
                    json.put("result_id", result_id);
                    JSONArray jArray  = new JSONArray();
                    List<String> invite_list = result.getRequestRecipients();
                    for(int i = 0; i < invite_list.size();i++){
                        jArray.put(invite_list.get(i));
                    }
                    json.put("invite_list",jArray);
                    Log.e("facebook",result_id + " onSuccess:"+jArray.toString());
                    // Lua is called on the engine's GL thread, and json is final so the Runnable
                    // can capture it; the function is released only after the call.
                    FacebookInvite.this.activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId,json.toString());
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                        }
                    });

                } catch (Exception e) {
                    // If building the result fails, the Lua function is released without being
                    // called, so Lua gets no reply.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                    Log.e("facebook","json error" + e.toString());
                }
            }

            @Override
            public void onCancel() {
                // A cancelled dialog gives Lua no reply, the same as an error.
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
            }

            @Override
            public void onError(FacebookException error) {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
                Log.e("facebook","onError:"+ error.toString());
            }
        });
    }

    public void inviteFriends(String friendsJson,int callbackId) {
        // Stored before parsing so the catch below and the later dialog handlers all use this ID.
        luaCallbackId = callbackId;
        try {
            List<String> friendsList = new ArrayList<>();
            // For example '["123","456"]' gives two recipients; a string that is not a JSON array
            // throws JSONException and the dialog is not shown.
            JSONArray jArray = new JSONArray(friendsJson);
            for (int i=0; i < jArray.length(); i++) {
                friendsList.add(jArray.getString(i));
            }
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage("Come Play With Me, Become The Richer")
                    .setRecipients(friendsList)
                    .build();
            requestDialog.show(content);
        } catch (JSONException e) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
            Log.e("facebook","inviteFriends: json error"+e.toString());
        }
    }
    /**
     * Needs init to have run first, since callbackManager is null until then; without this
     * forwarding the registered handler never fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode,resultCode,data);
    }
}
