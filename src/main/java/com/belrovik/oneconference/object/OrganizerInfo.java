/*
 * Serializable organizer profile with an agenda list, answering contact lookups the same way as
 * MemberInfo. Each getter walks belrovik_contact.contactList in order and returns the value of the
 * first Contact whose type equals its TYPE_ constant. When belrovik_contact, the list or a match
 * is missing, it returns an empty string. The flat mobile, email, office, wechat and qq_number
 * fields are not read by any getter.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrganizerInfo implements Serializable{

    /**
     * These are the same strings as MemberInfo's TYPE_ constants, so one Contact list reads alike
     * through either class.
     */
    public static final String TYPE_DEFAULT_MOBILE = "defaultMobile";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_PERSONAL_EMAIL = "personalEmail";
    public static final String TYPE_OFFICE = "office";
    public static final String TYPE_IP_PHONE = "ipPhone";
    public static final String TYPE_WECHAT = "wechat";
    public static final String TYPE_QQ= "qq";
    public static final String TYPE_WHATSAPP = "whatsapp";
    public static final String TYPE_FACETIME = "facetime";

    public String id;
    public String image;
    public String content;
    public String mobile;
    public String name;
    public String member_id;
    public String type;
    public String email;
    public String company_name;
    public String job_title;
    public String qq_number;
    public String office;
    public String wechat;
    public String facebook_link;
    public String in_link;
    /**
     * May be null; the getters then return "" or an empty list.
     */
    public BelrovikContact belrovik_contact;
    public boolean is_belrovik_member;
    public String belrovik_member_id;
    public String ot_link_android;
    public String ot_link_android2;
    public ArrayList<Agenda> agenda;

    /**
     * Returns the stored mobileList itself, so edits change belrovik_contact; when it is absent,
     * returns a new empty list whose edits are lost.
     */
    public List<String> getMobileList(){
        if(belrovik_contact!=null && belrovik_contact.mobileList!=null){
            return belrovik_contact.mobileList;
        } else {
            return new ArrayList<>();
        }
    }

    public String getDefaultMobile(){
        if(belrovik_contact!=null && belrovik_contact.contactList!=null){
            // Every Contact must be non-null with a non-null type, since equals is called on it.
            for(Contact c:belrovik_contact.contactList){
                if(c.type.equals(TYPE_DEFAULT_MOBILE)){
                    return c.value;
                }
            }
        }
        return "";
    }

    /**
     * Example: entries personalEmail x then email y give y here and x from getPersonalEmail.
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
}
