/*
 * Serializable photo with an id, a title, a date, content text and an image string.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Photo implements Serializable{

    public String id;
    public String title;
    public String date_time;
    public String content;
    public String image;
}
