/*
 * Gives fragments short access to the host's keyboard, menu, session key, member info, event ID,
 * login-expired prompt and menu labels. It does this by casting the host activity to MainActivity,
 * so subclasses must be attached to a MainActivity.
 */
package com.belrovik.oneconference;

import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.MenuLabel;

public class _AbstractOneConferenceFragment extends _AbstractFragment {

	protected void hideKeyboard() {
		((MainActivity) getActivity()).hideKeyboard();
	}
	
	/**
	 * The keyboard is hidden before the menu opens.
	 */
	protected void openMenu() {
		((MainActivity) getActivity()).hideKeyboard();
		((MainActivity) getActivity()).openMenu();
	}
	
	protected String getSessionKey() {
		return ((MainActivity) getActivity()).getSessionKey();
	}
	
	protected MemberInfo getMyMemberInfo() {
		return ((MainActivity) getActivity()).getMyMemberInfo();
	}
	
	protected String getEventID() {
		return ((MainActivity) getActivity()).getEventID();
	}
	
	protected void showLoginExpired() {
		((MainActivity) getActivity()).showLoginExpired();
	}
	
	protected MenuLabel getMenuLabel() {
		return ((MainActivity) getActivity()).getMenuLabel();
	}
}
