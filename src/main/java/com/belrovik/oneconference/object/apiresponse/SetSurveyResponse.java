/*
 * Response carrying a survey_message string beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

public class SetSurveyResponse extends OneConferenceResponse {
    public String survey_message;
}
