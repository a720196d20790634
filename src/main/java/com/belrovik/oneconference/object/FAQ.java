/*
 * Serializable question-and-answer pair with an id.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class FAQ implements Serializable {

    public String id;
    public String question;
    public String answer;
}
