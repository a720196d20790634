/*
 * Serializable holder pairing a tag's string id with its name.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Tag implements Serializable {
    public String id;
    public String name;
}
