/*
 * Response carrying one OrganizerInfo in organizer_info beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.OrganizerInfo;

public class GetOrganizerDetailResponse extends OneConferenceResponse {
    public OrganizerInfo organizer_info;
}
