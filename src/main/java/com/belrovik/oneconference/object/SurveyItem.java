/*
 * Serializable survey question with fifteen answer strings lettered a to o and an open-question
 * flag.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class SurveyItem implements Serializable{

    public String id;
    public String question;
    public String answer_a;
    public String answer_b;
    public String answer_c;
    public String answer_d;
    public String answer_e;
    public String answer_f;
    public String answer_g;
    public String answer_h;
    public String answer_i;
    public String answer_j;
    public String answer_k;
    public String answer_l;
    public String answer_m;
    public String answer_n;
    public String answer_o;

    /**
     * These are two separate choice strings; nothing here copies one into the other.
     */
    public String answerChoosed;
    public String answerChoosedFromAPI;
    public boolean is_open_question;
}
