/*
 * Response carrying a List of Information under infomation beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Information;

import java.util.List;

public class GetPreEventInfoListResponse extends OneConferenceResponse {
    public List<Information> infomation;
}
