/*
 * Response nesting name and password strings under guestWifi beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

public class GetGuestWifiResponse extends OneConferenceResponse {
    public Response guestWifi;

    public class Response {
        public String name;
        public String password;
    }
}
