/*
 * Shows a full-screen launch screen for one second, then starts MINIGamebase with a fade and
 * closes itself.
 */
package main.org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity  extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setupFullscreen();
		super.onCreate(savedInstanceState);
		// The Handler posts to the main thread's queue, and the 1000 ms delay sets how long the
		// splash stays. On Lollipop and later it starts the next activity before finishing; on
		// older versions it finishes first. Both paths end with the same fade transition.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, MINIGamebase.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
					startActivity(intent);
					finish();
				} else {
					finish();
					startActivity(intent);
				}
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, 1000);
	}

	// 启动时全屏
	private void setupFullscreen() {
		// requestWindowFeature must come before any content is set, which is why onCreate calls
		// this before super.onCreate; the second visibility call replaces the flags of the first.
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
}
