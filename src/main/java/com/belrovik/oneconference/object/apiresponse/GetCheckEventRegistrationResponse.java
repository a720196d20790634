/*
 * Response carrying a RegistrationStatus in status beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.RegistrationStatus;

public class GetCheckEventRegistrationResponse extends OneConferenceResponse {
    public RegistrationStatus status;
}
