/*
 * Serializable feed post with media strings, an author MemberInfo, like and comment counts, and
 * the members who liked it.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;
import java.util.ArrayList;

public class Post implements Serializable{

    public String id;
    public String image;
    public String image_source;
    public String thumbnail;
    public String content;
    public String date_time;
    public String video;
    public String title;
    /**
     * This is a Boolean object, unlike the primitive flags below, so it may be null.
     */
    public Boolean share_to_public;
    public String event_name;
    public boolean is_like;
    public int other_like_num;
    public int comment_num;
    public ArrayList<LikeMember> like_member_list;
    public MemberInfo member_info;

    public boolean is_top;
    public boolean is_comment;

    public boolean isSpecialPost;
    public boolean jump_to_question;
}
