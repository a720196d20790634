/*
 * Serializable agenda entry with an id, a title, start and end times held as strings, and a passed
 * flag.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Agenda implements Serializable{

    public String id;
    public String title;
    public String start_date_time;
    public String end_date_time;
    public boolean passed; // 是否过去
}
