// Stand-in for Tencent MTA analytics (com.tencent.stat), which no registry serves. It prints the
// user id it is given and keeps it where a test can read it, and gives one mid per install, kept in
// the app's preferences.
package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StatConfig {
    public static String customUserId = null;
    static boolean debugEnable = false;

    /**
     * The flag is only stored here, while MTA uses it to turn on its debug logging.
     */
    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setCustomUserId(Context context, String userId) {
        customUserId = userId;
        System.out.println("mta user " + userId);
    }

    public static String getMid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mta", Context.MODE_PRIVATE);
        String mid = prefs.getString("mid", null);
        if (mid == null) {
            mid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("mid", mid).apply();
        }
        return mid;
    }
}
