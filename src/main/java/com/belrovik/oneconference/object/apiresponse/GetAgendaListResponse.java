/*
 * Response carrying a list of Agenda entries beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Agenda;

import java.util.ArrayList;

public class GetAgendaListResponse extends OneConferenceResponse {
    public ArrayList<Agenda> agenda_list;
}
