/*
 * Response carrying a list of Tag entries in tag_list beside the result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Tag;

import java.util.ArrayList;

public class GetTagListResponse extends OneConferenceResponse {
    public ArrayList<Tag> tag_list;
}
