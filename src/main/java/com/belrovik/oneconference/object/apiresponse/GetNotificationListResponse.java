/*
 * Response carrying a list of Notification entries in notification_list beside the inherited
 * result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Notification;

import java.util.ArrayList;

public class GetNotificationListResponse extends OneConferenceResponse {
    public ArrayList<Notification> notification_list;
}
