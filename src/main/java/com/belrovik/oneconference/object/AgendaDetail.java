/*
 * Serializable full agenda item with the Agenda text fields plus content, address, floor plan and
 * a link, and lists of PDF, MemberInfo and FAQ entries.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;
import java.util.ArrayList;

public class AgendaDetail implements Serializable{

    public String id;
    public String title;
    public String start_date_time;
    public String end_date_time;
    public String content;
    public String address;
    public String floor_plan;
    public String url;
    public String url_name;
    public ArrayList<PDF> pdf_list;
    /**
     * Organizers are held as MemberInfo objects, not as OrganizerInfo.
     */
    public ArrayList<MemberInfo> organizer_list;
    public ArrayList<FAQ> faq_list;
}
