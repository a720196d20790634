/*
 * Response nesting system_message, which holds a general message and a maintenance message each in
 * tc, en and sc forms, plus isMaintenance held as a string.
 */
package com.belrovik.oneconference.object.apiresponse;

public class GetSystemMessageResponse extends OneConferenceResponse {
    public Response system_message;

    public class Response {
        public String message_tc;
        public String message_en;
        public String message_sc;
        public String isMaintenance;
        public String maintenanceMessage_tc;
        public String maintenanceMessage_en;
        public String maintenanceMessage_sc;
    }
}
