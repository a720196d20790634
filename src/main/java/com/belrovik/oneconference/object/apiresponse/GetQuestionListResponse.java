/*
 * Response carrying a list of Question entries in questions beside the result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Question;

import java.util.ArrayList;

public class GetQuestionListResponse extends OneConferenceResponse {
    public ArrayList<Question> questions;
}
