package com.belrovik.oneconference;

/**
 * Constants shared across the app, all static and final.
 */
public class Config {
    public static final String API_DOMAIN = "https://conference.example/eventApps/api/";
    public static final String GCM_KEY = "YOUR_GCM_SENDER_ID";

    public static final String ONE_TOUCH_APP_NAME = "One Touch";
    public static final String ONE_TOUCH_PACKAGE_NAME = "com.belrovik.onetouch";

    /**
     * Server setting: points the app's API and file URLs at another server, such as the stand-in
     * API server on this machine. When the system property "oneconference.server" is set (e.g.
     * "http://127.0.0.1:8123"), a url starting with "https://conference.example" or
     * "https://files.example" gets that value in place of that start. Unset, url is returned
     * unchanged. Every Volley request passes here (VolleySingleton), and so do file URLs
     * (APIService.getFileUrl).
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("oneconference.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        for (String host : new String[]{"https://conference.example", "https://files.example"}) {
            if (url.startsWith(host)) {
                return server + url.substring(host.length());
            }
        }
        return url;
    }
}
