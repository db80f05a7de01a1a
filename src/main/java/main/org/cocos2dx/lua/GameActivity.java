/*
 * Hosts the Lua game on Cocos2d-x in full screen and links it to platform services. onCreate
 * builds the helper objects, with one of them initialised on its own thread, then reads an app
 * link from the launching intent and starts the stats service. onActivityResult passes each result
 * to the helper that matches its request code. For codes 1001 and 1002 it shrinks the picked
 * image, JPEG-encodes it, posts it as multipart form data, and passes the server's reply or "-1"
 * to a Lua function on the GL thread. Back presses go to one of two Lua global functions, chosen
 * by isPortrait.
 */
package main.org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import main.org.cocos2dx.utils.UnityRewardedAds;
import main.org.cocos2dx.helper.DeepLinkHelper;
import main.org.cocos2dx.helper.FacebookHelper;
import main.org.cocos2dx.helper.LoginHelper;
import main.org.cocos2dx.utils.PhotoPicker;
import main.org.cocos2dx.helper.ShareHelper;
import main.org.cocos2dx.utils.FacebookInvite;
import main.org.cocos2dx.helper.ThreadHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GameActivity extends Cocos2dxActivity {
    static {
        // The native library is loaded when the class is first initialised, so it is in place
        // before onCreate or any bridge call runs.
        System.loadLibrary("cocos2dlua");
    }

    /**
     * Set at the start of each onCreate, so it points at the most recently created activity; the
     * helper thread started in onCreate reads it for its init call.
     */
    public static GameActivity instance = null;

    final String activityTag = "CockdiceAppActivity";
    boolean mtaStarted;

    ThreadHelper threadHelper;
    UnityRewardedAds adsHelper;
    FacebookHelper facebookHelper;
    ShareHelper shareHelper;
    FacebookInvite inviteHelper;
    LoginHelper loginHelper;

    /**
     * Null when the launching intent carried no link that DeepLinkHelper.parseLink accepted; here
     * it is only logged.
     */
    Uri appLinkUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("AppActivity", "onCreate");
        instance = this;

        super.setEnableVirtualButton(false);

        // hideSystemUi calls requestWindowFeature, which Android only allows before the window
        // content is set, so it runs ahead of super.onCreate.
        hideSystemUi();
        super.onCreate(savedInstanceState);

        // When this activity is not the root of its task, it returns after the base setup. No
        // helpers, app link or stats service are set up, and the helper fields stay null.
        if (!isTaskRoot())
        {
            return;
        }

        threadHelper = new ThreadHelper();
        // ThreadHelper.init runs on a separate thread, so onCreate goes on without waiting; any
        // exception from it is only printed, and threadHelper stays assigned.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    threadHelper.init(GameActivity.instance);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();

        facebookHelper = new FacebookHelper();
        facebookHelper.init(this);

        loginHelper = new LoginHelper();
        loginHelper.init(this);

        shareHelper = new ShareHelper();
        shareHelper.init(this);

        inviteHelper = new FacebookInvite();
        inviteHelper.init(this);

        appLinkUri = DeepLinkHelper.parseLink(this, getIntent());
        if (appLinkUri != null)
        {
            Log.i("Activity", "App Link Target URL: " + appLinkUri.toString());
        }

        adsHelper = new UnityRewardedAds();
        adsHelper.init(this);

        // Mta
        StatConfig.setDebugEnable(false);
        // The app key and the version both come from string resources looked up by name; an
        // MtaSDkException leaves mtaStarted false, and onCreate carries on.
        try
        {
            StatService.startStatService(this, getStringResource("mta_appkey"), getStringResource("mta_ver"));
            StatService.trackCustomEvent(this, "onCreate","");
            mtaStarted = true;
            Log.i("MTA", "MTA初始化成功");
        }
        catch (MtaSDkException e)
        {
            // mta初始化失败
            mtaStarted = false;
            Log.e("MTA", "MTA初始化失败" +e);
            e.printStackTrace();
        }
    }

    /**
     * The second setSystemUiVisibility call replaces the flags set by the first, leaving an
     * immersive layout that hides both the navigation bar and the status bar.
     */
    private void hideSystemUi() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed here and handed to Lua on the GL thread: checkWebCanBack while
        // isPortrait is true, dispatchBack otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isPortrait) {
                ((Cocos2dxActivity)MINIGamebase.gameActivity).runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("checkWebCanBack", "");
                    }
                });
            } else {
                // Pass handling of back key to Cocos2d-x
                ((Cocos2dxActivity)MINIGamebase.gameActivity).runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("dispatchBack", "");
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy()
    {
        Log.i("AppActivity", "onDestroy");
        // threadHelper is null when onCreate returned early for a non-root task.
        if (threadHelper != null)
        {
            threadHelper.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("line_login:", Integer.toString(requestCode));
        // The if-chain hands the result to the first matching helper only; the switch below runs
        // afterwards as a separate check for the image-upload codes 1001 and 1002.
        if (requestCode == 64206) {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == ShareHelper.REQUEST_CODE) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == 10001) {
            threadHelper.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == 64210) {
            inviteHelper.onActivityResult(requestCode, resultCode, data);
            Log.e("other_requestCode", "onActivityResult: " + requestCode);
        }
        else if (requestCode == LoginHelper.REQUEST_CODE) {
            loginHelper.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode)
        {
            case 1001:
                // Codes 1001 and 1002 are handled the same way. On success the upload runs 200 ms
                // later on a new Timer's background thread, which keeps the network work in
                // uploadImage off the main thread. A cancelled pick does nothing, and no Lua
                // callback is made.
                if (resultCode == RESULT_OK)
                {
                    TimerTask task = new TimerTask()
                    {
                        public void run()
                        {
                            uploadImage(data);
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 200);
                }
                break;
            case 1002:
                if (resultCode == RESULT_OK)
                {
                    TimerTask task = new TimerTask()
                    {
                        public void run()
                        {
                            uploadImage(data);
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 200);
                }
                break;
        }
    }

    /**
     * Looks up a string resource by name in this app's package; a name with no resource gives
     * identifier 0, and getString then throws Resources.NotFoundException.
     */
    public String getStringResource(String key)
    {
        Log.i("ACTIVITY", getPackageName());
        int id = getResources().getIdentifier(key, "string", getPackageName());
        return getResources().getString(id);
    }

    /**
     * Public and mutable: its value at the moment of a back press decides which Lua function
     * onKeyDown calls.
     */
    public boolean isPortrait = false;
    /**
     * Expects extras strUploadUrl, mUid, mType and mLuaFunctionId. With no image URI it returns
     * without calling or releasing the Lua function; an image that cannot be decoded answers "-1".
     */
    private void uploadImage(Intent data)
    {
        Uri selectedUrl = data.getData();
        Bundle bundle = data.getExtras();

        String strUploadUrl = bundle.getString("strUploadUrl");
        int mUid = bundle.getInt("mUid");
        int mType = bundle.getInt("mType");
        final int luaFunctionId = bundle.getInt("mLuaFunctionId");

        if(selectedUrl != null)
        {
            Bitmap headImg = null;
            try
            {
                headImg = decodeScaledBitmap(this,selectedUrl);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            // A null bitmap here covers both a decode exception and an image whose size could not
            // be read.
            if(headImg == null)
            {
                ((Cocos2dxActivity)MINIGamebase.gameActivity).runOnGLThread(new Runnable()
                {
                    public void run()
                    {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "-1");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                    }
                });
                return;
            }

            // The already-reduced bitmap is encoded again at quality 100, so the uploaded bytes
            // may be larger than the stream compressBitmap stopped at.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            headImg.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            final byte[] datas = baos.toByteArray();
            int dataSize = baos.size();

            Log.e("lua UploadImage", "final url ="+ strUploadUrl );
            try
            {
                String result;
                int ret;
                // isPickerBusy stays true for the whole request and is cleared on both the success
                // path and the exception path.
                PhotoPicker.isPickerBusy = true;

                URL url = new URL(strUploadUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setUseCaches(false);
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                // The boundary separates three form parts: mid carries mUid, type carries mType,
                // and icon is the JPEG file named after the uid, e.g. 42.jpg for mUid 42.
                String BOUNDARY = "******";
                conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + BOUNDARY);

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--" +BOUNDARY +"\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"mid\"\r\n\r\n" +mUid +"\r\n");

                dos.writeBytes("--" +BOUNDARY +"\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"type\"\r\n\r\n" +mType +"\r\n");

                dos.writeBytes("--" +BOUNDARY +"\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"icon\"; filename=\"" +mUid
                        +".jpg" +"\"\r\n");
                dos.writeBytes("Content-Type: image/jpeg\r\n");
                dos.writeBytes("\r\n");
                dos.write(datas, 0, dataSize);
                dos.writeBytes("\r\n");

                dos.writeBytes("--" +BOUNDARY +"--" +"\r\n");
                dos.flush();

                // The response code is only logged. For an HTTP error status, getInputStream
                // throws, which sends the flow to the catch block, and Lua gets "-1".
                ret = conn.getResponseCode();

                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;

                // Reads the whole reply body in 1 KB chunks; result is that text decoded as UTF-8
                // and goes to Lua unchanged.
                while ((len = bis.read(buffer)) != -1)
                {
                    outStream.write(buffer, 0, len);
                    outStream.flush();
                }

                outStream.close();
                result = outStream.toString("utf-8");
                Log.i("lua UploadImage", "result = " + result +" ret = " +ret);

                PhotoPicker.isPickerBusy = false;

                dos.close();
                bis.close();

                ((Cocos2dxActivity)MINIGamebase.gameActivity).runOnGLThread(new Runnable()
                {
                    public void run()
                    {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, result);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                    }
                });

                headImg.recycle();
            }
            catch(Exception e)
            {
                PhotoPicker.isPickerBusy = false;
                headImg.recycle();
                e.printStackTrace();
                ((Cocos2dxActivity)MINIGamebase.gameActivity).runOnGLThread(new Runnable()
                {
                    public void run()
                    {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "-1");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                    }
                });
            }
        }
    }
    /**
     * Decodes in two passes over the same URI: the first reads only the size, and the second
     * decodes with a sample size that brings the longer side toward 480 wide for landscape or 800
     * high for portrait. For example, 1920x1080 gives 1920/480 = 4, and 1080x1920 gives (int)2.4 =
     * 2. A square image matches neither branch and keeps 1.
     */
    private Bitmap decodeScaledBitmap(Activity activity, Uri uri) throws IOException
    {
        Bitmap sourceBmp = null;

        // The stream is closed and reopened because the bounds-only pass consumes it.
        InputStream inputStream = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.Options outputBounds = new BitmapFactory.Options();
        outputBounds.inJustDecodeBounds = true;
        outputBounds.inDither = true;
        outputBounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(inputStream, null, outputBounds);
        inputStream.close();

        int sourceWidth = outputBounds.outWidth;
        int sourceHeight = outputBounds.outHeight;
        // BitmapFactory reports -1 for both sizes when the bounds pass could not read the image;
        // in that case the method returns null.
        if((sourceWidth != -1) && (sourceHeight != -1))
        {
            float imageWidth = 480.0f;
            float imageHeight = 800.0f;
            int sampleSize = 1;

            if(sourceWidth > sourceHeight && sourceWidth > imageWidth)
            {
                sampleSize = (int)(sourceWidth / imageWidth);
            } else if(sourceWidth < sourceHeight && sourceHeight > imageHeight)
            {
                sampleSize = (int)(sourceHeight / imageHeight);
            }
            if(sampleSize <= 0)
            {
                sampleSize = 1;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            inputStream = activity.getContentResolver().openInputStream(uri);
            sourceBmp = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            sourceBmp = compressBitmap(sourceBmp);
        }

        return sourceBmp;
    }
    /**
     * Encodes at quality 80 and, while the JPEG is over 60 in integer kilobytes, re-encodes at
     * lower quality. The last stream produced is decoded back to a Bitmap, so the result carries
     * the JPEG quality loss while its pixel dimensions stay the same.
     */
    private Bitmap compressBitmap(Bitmap bmp)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int kb = 1024;

        bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
        // After the first pass at 80, quality steps 60, 50, 40 and so on down to 0. The check uses
        // integer kilobytes, so up to 62,463 bytes passes (62,463 / 1024 = 60).
        int quality = 60;

        // lower the JPEG quality until the encoded image is at most 60 KB, or quality 0 is used
        while ((os.toByteArray().length / kb) > 60 && quality >= 0)
        {
            os.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, os);
            quality -= 10;
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()), null, null);
    }
}
