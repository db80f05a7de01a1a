// Stand-in for the Facebook SDK (a sign-in and social service, not rebuilt here). A game request
// (request code 64210) carries "message" and the recipients in "to", comma separated; the
// Facebook app answers with "request" and the recipients in "to".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
        super(activity, 64210, "apprequests");
    }

    @Override
    protected void putContent(Intent intent, GameRequestContent content) {
        intent.putExtra("message", content.getMessage());
        intent.putExtra("to", String.join(",", content.getRecipients()));
    }

    @Override
    protected Result toResult(Bundle answer) {
        String to = answer.getString("to", "");
        return new Result(answer.getString("request"), to.isEmpty() ? List.of() : Arrays.asList(to.split(",")));
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
