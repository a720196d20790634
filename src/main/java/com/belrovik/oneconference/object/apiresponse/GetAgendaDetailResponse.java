/*
 * Response carrying one AgendaDetail in agenda_info beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.AgendaDetail;

public class GetAgendaDetailResponse extends OneConferenceResponse {
    public AgendaDetail agenda_info;
}
