/*
 * Hosts the game's Android activity and acts as the Java side of a Lua bridge. Requests arrive as
 * Message objects posted to the static messageHandler: the what value picks one handler method,
 * and the Bundle carries the arguments, usually including a luaFunctionId. Because that handler is
 * built on the main thread, every handler starts on the UI thread. Results go back to Lua through
 * runOnGLThread, which calls the function with a string and then releases it. Payment, ads,
 * logins, sharing and invites are handed to helper objects inherited from GameActivity, and when a
 * helper is null the callback is released without a reply. The static gameActivity, splashImage
 * and both handlers are set in onCreate, so nothing static is usable before it runs.
 */
package main.org.cocos2dx.lua;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.Properties;

import main.org.cocos2dx.utils.PasswordStorage;
import main.org.cocos2dx.utils.PhotoPicker;
import main.org.cocos2dx.utils.FileDownloader;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Extends GameActivity, from which it takes the helper objects, flags and appLinkUri that several
 * handlers read.
 */
public class MINIGamebase extends GameActivity {
    /**
     * Set to the running instance in onCreate; static code such as getStringByKey and the download
     * thread reach the activity through it, so both need onCreate to have run.
     */
    public static Activity gameActivity = null;
    /**
     * Created by showSplash; hideSplash only hides it and never removes it.
     */
    private static ImageView splashImage = null;
    /**
     * Public entry point for requests. It is built in onCreate with the no-argument Handler
     * constructor, so it is bound to the main thread's looper, and it is null until onCreate runs.
     */
    public static Handler messageHandler;
    /**
     * Plain main-thread Handler that hideSplash uses to post UI work.
     */
    protected static Handler mainHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that anything the superclass setup reaches through
        // gameActivity already sees this instance.
        gameActivity = this;
        super.onCreate(savedInstanceState);
        mainHandler = new Handler();
        // Runs after super.onCreate, so the image is added on top of the content the superclass
        // has set up and covers it until a hideSplash request arrives.
        showSplash();
        messageHandler = new Handler() {
            // 按 msg.what 分派 Lua 发来的请求
            @Override
            public void handleMessage(final Message msg) {
                Log.v("lua handleMessage", msg.toString());

                // Each what value maps to exactly one handler; values outside 1 to 41 fall through
                // the switch and are only logged above.
                switch (msg.what) {
                    case 1:
                        handleImageUpload(msg);
                        break;
                    case 2:
                        vibrate();
                        break;
                    case 3:
                        handlePayment(msg);
                        break;
                    case 4:
                        lookAdmob(msg);
                        break;
                    case 5:
                        facebookLogin(msg);
                        break;
                    case 6:
                        facebookLogout();
                        break;
                    case 7:
                        sendUuid(msg);
                        break;
                    case 8:
                        getPassword(msg);
                        break;
                    case 9:
                        savePassword(msg);
                        break;
                    case 10:
                        trackCustomEvent(msg);
                        break;
                    case 11:
                        setStatUserId(msg);
                        break;
                    case 12:
                        fetchStatMid(msg);
                        break;
                    case 13:
                        downloadFile(msg);
                        break;
                    case 14:
                        openWeb(msg);
                        break;
                    case 15:
                        openMarket(msg);
                        break;
                    case 16:
                        openBrowser(msg);
                        break;
                    case 17:
                        initPasswordPath(msg);
                        break;
                    case 18:
                        handleIgnoredThree(msg);
                        break;
                    case 19:
                        shareFaceBook(msg);
                        break;
                    case 20:
                        sendSms(msg);
                        break;
                    case 21:
                        handlePurchaseQuery(msg);
                        break;
                    case 22:
                        invokeLuaCallback(msg);
                        break;
                    case 23:
                        lookUnity(msg);
                        break;
                    case 24:
                        inviteFriends(msg);
                        break;
                    case 25:
                        shareText(msg);
                        break;
                    case 26:
                        checkAppLink(msg);
                        break;
                    case 27:
                        logPayment(msg);
                        break;
                    case 28:
                        setOrientation(msg);
                        break;
                    case 29:
                        lineLogin(msg);
                        break;
                    case 30:
                        lineLogout();
                        break;
                    case 31:
                        showInterstitialAd(msg);
                        break;
                    case 32:
                        showTestInterstitialAd(msg);
                        break;
                    case 33:
                        hideSplash(msg);
                        break;
                    case 34:
                        copyToClipboard(msg);
                        break;
                    case 35:
                        readClipboard(msg);
                        break;
                    case 36:
                        clearClipboard(msg);
                        break;
                    case 37:
                        handleIgnoredTwo(msg);
                        break;
                    case 38:
                        showFacebookAds(msg);
                        break;
                    case 39:
                        fetchAndroidId(msg);
                        break;
                    case 40:
                        fetchPackageName(msg);
                        break;
                    case 41:
                        fetchDataPath(msg);
                        break;
                }

            }
        };
    }

    /**
     * Looks up a drawable by resource name in this package; getIdentifier returns 0 when no such
     * drawable exists, so callers get 0 rather than an exception.
     */
    public int getDrawableId(String name)
    {
        Log.i("ACTIVITY", getPackageName());
        return getResources().getIdentifier(name,"drawable",getPackageName());
    }

    public void hideSplash(final Message msg)
    {
        // Posting to mainHandler puts the change on the main thread whichever thread calls
        // hideSplash; GONE keeps the view in the hierarchy but takes it out of layout and drawing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(splashImage!=null)
                {
                    splashImage.setVisibility(View.GONE);
                }
            }
        });
    }

    // 用启动图覆盖整个界面
    public void showSplash(){
            splashImage = new ImageView(this);
            splashImage.setImageResource(getDrawableId("splash_bg"));
            // CENTER_INSIDE scales the image down, never up, so it fits whole inside the
            // screen-sized view while keeping its aspect ratio.
            splashImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // MATCH_PARENT on both axes makes the view fill the window, so it hides everything
            // beneath it.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addContentView(splashImage, params);
    }

    private void handleImageUpload(Message msg) {
        Bundle bundle = msg.getData();
        int callback=bundle.getInt("luaFunctionId");
        String url=bundle.getString("url");
        int uid=bundle.getInt("uid");
        int type=bundle.getInt("type");
        // Missing ints default to 0 in a Bundle. The callback id goes with the request to
        // PhotoPicker, which then owns replying to it and releasing it.
        PhotoPicker.startPhotoEdit(url, uid, type, callback);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Values alternate off and on durations in milliseconds: wait 100, buzz 400, wait 100,
        // buzz 400, one second in all.
        long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1);           // -1表示不重复
    }

    public void handlePayment(Message msg) {
        Bundle bundle = msg.getData();
        int callback=bundle.getInt("luaFunctionId");
        String productId=bundle.getString("order_id");
        String parameters=bundle.getString("payload");
        // When threadHelper exists, it takes over the callback for the payment result; otherwise
        // the callback is released at once, so Lua gets no answer but the function reference is
        // not kept.
        if (threadHelper != null) {
            threadHelper.pay(productId, parameters, callback);
        }
        else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
        }
    }

    /**
     * Only forwards the sku to threadHelper; no Lua callback is involved, so nothing needs
     * releasing.
     */
    private void handlePurchaseQuery(Message msg) {
        Bundle bundle = msg.getData();
        String code=bundle.getString("sku");
        if(threadHelper!=null)
            threadHelper.queryPurchase(code);
    }

    private void invokeLuaCallback(Message msg) {
        Bundle bundle = msg.getData();
        // The id is handed to threadHelper.handleResult, which decides when to call and release
        // it; with no threadHelper nothing happens.
        int callback=bundle.getInt("luaFunctionId");
        if(threadHelper!=null)
            threadHelper.handleResult(callback);
    }
    public void handleIgnoredTwo(Message msg){}
    public void lookAdmob(Message msg){}
    public void showInterstitialAd(Message msg){}
    public void showTestInterstitialAd(Message msg){}
    public void lookUnity(Message msg){
        Bundle bundle = msg.getData();
        int callback=bundle.getInt("luaFunctionId");
        // Same ownership rule as handlePayment: adsHelper takes the callback for the rewarded
        // video result, or the callback is released immediately.
        if(adsHelper!=null)
            adsHelper.showRewardedVideo(callback);
        else
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
    }

    public void handleIgnoredThree(Message msg){}

    public void lineLogin(Message msg){
        Bundle bundle = msg.getData();
        int callback=bundle.getInt("luaFunctionId");
        // loginHelper owns the callback when present; otherwise the callback is released so the
        // Lua reference is freed.
        if(loginHelper!=null)
            loginHelper.login(callback);
        else
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
    }

    public void lineLogout(){
        if(loginHelper!=null)
            loginHelper.logout();
    }

    public void facebookLogin(Message msg){
        Bundle bundle=msg.getData();
        int callback=bundle.getInt("luaFunctionId");
        // Mirrors lineLogin, with facebookHelper owning the callback.
        if(facebookHelper!=null)
            facebookHelper.login(callback);
        else
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
    }

    public void facebookLogout(){
        if(facebookHelper!=null)
            facebookHelper.logout();
    }

    private void sendUuid(Message msg) {
        Bundle bundle=msg.getData();
        final int callback=bundle.getInt("luaFunctionId");
        // The UUID is generated on the UI thread; only the Lua call moves to the GL thread, where
        // the callback is invoked once and then released, so the same id must not be used again.
        final String newUuid= PasswordStorage.generateUuid();
        // Lua functions are called on the GL thread, where the cocos2d-x Lua state runs; releasing
        // right after the call frees the registered function reference.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, newUuid);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        });
    }

    private void initPasswordPath(Message msg){
        Bundle bundle=msg.getData();
        String path1=bundle.getString("path1");
        String path2=bundle.getString("path2");
        String file1=bundle.getString("file1");
        String file2=bundle.getString("file2");
        try {
            // Passes the two directory names and two file names to PasswordStorage; a failure is
            // only logged and nothing is reported back to Lua.
            PasswordStorage.initPaths(path1, path2, file1, file2);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getPassword(Message msg){
        Bundle bundle=msg.getData();
        final int callback=bundle.getInt("luaFunctionId");
        try {
            // Reading happens on the UI thread before the GL hop; if readPassword throws, the
            // exception is logged and no GL task is queued.
            final String result= PasswordStorage.readPassword();
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void savePassword(Message msg){
        Bundle bundle=msg.getData();
        String pwd=bundle.getString("pwd");
        try {
            // Writes pwd through PasswordStorage.saveToSdCard; there is no callback, so failures
            // show only in the log.
            PasswordStorage.saveToSdCard(pwd);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void trackCustomEvent(Message msg){
        Bundle bundle = msg.getData();
        String newEvent = bundle.getString("eventString");
        String extra=bundle.getString("status");

        // Events are sent only once the inherited mtaStarted flag is set; before that they are
        // dropped without notice.
        if (mtaStarted) {
            // An empty status sends a plain event; any other value is attached under the key name,
            // e.g. eventString level_up with status 5 sends level_up with {name=5}.
            if (extra.equals("")){
                StatService.trackCustomEvent(this, newEvent);
            } else {
                Properties prop = new Properties();
                prop.setProperty("name", extra);
                StatService.trackCustomKVEvent(this, newEvent, prop);
            }
        }
    }

    private void setStatUserId(Message msg){
        Bundle bundle=msg.getData();
        String userId=bundle.getString("userId");
        // Applies the user id to StatConfig for this context; no reply goes to Lua.
        StatConfig.setCustomUserId(this, userId);
    }

    private void fetchStatMid(Message msg){
        Bundle bundle=msg.getData();
        final int callback=bundle.getInt("luaFunctionId");
        try {
            // getMid is read on the UI thread and delivered as a string to the callback.
            final String result = StatConfig.getMid(this);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fetchAndroidId(Message msg){
        Bundle bundle=msg.getData();
        final int callback=bundle.getInt("luaFunctionId");
        try {
            // ANDROID_ID is read through the inherited getContext and passed to Lua unchanged.
            final String result = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fetchPackageName(Message msg){
        Bundle bundle=msg.getData();
        final int callback=bundle.getInt("luaFunctionId");
        try {
            // This app's package name, the same value openMarket falls back to when given no
            // package.
            final String result = getPackageName();
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fetchDataPath(Message msg){
        Bundle bundle=msg.getData();
        final int callback=bundle.getInt("luaFunctionId");
        try {
            // getFilesDir is the app's private internal storage directory; its path is logged and
            // passed to Lua.
            final String result = getFilesDir().getPath();
            Log.d("Get data path", result);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void downloadFile(Message msg){
        Bundle bundle=msg.getData();
        final int callback=bundle.getInt("luaFunctionId");
        final String fileUrl=bundle.getString("url");
        final String path=bundle.getString("path");
        // The downloader is created on the UI thread, but download runs on a new background thread
        // so the network and file work do not block the main looper that delivers these messages.
        final FileDownloader downloader = new FileDownloader(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A true result reports 1 to Lua and false reports -1; both replies go through
                    // the static gameActivity's GL thread and release the callback.
                    if (downloader.download(getContext(), fileUrl, path)) {
                        ((Cocos2dxActivity)gameActivity).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "1");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        });
                    } else {
                        ((Cocos2dxActivity)gameActivity).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "-1");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        });
                    }
                } catch (Exception e) {
                    // An exception here is only logged, and no reply is queued for the callback.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void openMarket(Message msg){
        Bundle bundleStore=msg.getData();

        String packageName = bundleStore.getString("url", "");

        if (!packageName.equals("")){
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="+packageName));
            startActivity(intent);
        } else {
            // Empty input points the store page at this app itself.
            packageName = this.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        }
    }

    private void openWeb(Message msg) {
        String url = msg.getData().getString("url");
        // The system picks the handler from the URL's scheme.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void openBrowser(Message msg) {
        Bundle bundleURI = msg.getData();
        String uri = bundleURI.getString("url");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // Naming the stock browser's class makes the intent explicit, so startActivity throws
        // ActivityNotFoundException when that app is not installed, and the catch below handles
        // it.
        intent.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No stock browser on this phone: the link opens in the app the system picks.
            intent.setComponent(null);
            startActivity(intent);
        }
    }

    /**
     * Static lookup of a string resource by name through gameActivity, so it needs onCreate to
     * have run; for an unknown name getIdentifier returns 0 and getString then throws
     * Resources.NotFoundException.
     */
    public static String getStringByKey(String resource){
        Log.i("ACTIVITY", gameActivity.getPackageName());
        int stringId = gameActivity.getResources().getIdentifier(resource, "string",
                gameActivity.getPackageName());
        return gameActivity.getResources().getString(stringId);
    }

    private void shareFaceBook(Message msg){
        Bundle bundle=msg.getData();
        String path=bundle.getString("path");
        int type=bundle.getInt("type");
        int callback=bundle.getInt("luaFunctionId");
        // shareHelper takes the path, type and callback when present; otherwise the callback is
        // released.
        if(shareHelper!=null)
            shareHelper.share(path, type, callback);
        else
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
    }

    private void sendSms(Message msg){
        Bundle bundle=msg.getData();
        String mobile_num=bundle.getString("sms");
        String content=bundle.getString("content");
        Intent intent;
        // A non-empty number opens a compose screen addressed via smsto, e.g. 12345 gives
        // smsto:12345 with content as sms_body. An empty number opens the messaging app with no
        // recipient, and content is not passed.
        if (mobile_num.length()>0){
            intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+mobile_num));
            intent.putExtra("sms_body", content);
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
        }
        // A failed start is logged and swallowed, so Lua never learns the outcome.
        try {
            startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
    }

    private void inviteFriends(Message msg) {
        Bundle bundle = msg.getData();
        String token = bundle.getString("userToken");
        int callback = bundle.getInt("luaFunctionId");
        // inviteHelper owns the token request and the callback when present; otherwise the
        // callback is released.
        if (inviteHelper != null) {
            inviteHelper.inviteFriends(token, callback);
        } else {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
        }
    }

    private void checkAppLink(Message msg) {
        final int callback = msg.getData().getInt("luaFunctionId");
        // A missing appLinkUri becomes an empty string, so Lua always receives a string and can
        // test for empty rather than nil.
        final String link = appLinkUri == null ? "" : appLinkUri.toString();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, link);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        });
    }

    private void shareText(Message msg){
        Bundle bundle=msg.getData();
        String content=bundle.getString("message");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The subject and chooser title are fixed text; only the body comes from the message key.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Share Game");
        shareIntent.putExtra(Intent.EXTRA_TEXT,content);

        startActivity(Intent.createChooser(shareIntent,"Share To:"));
    }

    private void logPayment(Message msg){
        // 只读取参数，不做处理
        Bundle bundle=msg.getData();
        double money=bundle.getDouble("money");
        String currency=bundle.getString("currency");
        String orderId=bundle.getString("orderId");
    }

    private void setOrientation(Message msg) {
        Bundle bundle = msg.getData();
        String orientation = bundle.getString("orientation");
        // Only portrait and landscape are acted on. Each one sets the inherited isPortrait flag,
        // requests the orientation, then calls the matching global Lua function; any other value
        // changes nothing and Lua is not told.
        if (orientation.equals("portrait")) {
            isPortrait = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                            "orientation_portrait", "");
                }
            });

        } else if (orientation.equals("landscape")) {
            isPortrait = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                            "orientation_landscape", "");
                }
            });
        }
    }

    private void copyToClipboard(Message msg) {
        Bundle bundle = msg.getData();
        String code = bundle.getString("transfer_code");
        ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed, and only the transfer_code text matters to readers; a toast
        // confirms the copy.
        cm.setPrimaryClip(ClipData.newPlainText("Label", code));
        Toast.makeText(this, "Copy Success", Toast.LENGTH_SHORT).show();
    }

    private void readClipboard(Message msg) {
        Bundle bundle = msg.getData();

        ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primary = cm.getPrimaryClip();
        // A null primary clip is replaced by an empty one, which has one item, so Lua still gets
        // an empty-string answer rather than no call.
        if (primary == null) primary = ClipData.newPlainText(null, "");
        if (primary.getItemCount() > 0) {
            String ret = "";
            ClipData.Item item = primary.getItemAt(0);
            if (item != null) {
                try {
                    // getText is null for clips without text, such as URI-only items, which leaves
                    // ret as the empty string.
                    CharSequence cs = item.getText();
                    if (cs != null) {
                        ret = cs.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // The callback id is read only here, after the clip has been read; it is called once
            // on the GL thread and then released.
            final int callback = bundle.getInt("luaFunctionId");
            final String result = ret;
            try {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clearClipboard(Message msg) {
        ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            try {
                // Overwrites the clipboard with an empty plain-text clip; any failure is ignored
                // and nothing is reported.
                cm.setPrimaryClip(ClipData.newPlainText(null, ""));
            } catch (Exception e) {}
        }
    }
    private void showFacebookAds(Message msg) { }
}
