/*
 * Opens the head photo edit activity on Lua's request, or answers Lua at once with "2" when
 * isPickerBusy is set.
 */
package main.org.cocos2dx.utils;

import android.content.Intent;
import android.os.Bundle;

import main.org.cocos2dx.lua.HeadPhotoEditActivity;
import main.org.cocos2dx.lua.MINIGamebase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PhotoPicker {
    /**
     * This class only reads the flag and never sets it.
     */
    public static boolean isPickerBusy = false;

    /**
     * Localised labels are looked up once, when the class loads; startPhotoEdit does not use them.
     */
    static final String[] pickerOptions = {MINIGamebase.getStringByKey("Camera"),MINIGamebase.getStringByKey("Local"),MINIGamebase.getStringByKey("Cancel")};

    public PhotoPicker(){
    }

    public static void startPhotoEdit(String uploadUrl, final int uid,final int type,final int luaFunctionId){
        // Busy case: Lua receives "2" on the GL thread and the function is released, and no
        // activity is started.
        if(isPickerBusy){
            Cocos2dxActivity activity = (Cocos2dxActivity) MINIGamebase.gameActivity;
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "2");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                }
            });
        }else{
            // The Lua function ID travels in the extras and is not released here; request code
            // 1002 lets the game activity recognise the result.
            Intent intent = new Intent(MINIGamebase.getContext(), HeadPhotoEditActivity.class);
            Bundle b = new Bundle();
            b.putString("uploadUrl",uploadUrl);
            b.putInt("luaFunctionId", luaFunctionId);
            b.putInt("uid", uid);
            b.putInt("type", type);
            b.putInt("action", 1);
            intent.putExtras(b);                                    //把数据保存到Intent中
            MINIGamebase.gameActivity.startActivityForResult(intent,1002);
        }
    }
}
