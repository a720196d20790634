// Stand-in for Firebase's RemoteMessage (a push service, not served): carries the data map it is built with.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message: the key/value data handed to its constructor.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
