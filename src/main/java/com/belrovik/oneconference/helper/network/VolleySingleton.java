// VolleySingleton: the app's one Volley request queue.
package com.belrovik.oneconference.helper.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.belrovik.oneconference.Config;

/**
 * Holds the one RequestQueue that every request of the app goes through. The queue is built from
 * the application context, so no activity is kept, and every request URL passes Config.serverUrl.
 */
public class VolleySingleton {

	private static VolleySingleton mInstance;

	private final Context mAppContext;
	private final RequestQueue mRequestQueue;

	private VolleySingleton(Context appContext) {
		mAppContext = appContext;
		mRequestQueue = Volley.newRequestQueue(appContext, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return Config.serverUrl(originalUrl);
			}
		}));
	}

	/**
	 * The queue belongs to the running application; a new application (as each test under
	 * Robolectric makes) gets a new queue and the old one is stopped.
	 */
	public static synchronized VolleySingleton getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (mInstance == null || mInstance.mAppContext != appContext) {
			if (mInstance != null) {
				mInstance.mRequestQueue.stop();
			}
			mInstance = new VolleySingleton(appContext);
		}
		return mInstance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}
}
