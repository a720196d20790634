// Stand-in for Google Analytics' Tracker (an analytics service, not served): records nothing.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Screen-view tracker. Screen names and hits are dropped.
 */
public class Tracker {

    public Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
