/*
 * Serializable expo record with the ExpoInfo fields, dates and times kept as separate strings,
 * plus a list of Floor entries.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpoDetail implements Serializable{

    public String id;
    public String name;
    public String image;
    public String start_date;
    public String start_time;
    public String end_date;
    public String end_time;
    public String address;
    public ArrayList<Floor> floor;
}
