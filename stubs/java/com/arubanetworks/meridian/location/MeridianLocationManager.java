// Stand-in for the Aruba Meridian SDK's MeridianLocationManager (a device/indoor-location service, not served): does nothing.
package com.arubanetworks.meridian.location;

import android.content.Context;

import com.arubanetworks.meridian.editor.EditorKey;

/**
 * Location updates for a Meridian app. Without the device service, starting and stopping do
 * nothing and the listener is never called.
 */
public class MeridianLocationManager {

    public interface LocationUpdateListener {
        void onLocationUpdate(MeridianLocation location);

        void onLocationError(Throwable t);

        void onEnableGPSRequest();

        void onEnableWiFiRequest();

        void onEnableBluetoothRequest();
    }

    public MeridianLocationManager(Context context, EditorKey appKey, LocationUpdateListener listener) {
    }

    public void startListeningForLocation() {
    }

    public void stopListeningForLocation() {
    }
}
