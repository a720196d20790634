/*
 * Response carrying one MemberInfo in member_info beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.MemberInfo;

public class GetMemberInfoResponse extends OneConferenceResponse {
    public MemberInfo member_info;
}
