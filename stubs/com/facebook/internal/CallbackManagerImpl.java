// Stand-in for the Facebook SDK (a sign-in and social service, not rebuilt here). Each request starts,
// for result, an Intent for the Facebook app with the extra "action"; the app answers with
// RESULT_OK and the extras of its result, with "error_message" on an error, or cancels.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CallbackManagerImpl implements CallbackManager {
    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }

    /**
     * Always aimed at the Facebook app; the real SDK falls back to a browser login or web dialog
     * when that app is missing.
     */
    public static Intent platformIntent(String action) {
        return new Intent("com.facebook.platform.PLATFORM_ACTIVITY")
                .setPackage("com.facebook.katana").putExtra("action", action);
    }

    public static <RESULT> void deliver(int resultCode, Intent data, FacebookCallback<RESULT> callback,
                                        Function<Bundle, RESULT> toResult) {
        Bundle answer = data == null ? null : data.getExtras();
        if (answer != null && answer.containsKey("error_message")) {
            callback.onError(new FacebookException(answer.getString("error_message")));
        } else if (resultCode == Activity.RESULT_OK && answer != null) {
            callback.onSuccess(toResult.apply(answer));
        } else {
            callback.onCancel();
        }
    }
}
