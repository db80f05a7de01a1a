// Stand-in for the Facebook SDK (a sign-in and social service, not rebuilt here). The token of the
// user logged in, as the Facebook app handed it over.
package com.facebook;

public class AccessToken {
    /**
     * Only a static field here; the real SDK keeps the current token across app restarts.
     */
    private static AccessToken currentAccessToken = null;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
