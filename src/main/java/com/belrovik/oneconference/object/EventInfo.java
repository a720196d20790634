/*
 * Serializable event record holding Event's eight fields plus image, content and a link, with
 * getEvent to derive the shorter Event.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class EventInfo implements Serializable{

    public String id;
    public String title;
    public String address;
    public String start_date;
    public String end_date;
    public Boolean share_to_public;
    public Boolean is_public;
    public String timezone;
    public String image;
    public String content;
    public String url;
    public String url_name;

    /**
     * Builds a new Event on each call by copying the eight shared fields; image, content, url and
     * url_name are dropped, and later changes to this object do not reach the copy.
     */
    public Event getEvent(){
        Event e = new Event();
        e.id = this.id;
        e.title = this.title;
        e.address = this.address;
        e.start_date = this.start_date;
        e.end_date = this.end_date;
        e.share_to_public = this.share_to_public;
        e.is_public = this.is_public;
        e.timezone = this.timezone;
        return e;
    }
}
