/*
 * Response carrying an AppsVersion and an integer sessionExpiryHour beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.AppsVersion;

public class GetAppVersionResponse extends OneConferenceResponse {
    public AppsVersion apps_version;
    public int sessionExpiryHour;
}
