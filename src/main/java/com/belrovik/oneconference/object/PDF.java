/*
 * Serializable file or media record; besides the file fields it has file_type, image, thumbnail
 * and video strings.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class PDF implements Serializable{

    public String id;
    public String title;
    public String file_name;
    public String file_size;
    public String date_time;
    public String file_type;
    public String image;
    public String thumbnail;
    public String video;
}
