/*
 * Serializable name and message pair, listed in MemberInfo.group.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Group implements Serializable{

    public String name;
    public String message;
}
