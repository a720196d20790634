/*
 * Serializable form question; is_required is a string, not a boolean, and option holds its
 * RegistrationQuestionOption choices.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;
import java.util.List;

public class RegistrationQuestion implements Serializable {

    public String form_question_id;
    public String sfqr_seq_no;
    public String type;
    public String is_required;
    public String question_title;
    public String label_area;
    public String ans_type;
    public String value;
    public String user_answer;
    public List<RegistrationQuestionOption> option;
}
