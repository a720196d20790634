/*
 * Serializable group reference holding only an id and a name.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class MemberGroup implements Serializable{

    public String id;
    public String name;
}
