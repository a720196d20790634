/*
 * Response returning a MemberInfo in member_info alongside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.MemberInfo;

public class LoginResponse extends OneConferenceResponse {
    public MemberInfo member_info;
}
