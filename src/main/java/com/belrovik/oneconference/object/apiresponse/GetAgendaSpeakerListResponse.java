/*
 * Response carrying two lists beside the inherited result: AgendaSpeaker entries in agenda_list
 * and Speaker entries in all_speaker_list.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.AgendaSpeaker;
import com.belrovik.oneconference.object.Speaker;

import java.util.ArrayList;

public class GetAgendaSpeakerListResponse extends OneConferenceResponse {
    public ArrayList<AgendaSpeaker> agenda_list;
    public ArrayList<Speaker> all_speaker_list;
}
