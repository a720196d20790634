/*
 * Response listing organizers as MemberInfo entries, the same type members use, beside the result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.MemberInfo;

import java.util.ArrayList;

public class GetOrganizerListResponse extends OneConferenceResponse {
    public ArrayList<MemberInfo> organizer_list;
}
