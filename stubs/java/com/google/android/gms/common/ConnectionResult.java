// Stand-in for Google Play services' ConnectionResult (Play services, not served): the success status code.
package com.google.android.gms.common;

/**
 * Play services status codes.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
