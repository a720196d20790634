/*
 * Plain serializable holder for a result's int code and two message strings.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class APIResult implements Serializable{

    public int code;
    public String message;
    public String sys_message;
}
