/*
 * Persists the app's login session, event settings, cached member list and registration state as
 * key/value entries in one private SharedPreferences file named by SP_NAME. Every method opens
 * that same file, so all keys share one namespace and a value written by one method is visible to
 * the rest. Simple values are stored directly, while MemberInfo and RegistrationStatus are
 * flattened to JSON strings on save and rebuilt on load. The member list is kept as the raw
 * response text and parsed only when read. Loaders fall back to an empty string, false, 0 or null
 * when nothing was stored, and saving member info also records the app's current version name.
 */
package com.belrovik.oneconference.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.RegistrationStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPManager {

    /**
     * Shared by every read and write in this class; changing it would leave all previously saved
     * values under the old file name, unreachable from here.
     */
    public static final String SP_NAME = "ONECONFERENCE_DATA";

    /**
     * Private, so the stored version is written only as a side step of saveMyMemberInfo; commit()
     * writes synchronously before returning.
     */
    private static void saveLoginDetailVersion(Context context, String version){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putString("loginDetailVersion", version).commit();
    }

    /**
     * Returns "" when no version has been recorded, for example before the first saveMyMemberInfo
     * or after clearLoginDetailVersion.
     */
    public static String loadLoginDetailVersion(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        return sp.getString("loginDetailVersion", "");
    }

    public static void clearLoginDetailVersion(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().remove("loginDetailVersion").commit();
    }

    public static void saveGCMToken(Context context, String token){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putString("gcmToken", token).commit();
    }

    /**
     * Returns "" until saveGCMToken has stored a token.
     */
    public static String loadGCMToken(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        return sp.getString("gcmToken", "");
    }

    /**
     * Removes only the member JSON entry; the login version, token expiry, email, password and
     * other keys stay stored.
     */
    public static void clearMyMemberInfo(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().remove("myMemberInfo").commit();
    }

    /**
     * Writes the member's fields as one JSON string under "myMemberInfo"; staff_id and is_follow
     * are not written, so loadMyMemberInfo leaves them at whatever a new MemberInfo holds.
     */
    public static void saveMyMemberInfo(Context context, MemberInfo myMemberInfo){

        JSONObject jObj = new JSONObject();
        // If any put throws, the preference write inside this block is skipped and the previously
        // stored entry stays unchanged.
        try {
            // With org.json, putting a null value removes the key, so null optional fields are
            // simply absent from the JSON; a null id, name or sessionkey would make
            // loadMyMemberInfo fail and return null.
            jObj.put("id", myMemberInfo.id);
            jObj.put("name", myMemberInfo.name);
            jObj.put("job_title", myMemberInfo.job_title);
            jObj.put("profile_image", myMemberInfo.profile_image);
            jObj.put("push_status", myMemberInfo.push_status);
            jObj.put("is_belrovik_member", myMemberInfo.is_belrovik_member);
            jObj.put("belrovik_member_id", myMemberInfo.belrovik_member_id);
            jObj.put("sessionkey", myMemberInfo.sessionkey);
            jObj.put("token", myMemberInfo.token);
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
            sp.edit().putString("myMemberInfo", jObj.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when the JSON step failed, so the recorded version can change without new
        // member info being stored.
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            saveLoginDetailVersion(context, version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e1){
            e1.printStackTrace();
        }

    }

    /**
     * Returns null when nothing is stored, when the text is not valid JSON, or when a required key
     * is missing.
     */
    public static MemberInfo loadMyMemberInfo(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        String memberInfoStr = sp.getString("myMemberInfo", "");

        MemberInfo myMemberInfo;
        // The "" default from getString marks the never-saved case, and so does an entry that was
        // removed by clearMyMemberInfo.
        if (memberInfoStr == null || memberInfoStr.equals("")){
            return null;
        }else {
            try {
                JSONObject jObj = new JSONObject(memberInfoStr);
                myMemberInfo = new MemberInfo();
                // getString and getBoolean throw when their key is missing, so id, name,
                // push_status, is_belrovik_member and sessionkey are required; each optString with
                // a null fallback lets an optional field come back as null.
                myMemberInfo.id = jObj.getString("id");
                myMemberInfo.name = jObj.getString("name");
                myMemberInfo.job_title = jObj.optString("job_title", null);
                myMemberInfo.profile_image = jObj.optString("profile_image", null);
                myMemberInfo.push_status = jObj.getBoolean("push_status");
                myMemberInfo.is_belrovik_member = jObj.getBoolean("is_belrovik_member");
                myMemberInfo.belrovik_member_id = jObj.optString("belrovik_member_id", null);
                myMemberInfo.sessionkey = jObj.getString("sessionkey");
                myMemberInfo.token = jObj.optString("token", null);

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return myMemberInfo;
        }

    }

    public static void savePassword(Context context, String password){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putString("loginPassword", password).commit();
    }

    /**
     * Returns "" when no password was saved.
     */
    public static String loadPassword(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        return sp.getString("loginPassword", "");
    }

    public static void saveEmail(Context context, String email){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putString("loginEmail", email).commit();
    }

    /**
     * Returns "" when no email was saved.
     */
    public static String loadEmail(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        return sp.getString("loginEmail", "");
    }

    public static void saveRememberMe(Context context, boolean isRememberMe){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putBoolean("isRememberMe", isRememberMe).commit();
    }

    /**
     * Defaults to false, so remember-me is off until saveRememberMe(true) has run.
     */
    public static boolean loadRememberMe(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        return sp.getBoolean("isRememberMe", false);
    }

    /**
     * Stores the caller's number as given; no unit or conversion is applied here.
     */
    public static void saveTokenExpiryTime(Context context, long expiryTime){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putLong("expiryTime", expiryTime).commit();
    }

    /**
     * Returns 0 when absent, which compares as earlier than any positive time value.
     */
    public static long loadTokenExpiryTime(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        return sp.getLong("expiryTime", 0);
    }

    public static void clearTokenExpiryTime(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().remove("expiryTime").commit();
    }

    public static void saveEventName(Context context, String event_name){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putString("eventName", event_name).commit();
    }

    /**
     * Returns "" when no event name has been saved or after clearEventName.
     */
    public static String loadEventName(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        return sp.getString("eventName", "");
    }

    public static void clearEventName(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().remove("eventName").commit();
    }

    public static void saveEventTimeZone(Context context, String time_zone){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putString("eventTimeZone", time_zone).commit();
    }

    /**
     * Returns "" when no time zone has been saved or after clearEventTimeZone.
     */
    public static String loadEventTimeZone(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        return sp.getString("eventTimeZone", "");
    }

    public static void clearEventTimeZone(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().remove("eventTimeZone").commit();
    }

    /**
     * isPublic is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void saveIsPublicEvent(Context context, Boolean isPublic){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putBoolean("isPublicEvent", isPublic).commit();
    }

    /**
     * Never null despite the Boolean return type, because getBoolean yields a primitive that is
     * boxed, with false when absent.
     */
    public static Boolean loadIsPublicEvent(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        return sp.getBoolean("isPublicEvent", false);
    }

    public static void clearIsPublicEvent(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().remove("isPublicEvent").commit();
    }

    /**
     * Keeps the response text unparsed; parsing happens in loadGetMemberListResponse on each read.
     */
    public static void saveGetMemberListResponse(Context context, String resultJson){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putString("memberListResponse", resultJson).commit();
    }

    /**
     * Returns null when nothing is cached, but an empty or partial list when parsing fails, since
     * the catch only logs. Example: if the third entry lacks "name", the first two members are
     * returned.
     */
    public static List<MemberInfo> loadGetMemberListResponse(Context context){

        List<MemberInfo> memberInfoList = new ArrayList<>();

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        String resultJson = sp.getString("memberListResponse", "");

        if (resultJson == null || resultJson.equals("")){
            return null;
        }

        try {
            JSONObject JResult = new JSONObject(resultJson);
            // Expects a top-level object with a "member_list" array; if either is missing the
            // catch is reached and the empty list is returned.
            JSONArray memberListJsonArray = JResult.getJSONArray("member_list");

            for (int i = 0; i < memberListJsonArray.length(); i++){
                MemberInfo mMemberInfo = new MemberInfo();
                JSONObject memberInfoObj = memberListJsonArray.getJSONObject(i);
                mMemberInfo.id = memberInfoObj.getString("id");
                mMemberInfo.profile_image = memberInfoObj.optString("profile_image", null);
                mMemberInfo.name = memberInfoObj.getString("name");
                mMemberInfo.staff_id = memberInfoObj.optString("staff_id", null);
                mMemberInfo.job_title = memberInfoObj.optString("job_title", null);
                // optBoolean with no fallback gives false when the key is missing.
                mMemberInfo.is_follow = memberInfoObj.optBoolean("is_follow");

                memberInfoList.add(mMemberInfo);
            }

        }catch (Exception e){
            Log.d("Sam", "Parse GetMemberListResponse Error");
        }

        return memberInfoList;
    }

    public static void clearGetMemberListResponse(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().remove("memberListResponse").commit();
    }

    public static void saveEventTableNumber(Context context, String table_number){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putString("tableNumber", table_number).commit();
    }

    /**
     * Returns "" when no table number has been saved.
     */
    public static String getEventTableNumber(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        return sp.getString("tableNumber", "");
    }

    public static void saveUpdateFormStatus(Context context, boolean isUpdateForm){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().putBoolean("isUpdateForm", isUpdateForm).commit();
    }

    public static boolean loadUpdateFormStatus(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        // Defaults to false until saveUpdateFormStatus(true) has run.
        return sp.getBoolean("isUpdateForm", false);
    }

    /**
     * Stores the four flags and two messages as JSON; a null message is dropped by put and read
     * back as null.
     */
    public static void saveRegistrationStatus(Context context, RegistrationStatus registrationStatus){
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("is_form", registrationStatus.is_form);
            jObj.put("is_deadline", registrationStatus.is_deadline);
            jObj.put("is_register", registrationStatus.is_register);
            jObj.put("is_shown_before", registrationStatus.is_shown_before);
            jObj.put("register_message", registrationStatus.register_message);
            jObj.put("closed_message", registrationStatus.closed_message);

            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
            sp.edit().putString("RegistrationStatus", jObj.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored or when any of the four required booleans is missing or
     * unparsable.
     */
    public static RegistrationStatus loadRegistrationStatus(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        String jsonStr = sp.getString("RegistrationStatus", "");

        RegistrationStatus registrationStatus;
        if (jsonStr.equals("")){
            return null;
        }else {
            try {
                JSONObject jObj = new JSONObject(jsonStr);
                registrationStatus = new RegistrationStatus();
                registrationStatus.is_form = jObj.getBoolean("is_form");
                registrationStatus.is_deadline = jObj.getBoolean("is_deadline");
                registrationStatus.is_register = jObj.getBoolean("is_register");
                registrationStatus.is_shown_before = jObj.getBoolean("is_shown_before");
                registrationStatus.register_message = jObj.optString("register_message", null);
                // optString with a null fallback means an absent message comes back as null rather
                // than "".
                registrationStatus.closed_message = jObj.optString("closed_message", null);

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return registrationStatus;
        }
    }

    /**
     * Removes only the registration entry; other keys are left in place.
     */
    public static void clearRegistrationStatus(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        sp.edit().remove("RegistrationStatus").commit();
    }

    public static void saveSubmitButtonStatus(Context context, boolean isClickable){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        // Uses apply(), so the disk write happens asynchronously, unlike the commit() in the other
        // setters; the in-memory value is updated at once, so an immediate loadSubmitButtonStatus
        // already sees it.
        sp.edit().putBoolean("isClickable", isClickable).apply();
    }

    public static boolean loadSubmitButtonStatus(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        // Returns false when no status has been saved.
        return sp.getBoolean("isClickable", false);
    }

}
