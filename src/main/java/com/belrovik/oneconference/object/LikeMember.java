/*
 * Serializable short member reference with id, name and staff id, used in Post.like_member_list.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class LikeMember implements Serializable{

    public String id;
    public String name;
    public String staff_id;
}
