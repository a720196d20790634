/*
 * Response carrying two Post lists, posts_list and special_post, plus an ExpoInfo, beside the
 * inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.ExpoInfo;
import com.belrovik.oneconference.object.Post;

import java.util.ArrayList;

public class GetPostsListResponse extends OneConferenceResponse {
    public ArrayList<Post> posts_list;
    public ArrayList<Post> special_post;
    public ExpoInfo expo_info;
}
