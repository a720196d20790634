/*
 * Response carrying both an EventInfo and an ExpoInfo beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.EventInfo;
import com.belrovik.oneconference.object.ExpoInfo;

public class GetEventDetailResponse extends OneConferenceResponse {
    public EventInfo event_info;
    public ExpoInfo expo_info;
}
