/*
 * Static entry points that turn calls into messages for MINIGamebase.messageHandler. Almost every
 * method copies its arguments into a Bundle under fixed keys, sets a what code that no other
 * method here uses, posts the Message and returns at once. Where a luaFunctionId is passed it
 * travels in the Bundle, so the receiver of the message has it. getMac, getSystemInfo and
 * checkEmulator instead return a DeviceInfo string directly on the calling thread.
 * MINIGamebase.messageHandler must be set before any posting method is called.
 */
package main.org.cocos2dx.lua;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import main.org.cocos2dx.util.DeviceInfo;

public class LuaCall
{
    /**
     * The upload address goes under "url", and uid, type and the Lua function id under keys of the
     * same names; code 1.
     */
    public static void pickImage(String url, int uid, int type, int luaFunctionId)
    {
        Log.i("lua LuaCall","pickImage");
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        data.putString("url", url);
        data.putInt("uid", uid);
        data.putInt("type", type);
        Message msg = new Message();
        msg.what = 1;
        msg.setData(data);
        // sendMessage only queues the message, so pickImage returns before the handler reads it.
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * Code 2 carries no Bundle.
     */
    public static void vibrate(int span)
    {
        Log.i("lua LuaCall","vibrate");
        Message msg = new Message();
        msg.what = 2;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * Unlike the posting methods, this and the next two return DeviceInfo's string at once,
     * computed on the caller's thread.
     */
    public static String getMac()
    {
        return DeviceInfo.getMac();
    }

    public static String getSystemInfo()
    {
        return DeviceInfo.getSystemInfo();
    }

    public static String checkEmulator()
    {
        return DeviceInfo.checkEmulator();
    }

    /**
     * productId is stored under "order_id" and serialId under "payload", so the receiver reads
     * them by those keys; code 3.
     */
    public static void buyGoods(String productId, String serialId, int luaFunctionId)
    {
        Log.i("lua LuaCall","buyGoods");
        Message msg = new Message();
        msg.what = 3;
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        data.putString("order_id", productId);
        data.putString("payload", serialId);
        msg.setData(data);
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * Code 21 differs from consumeAllSku's 22, which sends only a Lua function id and no sku.
     */
    public static void consumeSku(String sku)
    {
        Log.i("lua LuaCall","consumeSku");
        Message msg = new Message();
        msg.what = 21;
        Bundle data = new Bundle();
        data.putString("sku", sku);
        msg.setData(data);
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void consumeAllSku(int luaFunctionId)
    {
        Message msg = new Message();
        msg.what = 22;
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    //广告
    public static void lookAdmob(int luaFunctionId)
    {
        // Ad requests that pass a luaFunctionId (codes 4, 23, 38) send only that id; the
        // interstitial calls, codes 31 and 32, send no Bundle.
        Message msg = new Message();
        msg.what = 4;
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void showInterstitialAd()
    {
        Message msg = new Message();
        msg.what = 31;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void showTestInterstitialAd()
    {
        Message msg = new Message();
        msg.what = 32;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    //Unity广告
    public static void lookUnity(int luaFunctionId)
    {
        Message msg = new Message();
        msg.what = 23;
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    //facebook广告
    public static void showFacebookAds(int luaFunctionId)
    {
        // Here the Bundle is set before the what code; the order makes no difference since the
        // message is posted last.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        msg.what = 38;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * Line login posts code 29 with the Lua function id; lineLogout posts 30 with no data.
     */
    public static void lineLogin(int luaFunctionId){
        Message msg = new Message();
        msg.what = 29;
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void lineLogout(){
        Message msg = new Message();
        msg.what = 30;

        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * Facebook login and logout use codes 5 and 6, paired like the Line ones at 29 and 30.
     */
    public static void facebookLogin(int luaFunctionId){
        Message msg = new Message();
        msg.what = 5;
        Bundle data = new Bundle();
        data.putInt("luaFunctionId" , luaFunctionId);
        msg.setData(data);
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void facebookLogout(){
        Message msg = new Message();
        msg.what = 6;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * Code 7 sends only the Lua function id, like the other getters below that take one.
     */
    public static void getUUid(int luaFunctionId){
        Log.i("lua LuaCall", "getUUid");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("luaFunctionId" , luaFunctionId);
        msg.setData(data);
        msg.what = 7;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * The two paths go under "path1" and "path2", but the names go under "file1" and "file2"; code
     * 17.
     */
    public static void initPasswordPath(String path1, String path2, String name1, String name2){
        Log.i("lua LuaCall", "initPasswordPath");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("path1" , path1);
        data.putString("path2" , path2);
        data.putString("file1" , name1);
        data.putString("file2" , name2);
        msg.setData(data);
        msg.what = 17;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * The password text travels in the Bundle under "pwd" with code 9; getPassword uses code 8 and
     * sends only a Lua function id.
     */
    public static void savePassword(String password){
        Log.i("lua LuaCall", "savePassword");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("pwd" , password);
        msg.setData(data);
        msg.what = 9;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void getPassword(int luaFunctionId){
        Log.i("lua LuaCall", "getPassword");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("luaFunctionId" , luaFunctionId);
        msg.setData(data);
        msg.what = 8;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * event is stored under "eventString" and param under "status"; code 10.
     */
    public static void reportCustomEvent(String event, String param){
        Log.i("lua LuaCall", "reportCustomEvent");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("eventString" , event);
        data.putString("status" , param);
        msg.setData(data);
        msg.what = 10;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * Code 11, with userId under a key of the same name.
     */
    public static void reportUserId(String userId) {
        Log.i("lua LuaCall", "reportUserId");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("userId" , userId);
        msg.setData(data);
        msg.what = 11;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * This and the next three methods, codes 12, 39, 40 and 41, differ only in code; each sends
     * just the Lua function id.
     */
    public static void getMTAMid(int luaFunctionId) {
        Log.i("lua LuaCall", "getMTAMid");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        msg.what = 12;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void getAndroidId(int luaFunctionId) {
        Log.i("lua LuaCall", "getAndroidId");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        msg.what = 39;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void getPackageName(int luaFunctionId) {
        Log.i("lua LuaCall", "getPackageName");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        msg.what = 40;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void getDataPath(int luaFunctionId) {
        Log.i("lua LuaCall", "getDataPath");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        msg.what = 41;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * Code 13 carries the source url, the target path and the Lua function id.
     */
    public static void downLoadImage(String url, String path, int luaFunctionId) {
        Log.i("lua LuaCall", "downLoadImage");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("path", path);
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        msg.what = 13;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * goToWeb, goToGooglePlay and goToBrowser all put their address under "url" and are told apart
     * only by codes 14, 15 and 16.
     */
    public static void goToWeb(String url) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("url", url);
        msg.setData(data);
        msg.what = 14;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void goToGooglePlay(String urlstr) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("url", urlstr);
        msg.setData(data);
        msg.what = 15;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void goToBrowser(String url) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("url", url);
        msg.setData(data);
        msg.what = 16;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * shareType is stored under "type"; code 19 also carries the path and the Lua function id.
     */
    public static void shareFaceBook(String path, int shareType, int luaFunctionId) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("path", path);
        data.putInt("type", shareType);
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        msg.what = 19;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * The phone number goes under "sms" and the text under "content"; code 20.
     */
    public static void goToSms(String phoneNumb, String content){
        Log.i("lua LuaCall","goToSms");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("sms", phoneNumb);
        data.putString("content", content);
        msg.setData(data);
        msg.what = 20;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * idList goes under "userToken".
     */
    public static void inviteFriends(String idList, int luaFunctionId){
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("userToken", idList);
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        msg.what = 24;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * Code 26 with the Lua function id only.
     */
    public static void inviteCheck(int luaFunctionId){
        Log.e("invite:","inviteCheck");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        msg.what = 26;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * shareToFriend (25) and reportAdjust (27) both use the key "message"; only the code separates
     * them.
     */
    public static void shareToFriend(String str) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("message", str);
        msg.setData(data);
        msg.what = 25;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void reportAdjust(String str){
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("message", str);
        msg.setData(data);
        msg.what = 27;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * The orientation string is passed as given; code 28.
     */
    public static void orientationChange(String str) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("orientation", str);
        msg.setData(data);
        msg.what = 28;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * Code 33 with no data.
     */
    public static void closeSplash(){
        Log.i("lua LuaCall", "closeSplash");
        Message msg = new Message();
        msg.what = 33;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    /**
     * The text to copy goes under "transfer_code"; code 34. getClipboard (35) sends a Lua function
     * id, and clearClipboard (36) sends nothing.
     */
    public static void copyToClipboard(String code){
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("transfer_code", code);
        msg.setData(data);
        msg.what = 34;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void getClipboard(int luaFunctionId) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("luaFunctionId", luaFunctionId);
        msg.setData(data);
        msg.what = 35;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

    public static void clearClipboard() {
        Message msg = new Message();
        msg.what = 36;
        MINIGamebase.messageHandler.sendMessage(msg);
    }

}
