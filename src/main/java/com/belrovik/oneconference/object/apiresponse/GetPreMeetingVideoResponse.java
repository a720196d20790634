/*
 * Response carrying a List of Video entries in meetingVideo_list beside the result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Video;

import java.util.List;

public class GetPreMeetingVideoResponse extends OneConferenceResponse {
    public List<Video> meetingVideo_list;
}
