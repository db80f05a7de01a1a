/*
 * Shares one image file to Facebook for Lua. init registers a callback on a ShareDialog under
 * request code 10010, and share decodes the file and shows the dialog. onActivityResult feeds the
 * result to the CallbackManager so the callback fires. Every outcome goes through callLua, which
 * answers and releases the stored function on the GL thread. init must run first.
 */
package main.org.cocos2dx.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import main.org.cocos2dx.lua.GameActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Shares an image to Facebook with request code 10010. Lua gets "0" when it was shared and "-1"
 * when not, and the function is released either way.
 */
public class ShareHelper {
    public static final int REQUEST_CODE = 10010;
    GameActivity activity;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Set by share before the dialog opens, so only one share can be outstanding: a new share
     * overwrites it.
     */
    int luaCallbackId;

    public ShareHelper() {
    }

    public void init(GameActivity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("facebook", "shared " + result.getPostId());
                callLua("0");
            }

            @Override
            public void onCancel() {
                callLua("-1");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("facebook", "share onError:" + error.toString());
                callLua("-1");
            }
        }, REQUEST_CODE);
    }

    public void share(String path, int type, int luaFunctionId) {
        luaCallbackId = luaFunctionId;
        // decodeFile gives null for a missing or undecodable file, and that case answers "-1" at
        // once without opening the dialog.
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            // type is only logged and does not change what is shared.
            Log.e("facebook", "share: no image at " + path + ", type " + type);
            callLua("-1");
            return;
        }
        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void callLua(final String value) {
        // Copied before posting, so a later share cannot redirect this answer.
        final int callback = luaCallbackId;
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, value);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        });
    }
}
