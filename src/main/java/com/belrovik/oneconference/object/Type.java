/*
 * Plain holder for a type's id, name and image, all kept as strings.
 */
package com.belrovik.oneconference.object;

public class Type {
    public String id;
    public String name;
    public String image;
}
