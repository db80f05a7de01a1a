/*
 * Downloads a URL to a file for its caller and returns true only when the reply was 200 and the
 * whole body reached the target path.
 */
package main.org.cocos2dx.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves the body of an HTTP 200 reply at a path. The body goes to a part file beside it first, so
 * that a failed download leaves no partial file.
 */
public class FileDownloader {
    /**
     * The context is not kept, and download ignores the one it is given too.
     */
    public FileDownloader(Context context) {
    }

    public boolean download(Context context, String url, String path) {
        File target = new File(path);
        File part = new File(path + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            // Any status other than 200 returns false before any file or directory is made.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("FileDownloader", url + ": " + conn.getResponseCode());
                return false;
            }
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            // The result is whatever renameTo reports, and a failed rename leaves the target
            // untouched.
            return part.renameTo(target);
        } catch (Exception e) {
            Log.e("FileDownloader", url + ": " + e);
            return false;
        } finally {
            // Runs after a successful rename too, when the part file no longer exists, so it
            // deletes only leftovers.
            part.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
