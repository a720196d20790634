/*
 * Serializable file record with an id, a title, a file name, a file size and a date, all held as
 * strings.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Documents implements Serializable{

    public String id;
    public String title;
    public String file_name;
    public String file_size;
    public String date_time;
}
