/*
 * Response carrying one Information under the field infomation beside the result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Information;

public class GetPreEventInfoDetailResponse extends OneConferenceResponse {
    public Information infomation;
}
