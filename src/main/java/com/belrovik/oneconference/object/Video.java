/*
 * Serializable video entry whose id, title, date-time, content, thumbnail and video are all
 * strings.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Video implements Serializable {
    public String id;
    public String title;
    public String date_time;
    public String content;
    public String thumbnail;
    public String video;
}
