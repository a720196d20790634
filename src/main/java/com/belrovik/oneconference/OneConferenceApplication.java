// OneConferenceApplication: the app's Application class, holder of the analytics tracker.
package com.belrovik.oneconference;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application object. It provides the one analytics Tracker that GALogger sends screen views to.
 */
public class OneConferenceApplication extends Application {

	private Tracker mTracker;

	/**
	 * The tracker is created on first use and shared for the life of the process.
	 */
	synchronized public Tracker getGATracker() {
		if (mTracker == null) {
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
