/*
 * Serializable agenda entry like Agenda, with an extra display_time string and a list of Speaker
 * objects.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;
import java.util.ArrayList;

public class AgendaSpeaker implements Serializable{

    public String id;
    public String title;
    public String start_date_time;
    public String end_date_time;
    public String display_time;
    public boolean passed; // 是否过去
    public ArrayList<Speaker> speaker;
}
