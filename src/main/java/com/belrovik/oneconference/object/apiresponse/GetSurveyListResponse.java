/*
 * Response carrying a single Survey in survey beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Survey;

public class GetSurveyListResponse extends OneConferenceResponse {
    public Survey survey;
}
