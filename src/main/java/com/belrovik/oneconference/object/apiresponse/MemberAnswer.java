/*
 * Serializable pair of a survey_id string and the answer string given.
 */
package com.belrovik.oneconference.object.apiresponse;

import java.io.Serializable;

public class MemberAnswer implements Serializable {
    public String survey_id;
    public String answer;
}
