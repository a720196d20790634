/*
 * Serializable room entry with room, title, detail text, image and thumbnail strings, listed in
 * Floor.detail.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class RoomDetail implements Serializable {

    public String id;
    public String room;
    public String title;
    public String detail;
    public String image;
    public String thumbnail;
}
