/*
 * Shows the current event's pre-meeting categories in rows of two and opens a
 * PreMeetingDetailFragment for the category that is tapped. onCreateView sets the title and event
 * name and starts getPreMeetingTypeList. Its response pairs the categories, builds a
 * PreMeetingListAdapter and attaches it to the list. The tapped category's name and id become the
 * detail page's title and category_id.
 */
package com.belrovik.oneconference.content.preMeeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.Type;
import com.belrovik.oneconference.object.apiresponse.GetPreEventInfoTypeListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class PreMeetingFragment extends _AbstractOneConferenceParentFragment {

	ListView listview;
	TextView eventNameTV;

	PreMeetingListAdapter adapter;

	List<Pair<Type, Type>> typePairList;

	public static Fragment newInstance() {
		PreMeetingFragment f = new PreMeetingFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.pre_meeting_fragment, null);
		GALogger.logScreenName(getActivity(), "PreMeeting");
		listview = (ListView) root.findViewById(R.id.pre_meeting_list);
		TextView titleTV = (TextView) root.findViewById(R.id.preMeeting_topbar_title);

		// The menu label replaces the layout's title only when it is present and non-empty.
		if (getMenuLabel().pre_meeting != null && !getMenuLabel().pre_meeting.isEmpty()) {
			titleTV.setText(getMenuLabel().pre_meeting);
		}
		eventNameTV = (TextView) root.findViewById(R.id.preMeeting_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));
		// The list is created before the request so that the response has a list to fill.
		typePairList = new ArrayList<Pair<Type, Type>>();

		getPreMeetingTypeList();
		return root;
	}

	public void getPreMeetingTypeList() {
		OneConferenceAPIService.getPreMeetingTypeList(this, new APIService.VolleyCallback() {

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetPreEventInfoTypeListResponse mGetPreEventInfoTypeListResponse = (GetPreEventInfoTypeListResponse) response;
				List<Type> typeList = mGetPreEventInfoTypeListResponse.type;

				// two categories per row; the last row may have only one
				int pairCount = 0;
				// For example, five categories give i = 0, 2, 4 and rows (0,1), (2,3), (4,null);
				// the right side stays null when i is the last index.
				for (int i = 0; i < typeList.size(); i += 2) {
					Type leftType = typeList.get(i);
					Type rightType = null;
					if (i < typeList.size() - 1) {
						rightType = typeList.get(i + 1);
					}

					Pair<Type, Type> typePair = new Pair<Type, Type>(leftType, rightType);
					// Inserting at pairCount appends while the list starts empty. If a second
					// response fills the same list, its rows go in front of the earlier ones.
					typePairList.add(pairCount, typePair);
					pairCount++;
				}

				adapter = new PreMeetingListAdapter(getActivity(), typePairList, new PreMeetingListAdapter.PreMeetingAdapterListener() {

					@Override
					public void onCategoryPressed(Type type) {
						// Name and id reach the detail page as its title and category_id
						// arguments.
						Fragment mPreMeetingDetailFragment = PreMeetingDetailFragment.newInstance(type.name, type.id);
						FragmentHelper.startChildFragment(getActivity(), mPreMeetingDetailFragment);
					}
				});
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				// Errors and session timeouts leave the list empty, and no retry is made here.
				alert(message);
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID());
	}

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_PRE_MEETING;
	}

	@Override
	protected boolean isDetailPage() {
		// Reports this as the section's top-level page, unlike PreMeetingDetailFragment, which
		// returns true.
		return false;
	}
}
