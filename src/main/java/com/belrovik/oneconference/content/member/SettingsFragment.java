// Settings screen: the push notification switch and sign out.
package com.belrovik.oneconference.content.member;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belrovik.oneconference.MainActivity;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

/**
 * Settings: a push notification switch shown from the member's push_status and sent to the server
 * with setToken, and sign out. Opened as a section (menu gear) or as a child (profile gear, push
 * prompt).
 */
public class SettingsFragment extends _AbstractOneConferenceParentFragment {

	ImageView pushSwitchIV;

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MYPROFILE;
	}

	@Override
	protected boolean isDetailPage() {
		// Opened as a child there is a back stack entry to go back to; opened as a section the
		// back stack is empty.
		return getFragmentManager().getBackStackEntryCount() > 0;
	}

	/**
	 * Takes no arguments; the empty Bundle only makes getArguments() non-null.
	 */
	public static Fragment newInstance() {
		SettingsFragment f = new SettingsFragment();
		f.setArguments(new Bundle());
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.member_settings_fragment, null);

		GALogger.logScreenName(getActivity(), "Settings");

		TextView eventNameTV = (TextView) root.findViewById(R.id.settings_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));

		pushSwitchIV = (ImageView) root.findViewById(R.id.settings_push_switch);
		pushSwitchIV.setSelected(getMyMemberInfo().push_status);

		root.findViewById(R.id.settings_push_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The switch changes only once the server has taken the new value.
				setPushStatus(!pushSwitchIV.isSelected());
			}
		});

		root.findViewById(R.id.settings_signout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).logout();
			}
		});

		return root;
	}

	/**
	 * Sends the token MainActivity registers (the live Firebase token, else the saved one) with
	 * the chosen push_status. A refusal (no token, for one) leaves the switch and shows the server's
	 * message.
	 */
	private void setPushStatus(final boolean push_status){
		String token = FirebaseInstanceId.getInstance().getToken();
		if (token == null || token.isEmpty())
			token = SPManager.loadGCMToken(getActivity());

		OneConferenceAPIService.setToken(SettingsFragment.this, new APIService.VolleyCallback(){

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson){
				closeLoadingDialog();
				// MainActivity's copy is what its later setToken calls and the push prompt read;
				// the saved copy is what a relaunch and MyFirebaseInstanceIDService read.
				getMyMemberInfo().push_status = push_status;
				MemberInfo savedMemberInfo = SPManager.loadMyMemberInfo(getActivity());
				if(savedMemberInfo != null){
					savedMemberInfo.push_status = push_status;
					SPManager.saveMyMemberInfo(getActivity(), savedMemberInfo);
				}
				pushSwitchIV.setSelected(push_status);
			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				closeLoadingDialog();
				alert(message);
			}

			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				closeLoadingDialog();
				showLoginExpired();
			}
		}, getSessionKey(), token, getMyMemberInfo().id, push_status);
	}
}
