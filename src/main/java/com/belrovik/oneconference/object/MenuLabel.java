/*
 * Menu settings for nine entries, each a boolean *_show flag beside a string, plus an id and
 * landing_page; not Serializable, unlike most holders here.
 */
package com.belrovik.oneconference.object;

public class MenuLabel {

    public String id;
    public String landing_page;
    /**
     * Each _show flag and the string after it form one pair, and both carry the entry's name.
     */
    public boolean agenda_show;
    public String agenda;
    public boolean speaker_show;
    public String speaker;
    public boolean participant_show;
    public String participant;
    public boolean media_library_show;
    public String media_library;
    public boolean activity_feed_show;
    public String activity_feed;
    public boolean leaderboard_show;
    public String leaderboard;
    public boolean feedback_show;
    public String feedback;
    public boolean pre_meeting_show;
    public String pre_meeting;
    public boolean switch_event_show;
    public String switch_event;
}
