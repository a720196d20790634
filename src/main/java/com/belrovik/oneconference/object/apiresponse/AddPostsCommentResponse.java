/*
 * Response that adds no fields, so callers read only the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

public class AddPostsCommentResponse extends OneConferenceResponse {
}
