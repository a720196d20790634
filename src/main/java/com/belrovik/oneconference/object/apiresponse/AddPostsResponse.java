/*
 * Response with no fields of its own beyond the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

public class AddPostsResponse extends OneConferenceResponse {
}
