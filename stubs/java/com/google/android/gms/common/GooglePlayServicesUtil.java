// Stand-in for Google Play services' GooglePlayServicesUtil (Play services, not served): always reports them available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Play services availability check. The app needs nothing from Play services, so it reports success.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
