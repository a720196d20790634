/*
 * Serializable information page with contact strings and lists of PreEventInfo_pdfs,
 * PreEventInfo_images and PreEventInfo_videos entries, typed as List rather than ArrayList.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;
import java.util.List;

public class Information implements Serializable{

    public String id;
    public String title;
    public String content;
    public String address;
    public String phone;
    public List<PreEventInfo_pdfs> pdfs;
    public List<PreEventInfo_images> images;
    public List<PreEventInfo_videos> videos;
}
