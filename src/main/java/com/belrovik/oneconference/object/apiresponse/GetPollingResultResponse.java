/*
 * Response carrying a PollingResult plus an answer string beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.PollingResult;

public class GetPollingResultResponse extends OneConferenceResponse {
    public PollingResult polling;
    public String answer;
}
