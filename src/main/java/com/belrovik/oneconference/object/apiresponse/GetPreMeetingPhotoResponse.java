/*
 * Response carrying a List of Photo entries in meetingPhoto_list beside the result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Photo;

import java.util.List;

public class GetPreMeetingPhotoResponse extends OneConferenceResponse {
    public List<Photo> meetingPhoto_list;
}
