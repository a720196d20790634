/*
 * Response carrying a list of Comment entries beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Comment;

import java.util.ArrayList;

public class GetPostsCommentResponse extends OneConferenceResponse {
    public ArrayList<Comment> comment_list;
}
