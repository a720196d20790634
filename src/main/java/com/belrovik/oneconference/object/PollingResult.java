/*
 * Serializable set of fifteen counts lettered a to o, the same letters as Polling's answers. The
 * counts are strings, so sums or percentages need parsing first.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class PollingResult implements Serializable {

    public String count_a;
    public String count_b;
    public String count_c;
    public String count_d;
    public String count_e;
    public String count_f;
    public String count_g;
    public String count_h;
    public String count_i;
    public String count_j;
    public String count_k;
    public String count_l;
    public String count_m;
    public String count_n;
    public String count_o;
}
