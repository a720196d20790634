/*
 * Response carrying a list of Video entries in video_list beside the result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Video;

import java.util.ArrayList;

public class GetVideoResponse extends OneConferenceResponse {
    public ArrayList<Video> video_list;
}
