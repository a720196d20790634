// Stand-in for Firebase's FirebaseInstanceId (a push service, not served): no push service here, so there is no token.
package com.google.firebase.iid;

/**
 * The app's push token source. getToken() gives null, so callers fall back to a saved token.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
