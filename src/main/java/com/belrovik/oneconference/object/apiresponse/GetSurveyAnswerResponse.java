/*
 * Response carrying MemberAnswer entries plus is_anonymous, held as a string rather than a
 * boolean.
 */
package com.belrovik.oneconference.object.apiresponse;

import java.util.ArrayList;

public class GetSurveyAnswerResponse extends OneConferenceResponse {
    public ArrayList<MemberAnswer> member_answer;
    public String is_anonymous;
}
