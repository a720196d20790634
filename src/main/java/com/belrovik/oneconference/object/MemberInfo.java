/*
 * Serializable member profile that also answers contact lookups. Counters and flags are
 * primitives, so they are 0 or false when unset, while the strings are null. Each contact getter
 * scans belrovik_contact.contactList in order for the first Contact whose type equals one TYPE_
 * constant and returns its value. When the holder, the list or a match is absent, the getter
 * returns an empty string instead.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Member profile; the contact getters read typed entries from belrovik_contact, not the flat mobile,
 * email, wechat and office fields.
 */
public class MemberInfo implements Serializable{

    /**
     * The TYPE_ strings must match Contact.type exactly, including case; a differing case such as
     * "Email" finds nothing, and the getter returns "".
     */
    public static final String TYPE_DEFAULT_MOBILE = "defaultMobile";
    public static final String TYPE_OFFICE = "office";
    public static final String TYPE_IP_PHONE = "ipPhone";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_PERSONAL_EMAIL = "personalEmail";
    public static final String TYPE_WHATSAPP = "whatsapp";
    public static final String TYPE_WECHAT = "wechat";
    public static final String TYPE_QQ= "qq";
    public static final String TYPE_FACETIME = "facetime";

    public boolean push_status;
    public boolean is_follow;
    public int follower_num;
    public int following_num;
    public int notification_num;
    public int posts_num;
    public String id;
    public String mobile;
    public String messages;
    public String job_title;
    public String sessionkey;
    public String name;
    public String member_id;
    public String staff_id;
    public String email;
    public String image;
    public String profile_image;
    public String profile_image_source;
    public String company_name;
    public String office;
    /**
     * Source for every contact getter below; it may be null, which the getters treat as having no
     * contacts.
     */
    public BelrovikContact belrovik_contact;
    public boolean is_belrovik_member;
    public String belrovik_member_id;
    public String qq_number;
    public String signature;
    public String token;
    public String wechat;
    public String ot_link_android;
    public String ot_link_android2;
    public ArrayList<Group> group;

    /**
     * Returns the shared list itself, so edits change belrovik_contact; when absent, a fresh empty
     * list whose edits are not kept.
     */
    public List<String> getMobileList(){
        if(belrovik_contact!=null && belrovik_contact.mobileList!=null){
            return belrovik_contact.mobileList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Example: with contactList [ {type ipPhone, value 123}, {type ipPhone, value 456} ], this
     * returns 123, the first match; an empty list returns "".
     */
    public String getIpPhone(){
        if(belrovik_contact!=null && belrovik_contact.contactList!=null){
            for(Contact c:belrovik_contact.contactList){
                // Each Contact in the list must be non-null and have a non-null type, since equals
                // is called on it directly; a matching entry's value is returned as it is, even if
                // null.
                if(c.type.equals(TYPE_IP_PHONE)){
                    return c.value;
                }
            }
        }
        return "";
    }

    public String getOffice(){
        if(belrovik_contact!=null && belrovik_contact.contactList!=null){
            for(Contact c:belrovik_contact.contactList){
                if(c.type.equals(TYPE_OFFICE)){
                    return c.value;
                }
            }
        }
        return "";
    }

    /**
     * Reads only the defaultMobile entry; numbers in mobileList are not consulted here.
     */
    public String getDefaultMobile(){
        if(belrovik_contact!=null && belrovik_contact.contactList!=null){
            for(Contact c:belrovik_contact.contactList){
                if(c.type.equals(TYPE_DEFAULT_MOBILE)){
                    return c.value;
                }
            }
        }
        return "";
    }

    /**
     * Work email and personal email are separate types; this matches only "email", so a list
     * holding only personalEmail gives "".
     */
    public String getEmail(){
        if(belrovik_contact!=null && belrovik_contact.contactList!=null){
            for(Contact c:belrovik_contact.contactList){
                if(c.type.equals(TYPE_EMAIL)){
                    return c.value;
                }
            }
        }
        return "";
    }

    public String getPersonalEmail(){
        if(belrovik_contact!=null && belrovik_contact.contactList!=null){
            for(Contact c:belrovik_contact.contactList){
                if(c.type.equals(TYPE_PERSONAL_EMAIL)){
                    return c.value;
                }
            }
        }
        return "";
    }

    public String getWhatsapp(){
        if(belrovik_contact!=null && belrovik_contact.contactList!=null){
            for(Contact c:belrovik_contact.contactList){
                if(c.type.equals(TYPE_WHATSAPP)){
                    return c.value;
                }
            }
        }
        return "";
    }

    public String getWechat(){
        if(belrovik_contact!=null && belrovik_contact.contactList!=null){
            for(Contact c:belrovik_contact.contactList){
                if(c.type.equals(TYPE_WECHAT)){
                    return c.value;
                }
            }
        }
        return "";
    }

    /**
     * Looks up the qq contact type; the flat qq_number field is not read.
     */
    public String getQQ(){
        if(belrovik_contact!=null && belrovik_contact.contactList!=null){
            for(Contact c:belrovik_contact.contactList){
                if(c.type.equals(TYPE_QQ)){
                    return c.value;
                }
            }
        }
        return "";
    }

    public String getFaceTime(){
        if(belrovik_contact!=null && belrovik_contact.contactList!=null){
            for(Contact c:belrovik_contact.contactList){
                if(c.type.equals(TYPE_FACETIME)){
                    return c.value;
                }
            }
        }
        return "";
    }
}
