/*
 * Serializable comment record with its author as a MemberInfo, a from_event string, a timestamp
 * and the text.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Comment implements Serializable{

    public String id;
    public MemberInfo member_info;
    public String from_event;
    public String date_time;
    public String comment;
}
