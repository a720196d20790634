// Stand-in for Firebase's FirebaseInstanceId (a push service, not served): no push service here, so there is no token unless a test sets one.
package com.google.firebase.iid;

/**
 * The app's push token source. getToken() gives null (callers then fall back to a saved token) until a test
 * hands one in with setToken.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** Test hook: the token the push service hands out from now on (null: none). */
    public void setToken(String token) {
        this.token = token;
    }
}
