/*
 * Serializable image entry with an id, a title and an image string, listed in Information.images.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class PreEventInfo_images implements Serializable {

    public String id;
    public String title;
    public String image;
}
