/*
 * Response carrying a list of MemberGroup entries in group_list beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.MemberGroup;

import java.util.ArrayList;

public class GetMemberGroupListResponse extends OneConferenceResponse {
    public ArrayList<MemberGroup> group_list;
}
