/*
 * Returns the data URI of an activity's Intent only when its action is VIEW; any other action, or
 * no Intent, gives null.
 */
package main.org.cocos2dx.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The app link that opened an activity: the data of a VIEW Intent, or null.
 */
public class DeepLinkHelper {
    public static Uri parseLink(Activity activity, Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return null;
        }
        return intent.getData();
    }
}
