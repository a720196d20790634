/*
 * Builds the parameter set for each call to the conference backend and hands it to the inherited
 * getRequest, postRequest or postMultipartEntityRequest helper, together with a fixed endpoint URL
 * and a new response object. Every method is static and returns void, so any result comes back
 * through the VolleyCallback the caller supplies. The only shared state touched here is
 * Constants.question_list, which logout clears. Most calls carry the session key and member id,
 * and nearly all also carry an event id. Overloads that take a Fragment or a Context differ only
 * in which one goes to the helper. Tag, member, survey and registration data are turned into JSON
 * text and stored in single form fields, while image, video or registration files go into a
 * separate File map for the multipart helper.
 */
package com.belrovik.oneconference.helper.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.object.apiresponse.AddPostsCommentResponse;
import com.belrovik.oneconference.object.apiresponse.AddPostsLikeResponse;
import com.belrovik.oneconference.object.apiresponse.AddPostsResponse;
import com.belrovik.oneconference.object.apiresponse.GetAgendaDetailResponse;
import com.belrovik.oneconference.object.apiresponse.GetAgendaListResponse;
import com.belrovik.oneconference.object.apiresponse.GetAgendaSpeakerListResponse;
import com.belrovik.oneconference.object.apiresponse.GetAppVersionResponse;
import com.belrovik.oneconference.object.apiresponse.GetCheckEventRegistrationResponse;
import com.belrovik.oneconference.object.apiresponse.GetEventDetailResponse;
import com.belrovik.oneconference.object.apiresponse.GetEventListResponse;
import com.belrovik.oneconference.object.apiresponse.GetEventPhotoResponse;
import com.belrovik.oneconference.object.apiresponse.GetEventVideoResponse;
import com.belrovik.oneconference.object.apiresponse.GetExpoDetailResponse;
import com.belrovik.oneconference.object.apiresponse.GetFAQResponse;
import com.belrovik.oneconference.object.apiresponse.GetFeatureAnnouncementResponse;
import com.belrovik.oneconference.object.apiresponse.GetGuestWifiResponse;
import com.belrovik.oneconference.object.apiresponse.GetLeaderboardResponse;
import com.belrovik.oneconference.object.apiresponse.GetMemberGroupListResponse;
import com.belrovik.oneconference.object.apiresponse.GetMemberInfoResponse;
import com.belrovik.oneconference.object.apiresponse.GetMemberListResponse;
import com.belrovik.oneconference.object.apiresponse.GetMenuLabelResponse;
import com.belrovik.oneconference.object.apiresponse.GetNotificationListResponse;
import com.belrovik.oneconference.object.apiresponse.GetOrganizerDetailResponse;
import com.belrovik.oneconference.object.apiresponse.GetOrganizerListResponse;
import com.belrovik.oneconference.object.apiresponse.GetPDFResponse;
import com.belrovik.oneconference.object.apiresponse.GetPhotoResponse;
import com.belrovik.oneconference.object.apiresponse.GetPollingListResponse;
import com.belrovik.oneconference.object.apiresponse.GetPollingResultResponse;
import com.belrovik.oneconference.object.apiresponse.GetPostDetailsResponse;
import com.belrovik.oneconference.object.apiresponse.GetPostsCommentResponse;
import com.belrovik.oneconference.object.apiresponse.GetPostsListResponse;
import com.belrovik.oneconference.object.apiresponse.GetPreEventInfoListResponse;
import com.belrovik.oneconference.object.apiresponse.GetPreEventInfoTypeListResponse;
import com.belrovik.oneconference.object.apiresponse.GetPreMeetingDocResponse;
import com.belrovik.oneconference.object.apiresponse.GetPreMeetingPhotoResponse;
import com.belrovik.oneconference.object.apiresponse.GetPreMeetingVideoResponse;
import com.belrovik.oneconference.object.apiresponse.GetQuestionListResponse;
import com.belrovik.oneconference.object.apiresponse.GetRegistrationBadgeResponse;
import com.belrovik.oneconference.object.apiresponse.GetRegistrationQuestionResponse;
import com.belrovik.oneconference.object.apiresponse.GetSurveyAnswerResponse;
import com.belrovik.oneconference.object.apiresponse.GetSurveyListResponse;
import com.belrovik.oneconference.object.apiresponse.GetSystemMessageResponse;
import com.belrovik.oneconference.object.apiresponse.GetTagListResponse;
import com.belrovik.oneconference.object.apiresponse.GetVideoResponse;
import com.belrovik.oneconference.object.apiresponse.GetMemberFollowResponse;
import com.belrovik.oneconference.object.apiresponse.LoginResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;
import com.belrovik.oneconference.object.apiresponse.SetPollingResponse;
import com.belrovik.oneconference.object.apiresponse.SetSurveyResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each wrapper below hard-codes its own URL string and response class, and none of them share a
 * base-URL constant, so moving one endpoint means editing every wrapper that names it. That
 * includes the Fragment and Context twins, for example the two getMemberInfo variants.
 */
public class OneConferenceAPIService extends APIService {

    /**
     * The three EVENT_TYPE values are possible texts for the type argument of getEventList, and
     * the ORGANIZER_TYPE values are possible texts for getOrganizerList. Both methods forward
     * whatever string they receive without checking it, so nothing restricts type to these
     * constants.
     */
    public static final String EVENT_TYPE_UPCOMING = "upcoming";
    public static final String EVENT_TYPE_CURRENT = "current";
    public static final String EVENT_TYPE_PAST = "past";
    public static final String ORGANIZER_TYPE_EXHIBITOR = "exhibitor";
    public static final String ORGANIZER_TYPE_SPEAKER = "speaker";
    /**
     * These are texts for the follow_type filter of getMemberList and getMemberListInActivity.
     * Those methods add follow_type only when it is non-null, so passing null sends no follow
     * filter at all.
     */
    public static final String FOLLOW_TYPE_FOLLOWING = "following";
    public static final String FOLLOW_TYPE_FOLLOWER = "follower";

    /**
     * Sends the user's credentials plus a description of the device. deviceType joins the fixed
     * word Android with the OS release string, so release "9" gives "Android 9". No sessionkey is
     * sent because none exists before login.
     */
    public static void login(Context context, VolleyCallback callback, String email, String password)
    {
        Map<String, String> params = new HashMap<>();
        params.put("email",email);
        params.put("password",password);

        String deviceType = "Android " + Build.VERSION.RELEASE;
        params.put("deviceType", deviceType);
        try {
            // versionName is read from this app's own package entry. If PackageManager throws
            // NameNotFoundException, the stack trace is printed and the request still goes out,
            // only without a versionNo field.
            String versionNo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            params.put("versionNo", versionNo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The reply is paired with a LoginResponse, the same class useTokenLogin passes for its
        // token-based login.
        postRequest(context, "https://conference.example/api/login", params, callback, new LoginResponse());
    }

    /**
     * type goes into the map as given, so EVENT_TYPE_UPCOMING sends type=upcoming. Unlike the
     * optional fields in getMemberList, a null type is not filtered out here.
     */
    public static void getEventList(Context context, VolleyCallback callback, String sessionkey, String m_id, String type)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("type",type);
        getRequest(context, "https://conference.example/api/getEventList", params, callback, new GetEventListResponse());
    }

    public static void getEventDetail(Context context, VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        getRequest(context, "https://conference.example/api/getEventDetail", params, callback, new GetEventDetailResponse());
    }

    /**
     * This is the Context variant of the member lookup; getMemberInfoInFragment sends the same
     * four fields to the same URL. mp_id picks the member whose profile is requested, while m_id
     * is the caller's own id, which every call here sends.
     */
    public static void getMemberInfo(Context context, VolleyCallback callback, String sessionkey, String m_id, String event_id, String mp_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        params.put("mp_id",mp_id);
        getRequest(context, "https://conference.example/api/getMemberInfo", params, callback, new GetMemberInfoResponse());
    }

    /**
     * Its fields and URL match getMemberInfo. The only difference is that the Fragment is handed
     * to getRequest in place of a Context.
     */
    public static void getMemberInfoInFragment(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String mp_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        params.put("mp_id",mp_id);
        getRequest(fragment, "https://conference.example/api/getMemberInfo", params, callback, new GetMemberInfoResponse());
    }

    /**
     * Only sessionkey, m_id and event_id are always set. Each of the five filters is added only
     * when it is non-null, so null leaves the key out while an empty string is still sent as an
     * empty value. For example, key_word "ann" with all other filters null produces four keys.
     */
    public static void getMemberList(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String posts_id, String key_word, String mp_id, String follow_type,String group_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        if (posts_id != null) {
            params.put("posts_id",posts_id);
        }
        if (key_word != null) {
            params.put("key_word",key_word);
        }
        if (mp_id != null) {
            params.put("mp_id",mp_id);
        }
        if (follow_type != null) {
            params.put("follow_type",follow_type);
        }

        if (group_id != null) {
            params.put("group_id",group_id);
        }
        getRequest(fragment, "https://conference.example/api/getMemberList", params, callback, new GetMemberListResponse());
    }

    /**
     * This applies the same null-only filtering as getMemberList but takes a Context. When a
     * filter is added to one of the two, the other has to be changed to match.
     */
    public static void getMemberListInActivity(Context context, VolleyCallback callback, String sessionkey, String m_id, String event_id, String posts_id, String key_word, String mp_id, String follow_type,String group_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        if (posts_id != null) {
            params.put("posts_id",posts_id);
        }
        if (key_word != null) {
            params.put("key_word",key_word);
        }
        if (mp_id != null) {
            params.put("mp_id",mp_id);
        }
        if (follow_type != null) {
            params.put("follow_type",follow_type);
        }
        if (group_id != null) {
            params.put("group_id",group_id);
        }
        getRequest(context, "https://conference.example/api/getMemberList", params, callback, new GetMemberListResponse());
    }

    /**
     * Sends the three common ids, and GetAgendaListResponse receives the reply. The agenda_id
     * values that getAgendaDetail and GetQuestionList take presumably come from this list.
     */
    public static void getAgendaList(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        getRequest(fragment, "https://conference.example/api/getAgendaList", params, callback, new GetAgendaListResponse());
    }

    public static void getAgendaDetail(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String agenda_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        params.put("agenda_id",agenda_id);
        getRequest(fragment, "https://conference.example/api/getAgendaDetail", params, callback, new GetAgendaDetailResponse());
    }

    /**
     * type is forwarded unchecked. ORGANIZER_TYPE_EXHIBITOR sends type=exhibitor, and any other
     * string or null is put into the map just the same.
     */
    public static void getOrganizerList(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String type)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        params.put("type",type);
        getRequest(fragment, "https://conference.example/api/getOrganizerList", params, callback, new GetOrganizerListResponse());
    }

    /**
     * organizer_id is always put into the map, even when it is null, because there is no
     * optional-field guard here.
     */
    public static void getOrganizerDetail(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String organizer_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        params.put("organizer_id",organizer_id);
        getRequest(fragment, "https://conference.example/api/getOrganizerDetail", params, callback, new GetOrganizerDetailResponse());
    }

    public static void getFAQ(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        getRequest(fragment, "https://conference.example/api/getFAQ", params, callback, new GetFAQResponse());
    }

    /**
     * Builds a new post from title, content, JSON-encoded tag and member lists, and at most one
     * media file. All of it goes out as one multipart request.
     */
    public static void addPosts(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String title, String content, String mediaPathToUpload, List<String> tagList, List<String> memberList)
    {
        Map<String, String> stringParams = new HashMap<>();
        stringParams.put("sessionkey",sessionkey);
        stringParams.put("m_id",m_id);
        stringParams.put("event_id",event_id);
        stringParams.put("title",title);
        stringParams.put("content",content);
        // tagList ["ai","cloud"] becomes the text {"tag":[{"name":"ai"},{"name":"cloud"}]}, which
        // is stored under the single field "tag". An empty list gives {"tag":[]}.
        try {
            JSONObject tagJO = new JSONObject();
            JSONArray tagJA = new JSONArray();
            JSONObject jo;
            // tagList must not be null. The enhanced for loop would throw NullPointerException,
            // and the JSONException handler does not catch that.
            for (String tag : tagList) {
                jo = new JSONObject();
                jo.put("name", tag);
                tagJA.put(jo);
            }
            tagJO.put("tag", tagJA);

            stringParams.put("tag", tagJO.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // memberList ["12","34"] becomes {"member":[{"member_id":"12"},{"member_id":"34"}]} under
        // the field "member". As with tags, memberList must be non-null, and an empty list yields
        // {"member":[]}.
        try {
            JSONObject memberJO = new JSONObject();
            JSONArray memberJA = new JSONArray();
            JSONObject jo;
            for (String memberID : memberList) {
                jo = new JSONObject();
                jo.put("member_id", memberID);
                memberJA.put(jo);
            }
            memberJO.put("member", memberJA);

            stringParams.put("member", memberJO.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The file map stays empty unless mediaPathToUpload names a supported type, so a text-only
        // post passes an empty map.
        Map<String, File> fileParams = new HashMap<>();
        if (mediaPathToUpload != null) {
            // The suffix test runs on a lower-cased copy of the path, so "IMG.JPEG" is sent as
            // "image". A path ending in ".png" or any other suffix adds no file part at all.
            // Because the suffixes differ, at most one of the two checks can match.
            if (mediaPathToUpload.toLowerCase().endsWith(".jpg") || mediaPathToUpload.toLowerCase().endsWith(".jpeg")) {
                fileParams.put("image", new File(mediaPathToUpload));
            }
            if (mediaPathToUpload.toLowerCase().endsWith(".mp4")) {
                fileParams.put("video", new File(mediaPathToUpload));
            }
        }
        // The text fields and the file map go to the multipart helper together. This is the same
        // path UpdatePosts uses for edits, but that method has a different URL and response class.
        postMultipartEntityRequest(fragment, "https://conference.example/api/addPosts", stringParams, fileParams, callback, new AddPostsResponse());
    }

    /**
     * Fetches one page of posts, optionally narrowed to one member's posts (mp_id) or to one tag.
     * A page is located by last_post_id and limit.
     */
    public static void getPostsList(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String mp_id, String tag, String last_post_id, int limit)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        if (mp_id != null) {
            params.put("mp_id",mp_id);
        }
        if (tag != null) {
            params.put("tag",tag);
        }
        // last_post_id is put into the map even when it is null, unlike mp_id and tag. limit is
        // turned into text, so 20 is sent as "20".
        params.put("last_post_id",last_post_id);
        params.put("limit",Integer.toString(limit));
        getRequest(fragment, "https://conference.example/api/getPostsList", params, callback, new GetPostsListResponse());
    }

    /**
     * is_like true sends "true", and false sends "false" rather than leaving the key out, so one
     * endpoint handles both directions.
     */
    public static void addPostsLike(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String posts_id, boolean is_like)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        params.put("posts_id",posts_id);
        params.put("is_like",is_like ? "true" : "false");
        getRequest(fragment, "https://conference.example/api/addPostsLike", params, callback, new AddPostsLikeResponse());
    }

    /**
     * Updates an existing comment by comment_id through the updatePostsComment endpoint. Its text,
     * tags and members are sent only when a new comment body is supplied.
     */
    public static void EditPostsComment(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String comment_id, String comment, List<String> tagList, List<String> memberList, String disable)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("comment_id",comment_id);
        params.put("event_id",event_id);
        params.put("m_id",m_id);
        // With a null or empty comment, the request carries only the ids and disable. In that case
        // tagList and memberList are never read and may be null. With a non-empty comment, both
        // lists are iterated and must be non-null.
        if(comment!=null && comment.length()>0)
        {
            params.put("comment",comment);
            try {
                // The tag and member JSON built here has the same shape as in addPosts, for
                // example {"tag":[{"name":"ai"}]}.
                JSONObject tagJO = new JSONObject();
                JSONArray tagJA = new JSONArray();
                JSONObject jo;
                for (String tag : tagList) {
                    jo = new JSONObject();
                    jo.put("name", tag);
                    tagJA.put(jo);
                }
                tagJO.put("tag", tagJA);

                params.put("tag", tagJO.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject memberJO = new JSONObject();
                JSONArray memberJA = new JSONArray();
                JSONObject jo;
                for (String memberID : memberList) {
                    jo = new JSONObject();
                    jo.put("member_id", memberID);
                    memberJA.put(jo);
                }
                memberJO.put("member", memberJA);

                params.put("member", memberJO.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // disable is added whether or not a comment was given, including when it is null.
        params.put("disable", disable);
        // A null is passed in place of a response object. The callback is therefore the only
        // handle the caller has on the outcome.
        postRequest(fragment,"https://conference.example/api/updatePostsComment",params,callback,null);
    }

    /**
     * Adds a comment to posts_id and attaches the same tag and member JSON that addPosts builds.
     * Here both lists are always iterated, so neither may be null, while empty lists are fine.
     */
    public static void addPostsComment(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String posts_id, String comment, List<String> tagList, List<String> memberList)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        params.put("posts_id",posts_id);
        params.put("comment",comment);
        try {
            JSONObject tagJO = new JSONObject();
            JSONArray tagJA = new JSONArray();
            JSONObject jo;
            for (String tag : tagList) {
                jo = new JSONObject();
                jo.put("name", tag);
                tagJA.put(jo);
            }
            tagJO.put("tag", tagJA);

            params.put("tag", tagJO.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject memberJO = new JSONObject();
            JSONArray memberJA = new JSONArray();
            JSONObject jo;
            for (String memberID : memberList) {
                jo = new JSONObject();
                jo.put("member_id", memberID);
                memberJA.put(jo);
            }
            memberJO.put("member", memberJA);

            params.put("member", memberJO.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike EditPostsComment, this call pairs the reply with AddPostsCommentResponse rather
        // than null.
        postRequest(fragment, "https://conference.example/api/addPostsComment", params, callback, new AddPostsCommentResponse());
    }

    /**
     * Lists the comments of one post. The posts_id is the same key that addPostsComment and
     * getPostsDetail use.
     */
    public static void getPostsComment(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String posts_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        params.put("posts_id",posts_id);
        getRequest(fragment, "https://conference.example/api/getPostsComment", params, callback, new GetPostsCommentResponse());
    }

    /**
     * getPDF, getPhoto, getVideo and getLeaderboard share one shape: they send only the three
     * common ids and differ solely in URL and response class.
     */
    public static void getPDF(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        getRequest(fragment, "https://conference.example/api/getPDF", params, callback, new GetPDFResponse());
    }

    public static void getPhoto(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        getRequest(fragment, "https://conference.example/api/getPhoto", params, callback, new GetPhotoResponse());
    }

    public static void getVideo(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        getRequest(fragment, "https://conference.example/api/getVideo", params, callback, new GetVideoResponse());
    }

    public static void getLeaderboard(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("event_id",event_id);
        getRequest(fragment, "https://conference.example/api/getLeaderboard", params, callback, new GetLeaderboardResponse());
    }

    /**
     * Lists the polls of an event. The polling_id values that setPolling and getPollingResult take
     * presumably come from this reply.
     */
    public static void getPollingList(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        getRequest(fragment, "https://conference.example/api/getPollingList", params, callback, new GetPollingListResponse());
    }

    /**
     * Sends the same three ids as getPollingList. The path is spelled GetAgendaSpeakerList with a
     * capital G, unlike most paths in this file.
     */
    public static void getAgendaSpeakerList(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        getRequest(fragment, "https://conference.example/api/GetAgendaSpeakerList", params, callback, new GetAgendaSpeakerListResponse());
    }

    /**
     * Casts a vote: answer is forwarded as a plain string through getRequest, with no encoding or
     * checks done here.
     */
    public static void setPolling(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String polling_id, String answer) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        params.put("polling_id", polling_id);
        params.put("answer", answer);
        getRequest(fragment, "https://conference.example/api/setPolling", params, callback, new SetPollingResponse());
    }

    /**
     * Requests the results for one polling_id. The fields match setPolling except that answer is
     * absent.
     */
    public static void getPollingResult(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String polling_id) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        params.put("polling_id", polling_id);
        getRequest(fragment, "https://conference.example/api/getPollingResult", params, callback, new GetPollingResultResponse());
    }

    public static void getSurveyList(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        getRequest(fragment, "https://conference.example/api/getSurveyList", params, callback, new GetSurveyListResponse());
    }

    /**
     * Unlike most calls, this one sends no top-level id fields. Everything travels inside one JSON
     * document stored under the form field "data".
     */
    public static void setSurvey(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id,HashMap<String,String> quesitonAnswerMap,String is_anonymous) {
        Map<String, String> params = new HashMap<>();

        try {
            // The payload shape is
            // {"result":{"sessionkey":..,"m_id":..,"event_id":..,"is_anonymous":..},"answer":[{"question_id":"q1","solution":"B"},...]}.
            // A map {q1=B, q2=C} becomes two entries in answer.
            JSONObject jObj = new JSONObject();
            JSONObject resultObj = new JSONObject();
            //result:
            resultObj.put("sessionkey",sessionkey);
            resultObj.put("m_id",m_id);
            resultObj.put("event_id",event_id);
            resultObj.put("is_anonymous",is_anonymous);

            //answer: { question_id:"QID", solution:"SOLUTION" }
            JSONArray answerArr = new JSONArray();

            // Entries follow HashMap iteration order, so the answer array is not ordered by
            // question. quesitonAnswerMap must be non-null, because a null map throws
            // NullPointerException, which the handler does not catch.
            for(HashMap.Entry<String,String> entry : quesitonAnswerMap.entrySet()) {
                JSONObject answerObj = new JSONObject();
                answerObj.put("question_id",entry.getKey());
                answerObj.put("solution",entry.getValue());
                answerArr.put(answerObj);
            }

            jObj.put("result",resultObj);
            jObj.put("answer",answerArr);

            params.put("data", jObj.toString());

            // The request is sent from inside the try block. If building the JSON throws, the
            // stack trace is printed, nothing is sent, and this method never passes the callback
            // on.
            postRequest(fragment, "https://conference.example/api/setSurvey", params, callback, new SetSurveyResponse());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the current app version without any session fields. device_type is the fixed
     * lower-case text "android", not the "Android <release>" string that login builds.
     */
    public static void getAppsVersion(Context context, VolleyCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device_type","android");
        getRequest(context, "https://conference.example/api/getAppsVersion", params, callback, new GetAppVersionResponse());
    }

    /**
     * Both setToken overloads send the fixed "token_type" "gcm" and the given push_status as
     * "true" or "false". They differ only in whether a Fragment or a Context owns the request.
     */
    public static void setToken(Fragment fragment, VolleyCallback callback, String sessionkey, String token, String m_id, boolean push_status) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("token_type", "gcm");
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("push_status",String.valueOf(push_status));
        // A plain OneConferenceResponse is paired with the reply here, not a dedicated subclass.
        getRequest(fragment, "https://conference.example/api/setToken", params, callback, new OneConferenceResponse());
    }

    public static void setToken(Context context, VolleyCallback callback, String sessionkey, String token, String m_id, boolean push_status) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("token_type", "gcm");
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        params.put("push_status",String.valueOf(push_status));
        getRequest(context, "https://conference.example/api/setToken", params, callback, new OneConferenceResponse());
    }

    /**
     * This login uses a token instead of email and password. Unlike login, deviceType and
     * versionNo come from the caller rather than from Build and PackageManager, and all three are
     * put into the map as given.
     */
    public static void useTokenLogin(Context context, VolleyCallback callback, String token, String deviceType, String versionNo)
    {
        Map<String, String> params = new HashMap<>();
        params.put("token",token);
        params.put("deviceType",deviceType);
        params.put("versionNo",versionNo);
        postRequest(context, "https://conference.example/api/useTokenLogin", params, callback, new LoginResponse());
    }

    public static void getTagList(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("event_id", event_id);
        params.put("m_id", m_id);
        getRequest(fragment, "https://conference.example/api/getTagList", params, callback, new GetTagListResponse());
    }

    /**
     * is_follow false sends "false" rather than dropping the key. mp_id names the member being
     * followed or unfollowed.
     */
    public static void memberFollow(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id,String mp_id,boolean is_follow)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("event_id", event_id);
        params.put("m_id", m_id);
        params.put("mp_id", mp_id);
        params.put("is_follow", is_follow?"true":"false");
        getRequest(fragment, "https://conference.example/api/memberFollow", params, callback, new GetMemberFollowResponse());
    }

    /**
     * The Fragment overload of getNotificationList; the Context overload below sends the same
     * three fields to the same notificationList URL.
     */
    public static void getNotificationList(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("event_id", event_id);
        params.put("m_id", m_id);
        getRequest(fragment, "https://conference.example/api/notificationList", params, callback, new GetNotificationListResponse());
    }

    public static void getNotificationList(Context context,VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("event_id", event_id);
        params.put("m_id", m_id);
        getRequest(context, "https://conference.example/api/notificationList", params, callback, new GetNotificationListResponse());
    }

    /**
     * getEventPhoto and getEventVideo send the three common ids and are paired with their own
     * response classes. Their endpoints are separate from getPhoto and getVideo.
     */
    public static void getEventPhoto(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String,String> params = new HashMap<String, String>();
        params.put("sessionkey",sessionkey);
        params.put("event_id",event_id);
        params.put("m_id",m_id);
        getRequest(fragment,"https://conference.example/api/getEventPhoto",params,callback,new GetEventPhotoResponse());
    }

    public static void getEventVideo(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String,String> params = new HashMap<String, String>();
        params.put("sessionkey",sessionkey);
        params.put("event_id",event_id);
        params.put("m_id",m_id);
        getRequest(fragment,"https://conference.example/api/getEventVideo",params,callback,new GetEventVideoResponse());
    }

    /**
     * Marks every notification of the event by sending the literal notification_id "all" instead
     * of one id. A null response object is passed, so only the callback reports back.
     */
    public static void updateAllNotificationStatus(Fragment fragment,VolleyCallback callback,String sessionkey,String m_id, String event_id)
    {
        Map<String,String> params = new HashMap<String, String>();
        params.put("sessionkey",sessionkey);
        params.put("event_id",event_id);
        params.put("m_id",m_id);
        params.put("notification_id","all");
        getRequest(fragment, "https://conference.example/api/updateNotificationStatus", params, callback, null);
    }

    /**
     * Fetches a single post by posts_id. The reply is paired with GetPostDetailsResponse, while
     * the URL segment reads getPostsDetail.
     */
    public static void getPostsDetail(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String posts_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey",sessionkey);
        params.put("event_id",event_id);
        params.put("m_id",m_id);
        params.put("posts_id",posts_id);
        getRequest(fragment, "https://conference.example/api/getPostsDetail", params, callback, new GetPostDetailsResponse());
    }

    /**
     * Constants.question_list is cleared first and synchronously, before the request is even
     * queued. The list is therefore empty afterwards whether or not the logout call later
     * succeeds.
     */
    public static void logout(Context context,VolleyCallback callback, String sessionkey, String m_id)
    {
        Constants.question_list.clear();
        Map<String,String> params = new HashMap<String, String>();
        params.put("sessionkey",sessionkey);
        params.put("m_id",m_id);
        // As with updateAllNotificationStatus, null stands in for the response object.
        getRequest(context, "https://conference.example/api/logout", params, callback, null);
    }

    /**
     * Despite its name, this method goes through postRequest. agenda_id is checked only for null,
     * so an empty string is still sent as agenda_id=.
     */
    public static void GetQuestionList(Context context,VolleyCallback callback, String sessionkey, String m_id, String event_id,String type,String agenda_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        params.put("type", type);
        if(agenda_id!=null)
        {
            params.put("agenda_id", agenda_id);
        }
        postRequest(context,"https://conference.example/api/getQuestionList",params,callback,new GetQuestionListResponse());
    }

    /**
     * Submits a question to a speaker. speaker_id and is_anonymous are always put into the map,
     * even when they are null.
     */
    public static void PostQuestion(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id,String question,String speaker_id,String is_anonymous,String agenda_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        params.put("question", question);
        params.put("speaker_id", speaker_id);
        // TextUtils.isEmpty treats both null and "" as absent, so agenda_id is left out in both
        // cases. GetQuestionList, by contrast, still sends an empty string.
        if (!TextUtils.isEmpty(agenda_id)) {
            params.put("agenda_id", agenda_id);
        }

        params.put("is_anonymous", is_anonymous);
        postRequest(fragment, "https://conference.example/api/postQuestion", params, callback, null);
    }

    /**
     * Edits an existing post with the same field, JSON and file rules as addPosts, plus posts_id,
     * image_name and video_name. tagList and memberList are iterated and must be non-null.
     */
    public static void UpdatePosts(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id, String posts_id, String title, String content, String mediaPathToUpload, List<String> tagList, List<String> memberList, String image_name, String video_name)
    {
        Map<String, String> stringParams = new HashMap<>();
        stringParams.put("sessionkey",sessionkey);
        stringParams.put("m_id",m_id);
        stringParams.put("event_id",event_id);
        stringParams.put("posts_id",posts_id);
        stringParams.put("title",title);
        stringParams.put("content",content);
        try {
            JSONObject tagJO = new JSONObject();
            JSONArray tagJA = new JSONArray();
            JSONObject jo;
            for (String tag : tagList) {
                jo = new JSONObject();
                jo.put("name", tag);
                tagJA.put(jo);
            }
            tagJO.put("tag", tagJA);

            stringParams.put("tag", tagJO.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject memberJO = new JSONObject();
            JSONArray memberJA = new JSONArray();
            JSONObject jo;
            for (String memberID : memberList) {
                jo = new JSONObject();
                jo.put("member_id", memberID);
                memberJA.put(jo);
            }
            memberJO.put("member", memberJA);

            stringParams.put("member", memberJO.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, File> fileParams = new HashMap<>();
        if (mediaPathToUpload != null) {
            // The media file is chosen by lower-cased suffix exactly as in addPosts: .jpg or .jpeg
            // goes under "image", .mp4 goes under "video", and anything else adds no file.
            if (mediaPathToUpload.toLowerCase().endsWith(".jpg") || mediaPathToUpload.toLowerCase().endsWith(".jpeg")) {
                fileParams.put("image", new File(mediaPathToUpload));
            }
            if (mediaPathToUpload.toLowerCase().endsWith(".mp4")) {
                fileParams.put("video", new File(mediaPathToUpload));
            }
        }

        // Both names are sent as text next to any new file part, and they are put into the map
        // even when they are null.
        stringParams.put("image_name", image_name);
        stringParams.put("video_name", video_name);
        postMultipartEntityRequest(fragment, "https://conference.example/api/updatePosts", stringParams, fileParams, callback, new OneConferenceResponse());
    }

    /**
     * Unlike most calls, the delete sends no event_id, only the session, the member and the post
     * id.
     */
    public static void DeletePosts(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String posts_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("posts_id", posts_id);
        getRequest(fragment, "https://conference.example/api/deletePosts", params, callback, new OneConferenceResponse());
    }

    /**
     * This method shares the getInfomationType endpoint and response class with
     * getPreMeetingTypeList. The only difference is the fixed type "event" here versus "meeting"
     * there.
     */
    public static void getPreEventInfoTypeList(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        params.put("type", "event");
        getRequest(fragment,"https://conference.example/api/getInfomationType", params, callback, new GetPreEventInfoTypeListResponse());
    }

    public static void getPreEventInfoList(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id,String category_id,String keyword)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        // Both filters are skipped when they are null or empty. For example, category_id "" with
        // keyword "hotel" sends only keyword alongside the three ids.
        if(category_id!=null&&category_id.length()>0)
            params.put("category_id", category_id);
        if(keyword!=null&&keyword.length()>0)
            params.put("keyword", keyword);
        getRequest(fragment,"https://conference.example/api/getPreEventList", params, callback, new GetPreEventInfoListResponse());
    }

    /**
     * Sends the fixed type "meeting" to the same getInfomationType endpoint that
     * getPreEventInfoTypeList uses. The reply is parsed into GetPreEventInfoTypeListResponse as
     * well.
     */
    public static void getPreMeetingTypeList(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        params.put("type", "meeting");
        getRequest(fragment,"https://conference.example/api/getInfomationType", params, callback, new GetPreEventInfoTypeListResponse());
    }

    /**
     * Meeting photos for one category. category_id is always put into the map, with no empty
     * check, unlike getPreEventInfoList.
     */
    public static void getPreMeetingPhotoList(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id,String category_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        params.put("category_id", category_id);
        getRequest(fragment,"https://conference.example/api/getMeetingPhoto", params, callback, new GetPreMeetingPhotoResponse());
    }

    public static void getPreMeetingVideoList(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id,String category_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        params.put("category_id", category_id);
        getRequest(fragment,"https://conference.example/api/getMeetingVideo", params, callback, new GetPreMeetingVideoResponse());
    }

    /**
     * Unlike the photo and video lists, this call also forwards a caller-given type alongside
     * category_id.
     */
    public static void getPreMeetingDocList(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id, String event_id,String category_id,String type)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        params.put("category_id", category_id);
        params.put("type", type);
        getRequest(fragment,"https://conference.example/api/getMeetingDoc", params, callback, new GetPreMeetingDocResponse());
    }

    /**
     * Takes a Context rather than a Fragment and sends the three common ids to getMenuLabel.
     */
    public static void getMenuLabel(Context context,VolleyCallback callback, String sessionkey, String m_id, String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        getRequest(context,"https://conference.example/api/getMenuLabel", params, callback, new GetMenuLabelResponse());
    }

    public static void getSurveyAnswer(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        getRequest(fragment, "https://conference.example/api/getSurveyAnswer", params, callback, new GetSurveyAnswerResponse());
    }

    /**
     * Fetches one expo entry by expo_id within the given event.
     */
    public static void getExpoDetail(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id,String expo_id) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        params.put("expo_id", expo_id);
        getRequest(fragment, "https://conference.example/api/getExpoDetail", params, callback, new GetExpoDetailResponse());
    }

    /**
     * The reply is paired with GetMemberGroupListResponse. The group_id filter in getMemberList
     * presumably takes values from it.
     */
    public static void GetGroupList(Fragment fragment, VolleyCallback callback, String sessionkey, String m_id, String event_id) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        getRequest(fragment, "https://conference.example/api/GetGroupList", params, callback, new GetMemberGroupListResponse());
    }

    public static void getWebRegistrationBadgeInfo(Fragment fragment,VolleyCallback callback,String sessionkey,String m_id,String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        getRequest(fragment, "https://conference.example/api/getBadgeInfo", params, callback, new GetRegistrationBadgeResponse());
    }

    public static void getWebRegistration(Fragment fragment,VolleyCallback callback,String sessionkey,String m_id,String event_id)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        getRequest(fragment, "https://conference.example/api/getWebRegistration", params, callback, new GetRegistrationQuestionResponse());
    }

    /**
     * Like setSurvey, this call sends no top-level fields. The form field "data" holds
     * {"result":{"sessionkey":..,"m_id":..,"event_id":..}}.
     */
    public static void cancelWebRegistration(Fragment fragment,VolleyCallback callback,String sessionkey,String m_id,String event_id)
    {
        Map<String, String> stringParams = new HashMap<>();
        try {
            JSONObject jObj = new JSONObject();
            JSONObject resultObj = new JSONObject();
            //result:
            resultObj.put("sessionkey",sessionkey);
            resultObj.put("m_id",m_id);
            resultObj.put("event_id",event_id);

            jObj.put("result",resultObj);
            stringParams.put("data", jObj.toString());
            // The request is sent only if the JSON builds without a JSONException; otherwise the
            // trace is printed and nothing is sent.
            postRequest(fragment, "https://conference.example/api/CancelWebRegistration", stringParams, callback, new OneConferenceResponse());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the registration answers inside "data" as {"result":{...},"answers":[...]}.
     * answerJsonArray is embedded as given, and its element format is set by the caller.
     */
    public static void setWebRegistration(Fragment fragment,VolleyCallback callback,String sessionkey,String m_id,String event_id,JSONArray answerJsonArray,boolean isReReg)
    {
        Map<String, String> stringParams = new HashMap<>();
        // The file map is never filled here, so the multipart request carries only the data field.
        // Files go up separately through WebRegistartationUploadFile.
        Map<String, File> fileParams = new HashMap<>();

        try {
            JSONObject jObj = new JSONObject();
            JSONObject resultObj = new JSONObject();
            //result:
            resultObj.put("sessionkey",sessionkey);
            resultObj.put("m_id",m_id);
            resultObj.put("event_id",event_id);

            jObj.put("result",resultObj);
            jObj.put("answers",answerJsonArray);

            // When isReReg is false, the key is absent rather than set to "0". When it is true, it
            // adds "is_reregistration":"1".
            if(isReReg)
                jObj.put("is_reregistration","1");

            stringParams.put("data", jObj.toString());

            postMultipartEntityRequest(fragment, "https://conference.example/api/setWebRegistration", stringParams, fileParams, callback, new OneConferenceResponse());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one file answer for a registration form. form_question_id is sent under the key
     * "question_id", and section_id and type are forwarded unchanged.
     */
    public static void WebRegistartationUploadFile(Fragment fragment,VolleyCallback callback,String sessionkey,String m_id,String event_id,String section_id,String form_question_id,String type,String filePath)
    {
        Map<String, String> stringParams = new HashMap<>();
        stringParams.put("sessionkey",sessionkey);
        stringParams.put("m_id",m_id);
        stringParams.put("event_id",event_id);
        stringParams.put("section_id",section_id);
        stringParams.put("question_id",form_question_id);
        stringParams.put("type",type);

        Map<String, File> fileParams = new HashMap<>();
        // A null filePath leaves the file map empty, and the multipart request still goes out with
        // just the text fields.
        if (filePath != null) {
            fileParams.put("file", new File(filePath));
        }

        postMultipartEntityRequest(fragment, "https://conference.example/api/WebRegistrationUploadFile", stringParams, fileParams, callback, new OneConferenceResponse());
    }

    public static void getCheckEventRegistration(Context context,VolleyCallback callback, String sessionkey, String m_id, String event_id) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        getRequest(context, "https://conference.example/api/CheckEventRegistration", params, callback, new GetCheckEventRegistrationResponse());
    }

    /**
     * The signature string is forwarded as given; this method does not encode or check it.
     */
    public static void setMemberSignature(Context context,VolleyCallback callback, String sessionkey, String m_id, String event_id,String signature) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        params.put("signature", signature);
        postRequest(context, "https://conference.example/api/SetMemberSignature", params, callback, new OneConferenceResponse());
    }

    /**
     * Unlike setWebRegistration, the submit step sends plain top-level fields rather than a JSON
     * "data" document.
     */
    public static void submitWebRegistration(Context context,VolleyCallback callback, String sessionkey, String m_id, String event_id) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("event_id", event_id);
        postRequest(context, "https://conference.example/api/SubmitWebRegistration", params, callback, new OneConferenceResponse());
    }

    public static void getFeatureAnnouncement(Context context,VolleyCallback callback, String sessionkey, String m_id) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        getRequest(context, "https://conference.example/api/GetFeatureAnnouncement", params, callback, new GetFeatureAnnouncementResponse());
    }

    /**
     * The key is spelled contentId, in camel case, unlike the snake_case ids elsewhere. A null
     * response object is passed, so the outcome reaches the caller only through the callback.
     */
    public static void readFeatureAnnouncement(Fragment fragment,VolleyCallback callback, String sessionkey, String m_id,String contentId) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionkey", sessionkey);
        params.put("m_id", m_id);
        params.put("contentId", contentId);
        postRequest(fragment, "https://conference.example/api/ReadFeatureAnnouncement", params, callback, null);
    }

    /**
     * getGuestWifi and getSystemMessage send an empty map with no session or member fields. They
     * are the only wrappers here besides getAppsVersion that need no prior login.
     */
    public static void getGuestWifi(Context context,VolleyCallback callback) {
        Map<String, String> params = new HashMap<>();
        getRequest(context, "https://conference.example/api/GuestWifi", params, callback, new GetGuestWifiResponse());
    }

    public static void getSystemMessage(Context context,VolleyCallback callback) {
        Map<String, String> params = new HashMap<>();
        getRequest(context, "https://conference.example/api/GetSystemMessage", params, callback, new GetSystemMessageResponse());
    }
}
