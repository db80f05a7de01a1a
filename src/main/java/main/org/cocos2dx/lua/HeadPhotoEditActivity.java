/*
 * Opens the gallery or the camera, as the action extra chooses, and handles the image one of two
 * ways by type. With type 0 the picked or shot image goes through a square crop after a short
 * timer delay. The cropped bitmap is then uploaded on a worker thread as a multipart POST, and the
 * reply string goes to a Lua callback on the GL thread. With any other type the image URI and the
 * upload settings go back to the caller through setResult, with no upload. The static fields
 * filled in onCreate are what the result handlers and the upload thread later read.
 */
package main.org.cocos2dx.lua;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import main.org.cocos2dx.utils.PhotoPicker;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class HeadPhotoEditActivity extends Activity
{
	/**
	 * Static and overwritten by every onCreate, so the upload thread and Lua callbacks use what
	 * the latest launch stored.
	 */
	private static int luaFunctionId = 0;
	private static int uid = 0;    //玩家id
	/**
	 * 0 means crop and upload here; any other value returns the image to the caller without
	 * uploading.
	 */
	private static int type = 0;
	private Intent pickedIntent = null;
	private String uploadUrl = "";

	/**
	 * The name is fixed when the instance is constructed, and a recreated instance takes it back
	 * from its saved state. The camera writes to this file, and the camera result paths read the
	 * same file back.
	 */
	File photoFile = new File(Environment.getExternalStorageDirectory(), createImageFileName());
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The intent must carry extras; these reads run before the restore check, so a recreated
		// instance reloads the same values from its intent.
		Bundle data = getIntent().getExtras();
		uploadUrl = data.getString("uploadUrl");
		luaFunctionId = data.getInt("luaFunctionId");
		uid = data.getInt("uid");    //玩家id
		type = data.getInt("type");
		int action = data.getInt("action");    //类型:1:从相册取得，2:从相机拍照
		// Recreated while the gallery or the camera is open: that app's result comes back here.
		if (savedInstanceState != null) {
			// Only the photo path comes from saved state, and returning here keeps the gallery or
			// camera from being launched a second time.
			photoFile = new File(savedInstanceState.getString("photoFile"));
			return;
		}

		// Action 1 starts the gallery with request code 1002 and action 2 the camera with 1001;
		// any other action starts nothing.
		if (action == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 1002);
		}
		else if (action == 2) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,   createOutputUri(photoFile));
			startActivityForResult(intent, 1001);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("photoFile", photoFile.getPath());
	}

	public Uri createOutputUri(File outputFile) {
		if(!outputFile.getParentFile().exists()){
			outputFile.getParentFile().mkdirs();
		}
		String photoPath = outputFile.getPath();
		Uri imageFileUri =null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
			imageFileUri = Uri.fromFile(outputFile);
		}else{
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, photoPath);
			imageFileUri = getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
		}
		return imageFileUri;
	}

	private String createImageFileName(){//类似于IMG_20190916_201234.jpg的文件名
		Date date = new Date (System.currentTimeMillis());
		// The quoted IMG is literal text and the rest is time to the second, so two names made in
		// the same second are equal.
		SimpleDateFormat   dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data)
	{
		// Request codes: 1002 returns from the gallery, 1001 from the camera, 1003 from the crop;
		// a cancelled or failed step finishes with no further work.
		switch (requestCode)
		{
		case 1002: // 调用图库
			if (data != null && resultCode == RESULT_OK){
				if (type == 0) {
					pickedIntent = data;

					// 开始剪裁
					TimerTask task = new TimerTask() {
						public void run() {
							startCrop(pickedIntent.getData(), 150);
						}
					};
					// The task runs once, 200 ms later, on the Timer's own thread, which then
					// calls startCrop; gallery images are cropped to 150 pixels, camera photos to
					// 120.
					Timer timer = new Timer();
					timer.schedule(task, 200);
				}
				else {
					// The caller gets the picked image URI from getData along with these upload
					// settings.
					data.putExtra("strUploadUrl", uploadUrl);
					data.putExtra("mUid", uid);
					data.putExtra("mType", type);
					data.putExtra("mLuaFunctionId", luaFunctionId);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
			else {
				finish();
			}
			break;
		case 1001: // 调用照相机
			if (resultCode == RESULT_OK) {
				if (type == 0) {
					// 开始剪裁
					TimerTask task = new TimerTask() {
						public void run() {
							startCrop(Uri.fromFile(photoFile), 120);
						}
					};
					Timer timer = new Timer();
					timer.schedule(task, 200);
				}
				else {
					Intent intent = new Intent(this, GameActivity.class);
					intent.setData( Uri.fromFile(photoFile) );
					intent.putExtra("strUploadUrl", uploadUrl);
					intent.putExtra("mUid", uid);
					intent.putExtra("mType", type);
					intent.putExtra("mLuaFunctionId", luaFunctionId);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
			else {
				finish();
			}
			break;
		case 1003: // 裁剪完毕
			if (resultCode == RESULT_OK){
				// The upload runs off the main thread, where Android forbids network access;
				// finish is called right away while that thread keeps going.
				new Thread(new Runnable(){
				@Override
				public void run() {
					uploadCroppedImage(data);
				}}).start();
				finish();
			}
			else {
				finish();
			}
			break;
		default:
			finish();
		}
	}

	/**
	 * Requests a square crop of outputSize pixels. return-data makes the crop activity put the
	 * bitmap itself in the result extras under "data", which uploadCroppedImage reads.
	 */
	private void startCrop (Uri uri, int outputSize)
	{
		// 调用图片剪辑程序
		Intent intent = new Intent( "com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true"); // 可裁剪
		intent.putExtra("aspectX", 1); // x方向比例
		intent.putExtra("aspectY", 1); // y方向比例
		intent.putExtra("outputX", outputSize); // 输出尺寸大小
		intent.putExtra("outputY", outputSize);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1003);
	}

	/**
	 * Runs on a background thread. The bitmap is encoded as JPEG at quality 60 and posted as
	 * multipart fields: mid (uid), type, and icon with file name <uid>.jpg. The reply body or "-1"
	 * then goes to Lua. A result without that bitmap answers "-1".
	 */
	private void uploadCroppedImage (Intent image)
	{
		// A null intent or extras leaves bitmap null, which takes the else branch and reports
		// "-1".
		Bundle extras = image == null ? null : image.getExtras();
		Bitmap bitmap = extras == null ? null : extras.getParcelable("data");
		if (bitmap != null){

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);

			byte[] byteArray = baos.toByteArray();
			int length = baos.size();

			Log.e("lua UploadImage", "final url =" + uploadUrl);

			try
			{
				// The busy flag stays set while the request is in flight and is cleared both after
				// the reply and in the catch.
				PhotoPicker.isPickerBusy = true;
				//建立连线
				HttpURLConnection con = (HttpURLConnection)(new URL(uploadUrl).openConnection());
				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");

				// 设置边界
				String BOUNDARY = "******";
				con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

				// request头和上传文件内容
				DataOutputStream ds = new DataOutputStream(con.getOutputStream());
				// mid
				ds.writeBytes("--" + BOUNDARY + "\r\n");
				// Each part is a boundary line, its headers, a blank line and the value; for uid
				// 42 this part's value is 42 and the icon part below is named 42.jpg.
				ds.writeBytes("Content-Disposition: form-data; name=\"mid\"\r\n\r\n" + uid+ "\r\n");
				// type
				ds.writeBytes("--" + BOUNDARY + "\r\n");
				ds.writeBytes("Content-Disposition: form-data; name=\"type\"\r\n\r\n" + type+ "\r\n");
				// icon
				ds.writeBytes("--" + BOUNDARY + "\r\n");
				ds.writeBytes("Content-Disposition: form-data; name=\"icon\"; filename=\""+ uid +".jpg"+"\"\r\n");

				ds.writeBytes("Content-Type: image/jpeg"+"\r\n");
				ds.writeBytes("\r\n");
				ds.write(byteArray, 0, length);

				ds.writeBytes("\r\n");
				ds.writeBytes("--" + BOUNDARY + "--" + "\r\n");
				ds.flush();

				//这个一定要写
				int ret = con.getResponseCode();
				//获取返回结果
				BufferedInputStream inputStream = new BufferedInputStream( con.getInputStream() );
				// The body is read in 1 KB chunks and decoded as UTF-8, then passed to Lua
				// whatever the status in ret, which is only logged; a status of 400 or more makes
				// getInputStream throw instead, leading to the catch.
				ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
				byte[] c = new byte[1024];
				int l;
				while ((l = inputStream.read(c)) != -1)
				{
					baos1.write(c, 0, l);
					baos1.flush();
				}

				baos1.close();
				final String result1 = baos1.toString("utf-8");
				Log.i("lua UploadImage","result = " + result1 + " ret = " + ret);

				PhotoPicker.isPickerBusy = false;

				ds.close();
				inputStream.close();

				((Cocos2dxActivity) MINIGamebase.gameActivity).runOnGLThread(new Runnable()
				{
					// The Lua function is called on the GL thread and released right after, so the
					// id is not used again.
					@Override
					public void run()
					{
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, result1);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
					}
				});
				bitmap.recycle();
			}
			catch(Exception e)
			{
				PhotoPicker.isPickerBusy = false;

				bitmap.recycle();

				e.printStackTrace();

				((Cocos2dxActivity) MINIGamebase.gameActivity).runOnGLThread(new Runnable()
				{
					@Override
					public void run()
					{
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "-1");
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
					}
				});

				finish();
			}
		}
		else
		{
			((Cocos2dxActivity) MINIGamebase.gameActivity).runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "-1");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
				}
			});
		}

		finish();
	}
}
