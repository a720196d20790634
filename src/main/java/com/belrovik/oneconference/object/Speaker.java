/*
 * Serializable speaker with an id, a job title, a name and an image string.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Speaker implements Serializable{

    public String id;
    public String job_title;
    public String name;
    public String image;
}
