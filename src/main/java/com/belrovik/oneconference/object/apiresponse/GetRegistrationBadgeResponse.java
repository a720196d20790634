/*
 * Response carrying a RegistrationBadge plus the boolean change_flag beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.RegistrationBadge;

public class GetRegistrationBadgeResponse extends OneConferenceResponse {
    public RegistrationBadge badge_info;
    public boolean change_flag;
}
