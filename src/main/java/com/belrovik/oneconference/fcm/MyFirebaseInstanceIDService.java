/*
 * Receives Firebase instance-ID token refreshes and saves each new token through SPManager. When a
 * member is signed in, it also sends the token to the server together with that member's session
 * key, id and push status. The server's reply is only written to the log.
 */
package com.belrovik.oneconference.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
	private static final String TAG = "MyFirebaseIIDService";
	private static final String PREFERENCES_NAME = "Push_Token";

	/**
	 * Called if InstanceID token is updated, including when it is initially
	 * generated.
	 */
	@Override
	public void onTokenRefresh()
	{
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(TAG, "Refreshed token received");

		sendRegistrationToServer(refreshedToken);
	}

	/**
	 * Stores the token locally and, if a member is logged in, registers it
	 * with the server.
	 *
	 * @param token
	 *            The new token.
	 */
	private void sendRegistrationToServer(String token)
	{
		// Member info is read before the token is saved. When it is null, the token is still
		// stored locally but no request is sent.
		MemberInfo myMemberInfo = SPManager.loadMyMemberInfo(this);

		SPManager.saveGCMToken(this, token);

		if (myMemberInfo != null)
		{
			// Each callback only logs, so a failed or timed-out registration is not retried here.
			// The argument order after the callback is session key, token, member id, push status.
			OneConferenceAPIService.setToken(this, new APIService.VolleyCallback()
			{
				@Override
				public void onResponse(OneConferenceResponse response, String resultJson)
				{
					Log.d(TAG, "onResponse: " + response.result.sys_message);
				}

				@Override
				public void onError(String systemMessage, String message, int code)
				{
					Log.d(TAG, "onError: " + systemMessage);
				}

				@Override
				public void onSessionTimeOut(String systemMessage, String message, int code)
				{
					Log.d(TAG, "onSessionTimeOut: " + systemMessage);
				}

				@Override
				public void onRequestStart()
				{
					Log.d(TAG, "onRequestStart: onRequestStart");
				}
			}, myMemberInfo.sessionkey, token, myMemberInfo.id, myMemberInfo.push_status);
		}
	}
}
