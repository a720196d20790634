// Stand-in for the Aruba Meridian SDK's LocationRequest (a device/indoor-location service, not served): does nothing.
package com.arubanetworks.meridian.location;

import android.content.Context;

import com.arubanetworks.meridian.editor.EditorKey;

/**
 * A one-off location request. Without the device service it never reports to its listener.
 */
public class LocationRequest {

    public enum ErrorType {
    }

    public interface LocationRequestListener {
        void onResult(MeridianLocation location);

        void onError(ErrorType error);
    }

    private LocationRequest() {
    }

    public static LocationRequest requestCurrentLocation(Context context, EditorKey appKey, LocationRequestListener listener) {
        return new LocationRequest();
    }
}
