// Stand-in for Firebase's FirebaseMessagingService (a push service, not served): a plain service that receives no messages by itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push message service. Subclasses override onMessageReceived(RemoteMessage).
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
