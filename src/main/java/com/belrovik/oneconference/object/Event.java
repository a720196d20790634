/*
 * Serializable event summary; share_to_public and is_public are Boolean objects, so each may be
 * null as well as true or false.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Event implements Serializable{

    public String id;
    public String title;
    public String address;
    public String start_date;
    public String end_date;
    public Boolean share_to_public;
    public Boolean is_public;
    public String timezone;
}
