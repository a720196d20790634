/*
 * Serializable item with an int id, a title, a start time, content and a read flag.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Feature implements Serializable {

    public int id;
    public String title;
    public String start_time;
    public String content;
    public boolean read;
}
