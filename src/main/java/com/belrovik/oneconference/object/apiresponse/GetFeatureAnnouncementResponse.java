/*
 * Response nesting an inner Response under feature_announcement that holds a Feature list plus
 * separate integer unread and read counts.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Feature;

import java.util.ArrayList;

public class GetFeatureAnnouncementResponse extends OneConferenceResponse {
    public Response feature_announcement;

    public class Response {
        public ArrayList<Feature> list;
        public int unread_count;
        public int read_count;
    }
}
