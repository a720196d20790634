/*
 * Reports screen views to the app's analytics Tracker, taken from the application object, and
 * prefixes each screen name with the saved event name when one is stored.
 */
package com.belrovik.oneconference.helper;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belrovik.oneconference.OneConferenceApplication;

public class GALogger
{
	public static void logScreenName(Activity activity, String screenName)
	{
		Tracker tracker = ((OneConferenceApplication) activity.getApplication()).getGATracker();
		// E.g. saved event Expo and screen Agenda send Expo_Agenda; with no saved event the screen
		// name is sent as given.
		if(SPManager.loadEventName(activity)!=null) {

			tracker.setScreenName(SPManager.loadEventName(activity) + "_" + screenName);
			Log.d("GALogger","Log: "+SPManager.loadEventName(activity) + "_" + screenName);
		}
		else{
			tracker.setScreenName(screenName);
			Log.d("GALogger","Log: "+screenName);
		}
		Log.d("GALogger","Log: "+activity);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void onUserSignIn(Activity activity, String userId)
	{
	}
}
