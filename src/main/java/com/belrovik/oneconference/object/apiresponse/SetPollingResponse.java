/*
 * Response carrying a PollingResult plus a polling_message string beside the result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.PollingResult;

public class SetPollingResponse extends OneConferenceResponse {
    public PollingResult polling;
    public String polling_message;
}
