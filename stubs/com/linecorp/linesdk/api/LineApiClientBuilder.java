// Stand-in for the LINE SDK (a sign-in service, not rebuilt here).
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    /**
     * Context and channel id are ignored here; the SDK's builder hands its client that channel id.
     */
    public LineApiClientBuilder(Context context, String channelId) {
    }

    public LineApiClient build() {
        return new LineApiClient();
    }
}
