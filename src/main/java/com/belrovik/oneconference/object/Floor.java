/*
 * Serializable floor record with titles, floor plan and background strings, and a list of
 * RoomDetail entries.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;
import java.util.ArrayList;

public class Floor implements Serializable{

    public String id;
    public String title;
    public String sub_title;
    public String floor_plan;
    public String background;
    public ArrayList<RoomDetail> detail;
}
