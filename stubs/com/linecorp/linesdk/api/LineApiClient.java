// Stand-in for the LINE SDK (a sign-in service, not rebuilt here). It holds the access token
// of the user logged in; logout forgets it.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;

public class LineApiClient {
    private static LineAccessToken currentAccessToken = null;
    public static void storeAccessToken(LineAccessToken token) {
        currentAccessToken = token;
    }

    public LineAccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public void logout() {
        // Only forgets the token; the real logout also revokes it on the LINE server.
        currentAccessToken = null;
    }
}
