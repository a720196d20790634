// Stand-in for Firebase's FirebaseInstanceIdService (a push service, not served): a plain service that is never told of a new token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's token service. Subclasses override onTokenRefresh().
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
