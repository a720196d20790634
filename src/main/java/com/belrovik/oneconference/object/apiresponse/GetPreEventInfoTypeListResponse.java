/*
 * Response carrying a List of Type entries in type beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Type;

import java.util.List;

public class GetPreEventInfoTypeListResponse extends OneConferenceResponse {
    public List<Type> type;
}
