/*
 * Response carrying the is_follow flag beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

public class GetMemberFollowResponse extends OneConferenceResponse {
    public boolean is_follow;
}
