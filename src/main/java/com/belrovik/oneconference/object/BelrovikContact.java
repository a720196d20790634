/*
 * Serializable pair of lists, one of typed Contact entries and one of plain strings, which the
 * MemberInfo and OrganizerInfo getters read.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;
import java.util.ArrayList;

public class BelrovikContact implements Serializable{

    public ArrayList<Contact> contactList;
    public ArrayList<String> mobileList;
}
