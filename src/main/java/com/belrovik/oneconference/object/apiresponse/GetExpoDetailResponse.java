/*
 * Response carrying one ExpoDetail in expo beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.ExpoDetail;

public class GetExpoDetailResponse extends OneConferenceResponse {
    public ExpoDetail expo;
}
