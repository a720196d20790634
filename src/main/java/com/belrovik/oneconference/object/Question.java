/*
 * Question record with an int member_id and a list of AskedSpeaker entries; it is not
 * Serializable.
 */
package com.belrovik.oneconference.object;

import java.util.ArrayList;

public class Question {

    public String id;
    public String question;
    public int member_id;
    public String member_name;
    public String create_time;

    public ArrayList<AskedSpeaker> asked;

}
