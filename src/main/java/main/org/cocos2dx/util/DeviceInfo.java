/*
 * Answers device queries with plain strings read from the Wi-Fi service and Build fields, and
 * keeps no state.
 */
package main.org.cocos2dx.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Device facts that LuaCall returns on the caller's thread.
 */
public class DeviceInfo {
    /** The Wi-Fi MAC address, or "" when there is no Wi-Fi. */
    public static String getMac() {
        WifiManager wifi = (WifiManager) Cocos2dxActivity.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // No Wi-Fi service or no connection info gives an empty string instead of a null
        // dereference.
        if (wifi == null || wifi.getConnectionInfo() == null) {
            return "";
        }
        return wifi.getConnectionInfo().getMacAddress();
    }

    /** model|maker|Android release|SDK level */
    public static String getSystemInfo() {
        // Example: a Pixel 8 made by Google on SDK 35 gives "Pixel 8|Google|" followed by the
        // release and "|35".
        return Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }

    /** "1" when the build looks like an emulator's, "0" otherwise. */
    public static String checkEmulator() {
        // A match on any single one of these fingerprint, model, maker, hardware, product or brand
        // checks counts as an emulator, and a device reports "0" only when none match.
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        return emulator ? "1" : "0";
    }
}
