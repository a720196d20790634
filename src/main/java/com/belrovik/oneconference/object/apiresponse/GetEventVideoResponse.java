/*
 * Response carrying a list of Video entries in eventVideo_list beside the result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Video;

import java.util.ArrayList;

public class GetEventVideoResponse extends OneConferenceResponse {
    public ArrayList<Video> eventVideo_list;
}
