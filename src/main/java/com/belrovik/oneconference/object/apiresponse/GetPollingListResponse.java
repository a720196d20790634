/*
 * Response carrying a list of Polling entries beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Polling;

import java.util.ArrayList;

public class GetPollingListResponse extends OneConferenceResponse {
    public ArrayList<Polling> polling_list;
}
