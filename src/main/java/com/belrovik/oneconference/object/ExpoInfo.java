/*
 * Serializable expo summary with name, image, address, and start and end dates and times held as
 * separate strings.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class ExpoInfo implements Serializable{

    public String id;
    public String name;
    public String image;
    public String start_date;
    public String start_time;
    public String end_date;
    public String end_time;
    public String address;
}
