// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which these machines lack: it
// has no GL surface and no renderer. What the engine runs on its GL thread runs here on the main
// looper, in the order it was posted.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private boolean enableVirtualButton = true;
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the engine's activity, no native library is loaded and no GL view is made here.
        super.onCreate(savedInstanceState);
        sContext = this;
        if (!enableVirtualButton) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void setEnableVirtualButton(boolean value) {
        enableVirtualButton = value;
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    public static Context getContext() {
        return sContext;
    }
}
