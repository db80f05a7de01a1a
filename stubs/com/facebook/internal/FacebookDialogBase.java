// Stand-in for the Facebook SDK (a sign-in and social service, not rebuilt here). A dialog shows
// by starting the Facebook app for result with its request code.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final String action;
    private int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode, String action) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.action = action;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        registerCallback(callbackManager, callback, requestCode);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback,
                                 int requestCode) {
        this.requestCode = requestCode;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode,
                (resultCode, data) -> CallbackManagerImpl.deliver(resultCode, data, callback, this::toResult));
    }

    public void show(CONTENT content) {
        Intent intent = CallbackManagerImpl.platformIntent(action);
        putContent(intent, content);
        // There is no check that the Facebook app can take the Intent; the real dialog picks a web
        // fallback when it cannot.
        activity.startActivityForResult(intent, requestCode);
    }

    protected abstract void putContent(Intent intent, CONTENT content);

    protected abstract RESULT toResult(Bundle answer);
}
