/*
 * Not Serializable; it pairs an int id with a question_id string, set by the two-argument
 * constructor or left at default values.
 */
package com.belrovik.oneconference.object;

public class Showcase_Alert {

    public int id;
    public String question_id;

    public Showcase_Alert(){

    }

    public Showcase_Alert(int id, String question_id) {
        this.id = id;
        this.question_id = question_id;
    }
}
