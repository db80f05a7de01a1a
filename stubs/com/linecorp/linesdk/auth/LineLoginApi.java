// Stand-in for the LINE SDK (a sign-in service, not rebuilt here). Login is an Intent for
// the LINE app with the channel id under "channel_id"; the app answers with "user_id",
// "display_name" and "access_token", or "error_message" on an error; no answer is a cancel. The
// token of a login is kept as the SDK keeps it, until logout.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;

public class LineLoginApi {
    /**
     * The SDK's own login Intent opens the SDK's login activity inside this app; this one goes
     * straight to the LINE app.
     */
    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent("jp.naver.line.android.intent.action.LINE_LOGIN")
                .setPackage("jp.naver.line.android").putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        Bundle answer = data == null ? null : data.getExtras();
        if (answer == null || !(answer.containsKey("access_token") || answer.containsKey("error_message"))) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        if (answer.containsKey("error_message")) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null);
        }
        LineAccessToken token = new LineAccessToken(answer.getString("access_token"));
        LineApiClient.storeAccessToken(token);
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(answer.getString("user_id"), answer.getString("display_name")),
                new LineCredential(token));
    }
}
