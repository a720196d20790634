/*
 * Response carrying a List of Documents in meetingDoc_list beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Documents;

import java.util.List;

public class GetPreMeetingDocResponse extends OneConferenceResponse {
    public List<Documents> meetingDoc_list;
}
