/*
 * Serializable notification with its sender as a MemberInfo, a message, a type, a time, a read
 * flag and two reference ids.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Notification implements Serializable {

    public String id;
    public MemberInfo member_info;
    public String relation_id;
    public String message;
    public String date_time;
    public String type;
    public boolean is_read;
    public String ref_id;
}
