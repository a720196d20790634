/*
 * Response carrying one Post in posts_detail beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Post;

public class GetPostDetailsResponse extends OneConferenceResponse {
    public Post posts_detail;
}
