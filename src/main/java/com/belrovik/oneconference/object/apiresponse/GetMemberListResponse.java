/*
 * Response carrying a list of MemberInfo entries beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.MemberInfo;

import java.util.ArrayList;

public class GetMemberListResponse extends OneConferenceResponse {
    public ArrayList<MemberInfo> member_list;
}
