/*
 * Static helpers used across the app: date and time parsing and time zone conversion, HTML link
 * strings in the app's own URL scheme, red link styling, string matching and URL encoding,
 * file-size text, RenderScript blur, media scanning, screen size, bulk enabling of views, the soft
 * keyboard, a Play Store reachability check and the camera and storage permission check. The
 * shared date formatters are mutable. Callers pass them into the conversion methods, which can
 * change their time zone for all later users. The link builders all read the scheme prefix from
 * the string resources, and check_update_link needs the activity to be an _AbstractActivity.
 */
package com.belrovik.oneconference.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.support.v4.content.ContextCompat;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractActivity;
import com.belrovik.oneconference.helper.network.VolleySingleton;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OneConferenceHelper {

    /**
     * These formatters are shared, and convertDateTime or convertToLocalTime can change a
     * formatter's time zone, which then stays set for every later caller. SimpleDateFormat keeps
     * mutable state while parsing, so each instance should be used from one thread at a time.
     */
    public static final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static final SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat sdfDateDisplay = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat sdfDateDisplay_withday = new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat sdfTimeDisplay = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat sdfFullDisplay = new SimpleDateFormat("dd/MMM/yyyy h:mma", Locale.ENGLISH);
    public static final SimpleDateFormat sdfHour12 = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
    public static final SimpleDateFormat sdfHour24 = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    /**
     * The input is parsed as device-local time and written with out_formatter's own zone. For
     * example, sdfHour24 to sdfHour12 turns "14:05:00" into "2:05 PM". If parsing fails, the
     * original string is returned unchanged.
     */
    public static String convertDateTime(SimpleDateFormat input_formatter, SimpleDateFormat out_formatter, String originalString) {
        String newDateString;
        try {
            // The device zone is set on the caller's formatter instance, so it stays set after
            // this call.
            TimeZone tz = TimeZone.getTimeZone(android.text.format.Time.getCurrentTimezone());
            input_formatter.setTimeZone(tz);
            newDateString = out_formatter.format(input_formatter.parse(originalString));
        } catch (ParseException e) {
            e.printStackTrace();
            newDateString = originalString;
        }
        return newDateString;
    }

    /**
     * The result is positive when the parsed moment is in the past and negative when it is in the
     * future, truncated toward zero. For example, 90 000 ms ago gives 1. A parse failure also
     * returns 0, the same as "now". Parsing uses whatever zone the formatter last had.
     */
    public static int minsFromNow(SimpleDateFormat input_formatter, String dateTimeStr) {
        int minutes;
        Date date;
        try {
            date = input_formatter.parse(dateTimeStr);
            Date current = new Date();
            long milliseconds = current.getTime() - date.getTime();
            Log.d("", "millis: " + milliseconds);
            minutes = (int) (milliseconds / 1000 / 60);
        } catch (ParseException e) {
            e.printStackTrace();
            minutes = 0;
        }
        return minutes;
    }

    /**
     * The string is read in the event's saved time zone and rewritten in the device zone. For
     * example, with the event zone at GMT+08:00 and the device on GMT, "10:00:00" becomes
     * "02:00:00". Null, empty or unparseable input returns "".
     */
    public static String convertToLocalTime(SimpleDateFormat input_formatter, Context context, String event_timezone_time) {
        if (event_timezone_time == null || event_timezone_time.isEmpty()) {
            return "";
        }


        String event_time_zone = SPManager.loadEventTimeZone(context);
        input_formatter.setTimeZone(TimeZone.getTimeZone(event_time_zone));

        try {
            Date used_time = input_formatter.parse(event_timezone_time);
            TimeZone tz = TimeZone.getTimeZone(android.text.format.Time.getCurrentTimezone());

            // The output pattern is fixed, whatever pattern input_formatter used.
            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            destFormat.setTimeZone(tz);
            return destFormat.format(used_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only the tail that starts at the last occurrence is rewritten. For example, ("x1y1", "1",
     * "2") finds pos 3, turns tail "1" into "2" and returns "x1y2". replaceFirst treats toReplace
     * as a regular expression and replacement as a regex replacement, so metacharacters in either
     * are interpreted.
     */
    public static String replaceLast(String string, String toReplace, String replacement) {
        int pos = string.lastIndexOf(toReplace);
        if (pos > -1) {
            String tail = string.substring(pos).replaceFirst(toReplace, replacement);
            string = string.substring(0, pos) + tail;
        }

        return string;
    }


    /**
     * Escapes HTML-special characters so values can sit inside attributes and link text. Null
     * stays null, and string concatenation then prints it as "null".
     */
    private static String htmlText(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    public static String getMemberHtmlTag(Context context, String member_id, String staff_id, String member_name, boolean with_at) {
        String appScheme = context.getString(R.string.url_scheme_prefix);
        String result = "";
        boolean hasStaff = staff_id != null && !staff_id.isEmpty() && !staff_id.equals("0");
        member_id = htmlText(member_id);
        staff_id = htmlText(staff_id);
        member_name = htmlText(member_name);

        if (with_at)
            if (hasStaff)
                result = "<a href=\"" + appScheme + "://member?m_id=" + member_id + "&staff_id=" + staff_id + "\">@" + member_name + "</a>";
            else
                result = "<a href=\"" + appScheme + "://member?m_id=" + member_id + "\">@" + member_name + "</a>";
        else if (hasStaff)
            result = "<a href=\"" + appScheme + "://member?m_id=" + member_id + "&staff_id=" + staff_id + "\">" + member_name + "</a>";
        else
            result = "<a href=\"" + appScheme + "://member?m_id=" + member_id + "\">" + member_name + "</a>";
        return result;
    }

    public static String getHashHtmlTag(Context context, String tag_name) {
        String appScheme = context.getString(R.string.url_scheme_prefix);
        String result = "";

        tag_name = htmlText(tag_name);
        // The tag is HTML-escaped but not URL-encoded, and the same value is used in the query and
        // in the visible "#" text.
        result = "<a href=\"" + appScheme + "://hashtag?tag=" + tag_name + "\">#" + tag_name + "</a>";
        return result;
    }

    public static String getOtherLikeHtmlTag(Context context, int count, String post_id) {
        String appScheme = context.getString(R.string.url_scheme_prefix);
        String result = "";

        // Only post_id is escaped, and count is shown as plain "N others" text.
        result = "<a href=\"" + appScheme + "://other_like?post_id=" + htmlText(post_id) + "\">" + count + " others</a>";
        return result;
    }

    public static String getAskQuestionHtmlTag(Context context, String title) {
        String appScheme = context.getString(R.string.url_scheme_prefix);
        String result = "";

        // title is inserted without escaping, so any markup it holds ends up in the link text; the
        // same holds for the register link.
        result = "<a href=\"" + appScheme + "://askQuestion\">" + title + "</a>";
        return result;
    }

    public static String getRegisterHtmlTag(Context context, String title) {
        String appScheme = context.getString(R.string.url_scheme_prefix);
        String result = "";

        result = "<a href=\"" + appScheme + "://register\">" + title + "</a>";
        return result;
    }

    /**
     * Each URLSpan whose start lies inside the text gets a second, empty-URL span over the same
     * range, drawn red with no underline. The original spans are not removed.
     */
    public static void setHashTagSpannableStyle1(final Context context, Spannable span) {
        final Spannable newspan = span;

        // getSpans returns an array, so spans added in this loop are not visited again.
        for (URLSpan u : span.getSpans(0, span.length(), URLSpan.class)) {
            final int start = newspan.getSpanStart(u);
            if (start >= 0 && start < newspan.length()) {
                final int endofspan = newspan.getSpanEnd(u);
                newspan.setSpan(new URLSpan("") {
                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                        ds.setUnderlineText(false); // set to false to remove underline
                        ds.setColor(context.getResources().getColor(R.color.red));

                    }
                }, start, endofspan, 0);
            }
        }
    }

    /**
     * digitGroups is floor(log base 1024 of size). For example, 1536 gives about 1.058, so 1, then
     * 1536/1024 = 1.5 and "1.5 kB"; 500 gives 0 and "500 B". Zero or negative sizes return a bare
     * "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * When Play services are not ready, the library's error dialog is shown, using the status code
     * also as the request code, and false is returned.
     */
    public static boolean checkForGooglePlayAvailable(Activity context) {
        int result = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context
                        .getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            Dialog d = GooglePlayServicesUtil.getErrorDialog(result, context,
                    result);
            d.show();
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive word-prefix match on the trimmed keyword. For example, "John Smith" matches
     * "sm" because it contains " sm". An empty keyword matches any string.
     */
    public static boolean matchString(String s, String inputKeyword) {
        return s.toLowerCase(Locale.ENGLISH).startsWith(inputKeyword.toLowerCase(Locale.ENGLISH).trim()) ||
                s.toLowerCase(Locale.ENGLISH).contains(" " + inputKeyword.toLowerCase(Locale.ENGLISH).trim());
    }

    public static String removeSpecialChar(String str) {
        // Keeps only ASCII letters and whitespace, so digits go too. For example, "Ab1 c!" becomes
        // "Ab c".
        return str.replaceAll("[^a-zA-Z\\s]", "");
    }

    /**
     * Uses form encoding, so a space becomes "+". If encoding throws, "" is returned.
     */
    public static String encodeStringToUTF8(String encodeString) {
        String result = "";

        try {
            result = URLEncoder.encode(encodeString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String decodeUTF8String(String decodeString) {
        String result;
        try {
            // Form decoding turns "+" back into a space.
            result = URLDecoder.decode(decodeString, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // An unsupported charset or a malformed escape such as a lone "%" falls back to the input.
            result = decodeString;
        }

        return result;
    }

    /**
     * Null input returns null. ScriptIntrinsicBlur accepts a radius above 0 and up to 25, and U8_4
     * means four 8-bit channels per pixel.
     */
    public static Bitmap blurImage(Bitmap input, Context context, float BLUR_RADIUS) {
        Bitmap output;
        if (input == null)
            return null;

        output = Bitmap.createBitmap(input);

        RenderScript rs = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(rs, input);
        Allocation tmpOut = Allocation.createFromBitmap(rs, output);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(output);
        // The RenderScript context and allocations are created for each call and released here,
        // after the result has been copied into output.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return output;
    }

    public static void scanFile(Context context, File file) {
        String[] toBeScanned = new String[]{
                file.toString()
        };
        // Passes the file's path to the media scanner with no MIME type and no completion
        // callback, so the caller is not told when scanning ends.
        MediaScannerConnection.scanFile(context, toBeScanned, null, null);
    }

    /**
     * Maps 0 to 14 onto the letters "A" to "O"; for example, 2 gives "C". Any other position gives
     * "".
     */
    public static String putPollingOption(int position) {
        switch (position) {
            case 0:
                return "A";
            case 1:
                return "B";
            case 2:
                return "C";
            case 3:
                return "D";
            case 4:
                return "E";
            case 5:
                return "F";
            case 6:
                return "G";
            case 7:
                return "H";
            case 8:
                return "I";
            case 9:
                return "J";
            case 10:
                return "K";
            case 11:
                return "L";
            case 12:
                return "M";
            case 13:
                return "N";
            case 14:
                return "O";
        }

        return "";
    }

    /**
     * Reads the default display's width in pixels from the window service on each call.
     */
    public static int getScreenWidth(Context mContext) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        return width;
    }

    /**
     * Same lookup as getScreenWidth, returning the height in pixels.
     */
    public static int getScreenHeight(Context mContext) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        return height;
    }

    /**
     * Sets the state on the view and, recursively, on every descendant. Only the previous sibling
     * at i - 1 is checked, so the child at index 0 is never skipped, and when disabling, every
     * child is reached.
     */
    static public void setEnabledAll(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                // when enabling, an EditText right after a RadioButton or CheckBox is left as it is
                if (i > 0) {
                    if ((vg.getChildAt(i) instanceof EditText) && (vg.getChildAt(i - 1) instanceof RadioButton || vg.getChildAt(i - 1) instanceof CheckBox) && enabled) {

                    } else
                        setEnabledAll(vg.getChildAt(i), enabled);
                } else
                    setEnabledAll(vg.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Besides hiding the keyboard, an EditText is disabled. showSoftKeyboard does not re-enable
     * it, so callers must call setEnabled(true) before editing again.
     */
    static public void hideSoftKeyboard(Context context, View v) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (v instanceof EditText)
            v.setEnabled(false);
    }

    static public void showSoftKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hands straight off to check_update_link.
     */
    public static void handlePlayStoreLink(final Activity activity, final String link1, final String link2) {
        check_update_link(activity, link1, link2);
    }

    /**
     * Fetches the Play Store home page. link1 is opened only if the reply mentions "google play"
     * and link1 is a Play Store URL; otherwise, or on any network error, link2 is opened.
     */
    public static void check_update_link(final Activity activity, final String link1, final String link2) {
        StringRequest getChange = new StringRequest("https://play.google.com", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Lowercasing here uses the default locale.
                if (response.toLowerCase().contains("google play") && link1.startsWith("https://play.google.com/store")) //Used to check the link is valid or not
                {
                    IntentHelper.toExternalWeb(activity, link1);
                } else
                    IntentHelper.toExternalWeb(activity, link2);
                ((_AbstractActivity) activity).closeLoadingDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                IntentHelper.toExternalWeb(activity, link2);

                ((_AbstractActivity) activity).closeLoadingDialog();
            }
        });
        // The loading dialog is shown right after queuing, and both callbacks close it. Volley
        // delivers them on the main thread after this method returns, so closing always follows
        // showing.
        VolleySingleton.getInstance(activity).addToRequestQueue(getChange);
        ((_AbstractActivity) activity).showLoadingDialog();
    }

    /**
     * If camera or read-storage permission is missing, all three permissions are requested with
     * request code 15 and false is returned. The caller must then wait for the activity's
     * permission result before going on.
     */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
            return false;
        } else
            return true;
    }
}
