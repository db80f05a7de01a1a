// Stand-in for the Facebook SDK (a sign-in and social service, not rebuilt here). Login starts the
// Facebook app for result (request code 64206); its answer carries "user_id" and "access_token".
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE,
                (resultCode, data) -> CallbackManagerImpl.deliver(resultCode, data, callback, answer -> {
                    AccessToken token = new AccessToken(answer.getString("access_token"), answer.getString("user_id"));
                    AccessToken.setCurrentAccessToken(token);
                    return new LoginResult(token);
                }));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(CallbackManagerImpl.platformIntent("login")
                .putExtra("permissions", String.join(",", permissions)), REQUEST_CODE);
    }

    public void logOut() {
        // Clears only the token; the real logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
