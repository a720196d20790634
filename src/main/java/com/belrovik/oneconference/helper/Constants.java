/*
 * Holds app-wide constants plus two mutable static fields that other classes read directly. Every
 * API endpoint is the shared API_DOMAIN base with a path name appended, built once when the class
 * first loads, so changing API_DOMAIN moves every endpoint together. The two storage folder paths
 * are also resolved from external storage at class load. eventInfo and question_list are plain
 * static state with no synchronization, shared by any code that uses this class.
 */
package com.belrovik.oneconference.helper;

import android.os.Environment;

import com.arubanetworks.meridian.editor.EditorKey;
import com.belrovik.oneconference.object.EventInfo;
import com.belrovik.oneconference.object.Showcase_Alert;

import java.util.LinkedList;
import java.util.Queue;

public class Constants {
    /**
     * Dot-prefixed folder under external storage; IntentHelper.downloadAndOpenPDF saves downloaded
     * documents here and reopens an existing file of the same name instead of downloading it
     * again.
     */
    public static final String OneConferenceFolder = Environment.getExternalStorageDirectory() + "/.com.belrovik.oneconference";
    /**
     * Same base path without the leading dot, so it is a separate folder from OneConferenceFolder.
     */
    public static final String OneConferenceAlbumFolder = Environment.getExternalStorageDirectory() + "/com.belrovik.oneconference";

    /**
     * Mutable and null until some code assigns it, so readers must handle null; a new assignment
     * is seen at once by every class that reads it.
     */
    public static EventInfo eventInfo;

    /**
     * Base for every endpoint below; it ends with a slash, so each endpoint only appends its path
     * name, e.g. API_LOGIN is this base followed by login.
     */
    public static final String API_DOMAIN = "https://conference-api.example" + "/belroVik_eventApps/api/";

    /**
     * Path names are appended exactly as written, mixed casing included, so renaming a constant is
     * harmless but editing its string changes the request path.
     */
    public static final String API_GET_EVENT_LIST = API_DOMAIN + "getEventList";
    public static final String API_GET_PRE_EVENT_LIST = API_DOMAIN + "getPreEventList";
    public static final String API_GET_EVENT_DETAIL = API_DOMAIN + "getEventDetail";
    public static final String API_GET_MENU_LABEL = API_DOMAIN + "getMenuLabel";
    public static final String API_LOGIN = API_DOMAIN + "login";
    public static final String API_GET_MEMBER_INFO = API_DOMAIN + "getMemberInfo";
    public static final String API_GET_AGENDA_LIST = API_DOMAIN + "getAgendaList";
    public static final String API_GET_AGENDA_DETAIL = API_DOMAIN + "getAgendaDetail";
    public static final String API_GET_FILE = API_DOMAIN + "getFile";
    public static final String API_GET_PHOTO = API_DOMAIN + "getPhoto";
    public static final String API_GET_VIDEO = API_DOMAIN + "getVideo";
    public static final String API_GET_PRE_EVENT_DETAIL = API_DOMAIN + "getPreEventDetail";
    public static final String API_GET_EVENT_PHOTO = API_DOMAIN + "getEventPhoto";
    public static final String API_GET_EVENT_VIDEO = API_DOMAIN + "getEventVideo";
    public static final String API_GET_AGENDA_SEPAKER_LIST = API_DOMAIN + "GetAgendaSpeakerList";
    public static final String API_GET_FEATURE_ANNOUNCEMENT = API_DOMAIN + "GetFeatureAnnouncement";
    public static final String API_READ_FEATURE_ANNOUNCEMENT = API_DOMAIN + "ReadFeatureAnnouncement";
    public static final String API_GET_INFORMATION_TYPE= API_DOMAIN + "getInfomationType";
    public static final String API_GET_WEB_REGISTRATION = API_DOMAIN + "getWebRegistration";
    public static final String API_POST_WEB_REGISTRATION= API_DOMAIN + "setWebRegistration";
    public static final String API_POST_WEB_REGISTRATION_UPLOAD_FILE = API_DOMAIN + "WebRegistrationUploadFile";
    public static final String API_POST_SUBMIT_WEB_REGISTRATION = API_DOMAIN + "SubmitWebRegistration";
    public static final String API_CANCEL_WEB_REGISTRATION = API_DOMAIN + "CancelWebRegistration";
    public static final String API_GET_WEB_REGISTRATION_BADGE_INFO = API_DOMAIN + "getBadgeInfo";
    public static final String API_GET_CHECK_EVENT_REGISTRATION = API_DOMAIN + "CheckEventRegistration";
    public static final String API_GET_GUEST_WIFI = API_DOMAIN + "GuestWifi";
    public static final String API_GET_GROUP_LIST = API_DOMAIN + "GetGroupList";
    public static final String API_POST_MEMBER_SIGNATURE = API_DOMAIN + "SetMemberSignature";

    // Posts
    public static final String API_GET_POSTS_LIST = API_DOMAIN + "getPostsList";
    public static final String API_GET_POST_DETAIL = API_DOMAIN + "getPostsDetail";
    public static final String API_ADD_POSTS = API_DOMAIN + "addPosts";
    public static final String API_GET_POSTS_COMMENT = API_DOMAIN + "getPostsComment";
    public static final String API_ADD_POSTS_LIKE = API_DOMAIN + "addPostsLike";
    public static final String API_ADD_POSTS_COMMENT = API_DOMAIN + "addPostsComment";
    public static final String API_UPDATE_POSTS_COMMENT = API_DOMAIN + "updatePostsComment";
    public static final String API_POST_UPDATE_POSTS = API_DOMAIN + "updatePosts";
    public static final String API_GET_DELETE_POSTS = API_DOMAIN + "deletePosts";
    public static final String API_GET_NOTIFICATION_LIST = API_DOMAIN + "notificationList";
    public static final String API_UPDATE_NOTIFICATION_STATUS = API_DOMAIN + "updateNotificationStatus";
    public static final String API_MEMBER_FOLLOW = API_DOMAIN + "memberFollow";

    // Post Question, Polling & Survey
    public static final String API_GET_QUESTION_LIST = API_DOMAIN + "getQuestionList";
    public static final String API_POST_QUESTION = API_DOMAIN + "postQuestion";
    public static final String API_SET_POLLING = API_DOMAIN + "setPolling";
    public static final String API_GET_POLLING_LIST = API_DOMAIN + "getPollingList";
    public static final String API_GET_POLLING_RESULT = API_DOMAIN + "getPollingResult";
    public static final String API_SET_SURVEY = API_DOMAIN + "setSurvey";
    public static final String API_GET_SURVEY_LIST  = API_DOMAIN + "getSurveyList";
    public static final String API_GET_SURVEY_ANSWER = API_DOMAIN + "getSurveyAnswer";

    // Organizer & Participants
    public static final String API_GET_ORGANIZER_LIST = API_DOMAIN + "getOrganizerList";
    public static final String API_GET_ORGANIZER_DETAIL = API_DOMAIN + "getOrganizerDetail";
    public static final String API_GET_MEMBER_LIST = API_DOMAIN + "getMemberList";


    // Media Library
    public static final String API_GET_PDF = API_DOMAIN + "getPDF";
    public static final String API_GET_MEETING_DOC_LIST = API_DOMAIN + "getMeetingDoc";
    public static final String API_GET_MEETING_VIDEO_LIST = API_DOMAIN + "getMeetingVideo";
    public static final String API_GET_MEETING_PHOTO_LIST = API_DOMAIN + "getMeetingPhoto";

    // Leaderboard
    public static final String API_GET_LEADERBOARD = API_DOMAIN + "getLeaderboard";

    // FAQ
    public static final String API_GET_FAQ = API_DOMAIN + "getFAQ";

    // Expo
    public static final String API_GET_EXPO_DETAIL = API_DOMAIN + "getExpoDetail";

    // Push Notification
    public static final String API_SET_TOKEN = API_DOMAIN + "setToken";

    // System Message
    public static final String API_GET_SYSTEM_MESSAGE = API_DOMAIN + "GetSystemMessage";

    public static final String API_LOGOUT = API_DOMAIN + "logout";

    public static final String API_USE_TOKEN_LOGIN = API_DOMAIN + "useTokenLogin";

    public static final String API_GET_APPS_VERSION = API_DOMAIN + "getAppsVersion";

    public static final String API_GET_TAG_LIST = API_DOMAIN + "getTagList";

    /**
     * A compile-time constant, so Java inlines the value 20 into the code that reads it; such code
     * only sees a new value after it is recompiled.
     */
    public static final int post_page_limit = 20;

    /**
     * Consecutive ints from 50010 to 50023, all distinct, so each can be matched alone in a switch
     * or equality test; a new section needs a value not yet used.
     */
    public static final int SECTION_MYPROFILE = 50010;
    public static final int SECTION_AGENDA = 50011;
    public static final int SECTION_ACTIVITY_FEED = 50012;
    public static final int SECTION_ORGANIZER = 50013;
    public static final int SECTION_PARTICIPANT = 50014;
    public static final int SECTION_MEDIA_LIBRARY = 50015;
    public static final int SECTION_SURVEY = 50016;
    public static final int SECTION_LEADERBOARD = 50017;
    public static final int SECTION_FAQ = 50018;
    public static final int SECTION_SWITCH_EVENT = 50019;
    public static final int SECTION_SIGNOUT = 50020;
    public static final int SECTION_MEMBER_PROFILE = 50021;
    public static final int SECTION_PRE_MEETING = 50022;
    public static final int SECTION_REGISTRATION = 50023;


    /**
     * Built from a map id string and an app id string; appKey below uses the same app id string
     * alone, so the two must be changed together.
     */
    public static final EditorKey mapKey = EditorKey.forMap("MERIDIAN_MAP_ID", "MERIDIAN_APP_ID");

    public static final EditorKey appKey = EditorKey.forApp("MERIDIAN_APP_ID");

    /**
     * Static FIFO queue shared across the app: offer adds at the tail and poll removes from the
     * head, so items come out in the order they were queued.
     */
    public static Queue<Showcase_Alert> question_list = new LinkedList<Showcase_Alert>() {};

}
