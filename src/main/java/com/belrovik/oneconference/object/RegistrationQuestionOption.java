/*
 * Serializable answer choice with optional attached text and answer, and an isChecked flag that is
 * false until set.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class RegistrationQuestionOption implements Serializable {

    public String id;
    public String answer_id;
    public String answer;
    public String attached_text;
    public String attached_text_answer;

    public boolean isChecked;
}
