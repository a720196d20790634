/*
 * Serializable poll with a question, fifteen answer strings lettered a to o, two date ranges for
 * polling and display, and an is_polling flag.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Polling implements Serializable {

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
     * Polling and display windows are separate pairs of strings; nothing here checks their order
     * or format.
     */
    public String start_date_polling;
    public String end_date_polling;
    public String start_date_display;
    public String end_date_display;
    public boolean is_polling;
}
