/*
 * Response carrying a list of Photo entries in eventPhoto_list beside the result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Photo;

import java.util.ArrayList;

public class GetEventPhotoResponse extends OneConferenceResponse {
    public ArrayList<Photo> eventPhoto_list;
}
