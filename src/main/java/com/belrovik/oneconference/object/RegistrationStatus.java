/*
 * Serializable registration state with three message strings and five booleans, such as
 * is_register, is_cancel and is_deadline, which are all false until set.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class RegistrationStatus implements Serializable {

    public String current_status;
    public String closed_message;
    public String register_message;

    public boolean is_shown_before;
    public boolean is_register;
    public boolean is_cancel;
    public boolean is_deadline;
    public boolean is_form;
}
