/*
 * Serializable video entry with an id, a title and a video string, listed in Information.videos.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class PreEventInfo_videos implements Serializable{

    public String id;
    public String title;
    public String video;
}
