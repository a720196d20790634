/*
 * Response carrying the is_like flag alongside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

public class AddPostsLikeResponse extends OneConferenceResponse {
    public boolean is_like;
}
