package com.belrovik.oneconference;

/**
 * Constants shared across the app, all static and final.
 */
public class Config {
    public static final String API_DOMAIN = "https://conference.example/eventApps/api/";
    public static final String GCM_KEY = "YOUR_GCM_SENDER_ID";

    public static final String ONE_TOUCH_APP_NAME = "One Touch";
    public static final String ONE_TOUCH_PACKAGE_NAME = "com.belrovik.onetouch";
}
