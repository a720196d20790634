/*
 * One typed contact entry; type is matched by exact string equality against the TYPE_ constants in
 * MemberInfo and OrganizerInfo.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Contact implements Serializable{

    public String value;
    public String type;
    public String name;
}
