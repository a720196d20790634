/*
 * Response carrying a list of Photo entries in photo_list beside the result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Photo;

import java.util.ArrayList;

public class GetPhotoResponse extends OneConferenceResponse {
    public ArrayList<Photo> photo_list;
}
