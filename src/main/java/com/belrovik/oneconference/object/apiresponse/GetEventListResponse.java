/*
 * Response carrying a list of Event entries beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Event;

import java.util.ArrayList;

public class GetEventListResponse extends OneConferenceResponse {
    public ArrayList<Event> event_list;
}
