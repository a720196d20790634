/*
 * Lists the followers of the member whose id is stored in the arguments under "memberID", with a
 * count header, an alphabetical index bar and an empty-state label. onCreateView binds the views,
 * then initListView creates the backing list and adapter, and only after that does getFollowerList
 * request the data. That order matters because the response callback writes into followerList and
 * adapter. Follow toggles in rows go through memberFollow, which reloads the list when it
 * succeeds. Tapping a row opens that member's details, and the list is fetched again on every
 * hidden-state change.
 */
package com.belrovik.oneconference.content.member;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.ListViewIndexBar;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.apiresponse.GetMemberListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class FollowerFragment extends _AbstractOneConferenceParentFragment{
	
	/**
	 * These views and the list are assigned in onCreateView and initListView; the network
	 * callbacks use them later.
	 */
	TextView countTV,tv_empty;
	ListView listView;
	ListViewIndexBar indexBar;
	MemberAdapter adapter;
	List<MemberInfo> followerList;
	View view_navigation;
	LinearLayout ll_follower_count;
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The hidden flag is not checked, so the list reloads both when the fragment is hidden and
		// when it is shown again.
		getFollowerList(getArguments().getString("memberID"));
	}
	
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MEMBER_PROFILE;
	}
	
	@Override
	protected boolean isDetailPage() {
		return true;
	}
	
	/**
	 * Stores the member id in the arguments bundle; every later request reads it back from there.
	 */
	public static Fragment newInstance(String memberID){
		FollowerFragment f = new FollowerFragment();
		Bundle b = new Bundle();
		b.putString("memberID", memberID);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.member_follower_fragment, null);
		
		countTV = (TextView) root.findViewById(R.id.follower_count);
		listView = (ListView) root.findViewById(R.id.follower_listview);
		indexBar = (ListViewIndexBar) root.findViewById(R.id.follower_listview_indexbar);
		ll_follower_count = (LinearLayout)root.findViewById(R.id.ll_follower_count);
		view_navigation = root.findViewById(R.id.navigation_btn);
		tv_empty = (TextView) root.findViewById(R.id.tv_follower_empty);
		TextView eventNameTV = (TextView) root.findViewById(R.id.follower_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));
		
		// Must run before the fetch below so the list and adapter exist when the response arrives.
		initListView();
		getFollowerList(getArguments().getString("memberID"));
		
		return root;
	}
	
	private void initListView() {
		followerList = new ArrayList<MemberInfo>();
		// Uses the full row layout with follow icons turned on. Passing the viewer's own id lets
		// the adapter hide the follow icon on the viewer's own row.
		adapter = new MemberAdapter(getActivity(), followerList, false, true, getMyMemberInfo().id);
		listView.setAdapter(adapter);
		adapter.setOnFollowClickListener(new MemberAdapter.OnFollowClickListener() {
			
			@Override
			public void onFollowClick(MemberInfo member, boolean follow) {
				// follow is the state the user is asking for; MemberAdapter sends the opposite of
				// the icon's current selected state.
				memberFollow(member.id,follow);
			}
		});
		indexBar.setIndexListener(new ListViewIndexBar.IndexListener() {
			@Override
			public void onIndexSeleted( int positionInList, String prefix) {
				
				// The index bar reports a list position, and the list scrolls straight to that
				// row.
				listView.setSelection(positionInList);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?>adapter, View view, final int position, long id) {
                	// The position indexes followerList directly, because the adapter's getItem
                	// carries no member.
                	Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(false,followerList.get(position).id);
                	FragmentHelper.startChildFragment(getActivity(), mMemberDetailsFragment);
	        }
		});
	}
	
	private void getFollowerList(String memberID){
		// The only difference from the following screen's request is the literal "follower" passed
		// where that screen passes "following".
		OneConferenceAPIService.getMemberList(this, new APIService.VolleyCallback() {
			
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetMemberListResponse mGetMemberListResponse = (GetMemberListResponse) response;
				// Clearing and refilling keeps the same list instance the adapter holds; assigning
				// a new list here would leave the adapter showing stale data.
				followerList.clear();
				followerList.addAll(mGetMemberListResponse.member_list);
				adapter.notifyDataSetChanged();
				
				countTV.setText(""+followerList.size());
				// Posting defers the measurement until after layout, when getWidth returns real
				// sizes instead of 0.
				countTV.post(new Runnable() {

					@Override
					public void run() {
						adjustFollowerCountWidth(ll_follower_count.getWidth());
					}
				});
				// Names are added in list order, so each index entry's position matches its row
				// position.
				List<String> indexStringList = new ArrayList<String>();
				for(MemberInfo member : followerList) {
					indexStringList.add(member.name);
				}
				indexBar.updateStringList(indexStringList);
				if(followerList.size() >0){
					tv_empty.setVisibility(View.GONE);
				}else{
					tv_empty.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onError(String systemMessage, String message, int code) {
				// On error the list keeps whatever it showed before, and only an alert appears.
				alert(message);
			}
			
			// The list fetch shows no loading dialog, unlike memberFollow.
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), null, null, memberID, "follower", null);
	}
	
	private void memberFollow(String memberID,boolean isFollow){
		// The loading dialog opens in onRequestStart and is closed in each of the three ending
		// callbacks.
		OneConferenceAPIService.memberFollow(this, new APIService.VolleyCallback() {
			
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				closeLoadingDialog();
				// Reloading brings each row's follow icon in line with the state returned by the
				// server.
				getFollowerList(getArguments().getString("memberID"));
			}
			
			@Override
			public void onError(String systemMessage, String message, int code) {
				closeLoadingDialog();
				alert(message);
			}
			
			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				closeLoadingDialog();
				showLoginExpired();
			}
			
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), memberID, isFollow);
		
	}
	/**
	 * When the navigation view is wider than the count container, this adds the difference as a
	 * left margin. For example, a 120px navigation view and an 80px container give a 40px margin.
	 * When the difference is zero or negative, nothing changes.
	 */
	private void adjustFollowerCountWidth(int width) {
		int navigationWidth = view_navigation.getWidth();
		int diff = navigationWidth - width;
		if(diff > 0) {
			// The cast needs the container's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_follower_count.getLayoutParams();
			params.setMargins(diff, 0, 0, 0);
			ll_follower_count.setLayoutParams(params);
			ll_follower_count.requestLayout();
		}
	}
}
