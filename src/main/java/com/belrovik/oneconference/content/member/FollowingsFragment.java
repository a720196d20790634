/*
 * Lists the members followed by the member whose id is stored under "memberID" in the arguments,
 * with a count, an alphabetical index bar and an empty-state label. onCreateView binds the views
 * and calls initListView, which builds followingList and the adapter, before getFollowingList
 * fetches the data. The response callback refills that same list and updates the adapter, count,
 * index bar and empty label. A follow toggle in a row calls memberFollow, which refetches on
 * success, and tapping a row opens member details. The list is also fetched again whenever the
 * fragment is shown or hidden.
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

public class FollowingsFragment extends _AbstractOneConferenceParentFragment{
	
	TextView countTV,tv_empty;
	ListView listView;
	ListViewIndexBar indexBar;
	MemberAdapter adapter;

	List<MemberInfo> followingList;
	View view_navigation;
	/**
	 * Despite its name, this field is bound to the ll_following_count container in the following
	 * layout.
	 */
	LinearLayout ll_follower_count;
	
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MEMBER_PROFILE;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The request goes out on every hidden-state change, whichever way it flips.
		getFollowingList(getArguments().getString("memberID"));
	}
	
	/**
	 * The member id is kept in the arguments bundle, and each reload reads it back from there.
	 */
	public static Fragment newInstance(String memberID){
		FollowingsFragment f = new FollowingsFragment();
		Bundle b = new Bundle();
		b.putString("memberID", memberID);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.member_following_fragment, null);
		
		countTV = (TextView) root.findViewById(R.id.following_count);
		listView = (ListView) root.findViewById(R.id.following_listview);
		indexBar = (ListViewIndexBar) root.findViewById(R.id.following_listview_indexbar);
		ll_follower_count = (LinearLayout)root.findViewById(R.id.ll_following_count);
		view_navigation = root.findViewById(R.id.navigation_btn);
		tv_empty = (TextView) root.findViewById(R.id.tv_following_empty);
		// The member_following_fragment layout must contain this follower_title_eventName id, or
		// setText throws.
		TextView eventNameTV = (TextView) root.findViewById(R.id.follower_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));
		
		// The list and adapter have to exist before the fetch, because the response callback fills
		// them.
		initListView();
		getFollowingList(getArguments().getString("memberID"));
		
		return root;
	}
	
	private void initListView() {

		followingList = new ArrayList<MemberInfo>();
		// The own-id argument makes the adapter hide the follow icon on the viewer's own row.
		adapter = new MemberAdapter(getActivity(), followingList, false, true, getMyMemberInfo().id);
		listView.setAdapter(adapter);
		adapter.setOnFollowClickListener(new MemberAdapter.OnFollowClickListener() {
			
			@Override
			public void onFollowClick(MemberInfo member, boolean follow) {
				// The requested state comes from MemberAdapter as the inverse of the icon's
				// selected state.
				memberFollow(member.id,follow);
			}
		});
		indexBar.setIndexListener(new ListViewIndexBar.IndexListener() {
			@Override
			public void onIndexSeleted( int positionInList, String prefix) {
				
				listView.setSelection(positionInList);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
	        		// followingList is indexed by the clicked position, which matches the
	        		// adapter's rows one for one.
	        		Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(false,followingList.get(position).id);
	        		FragmentHelper.startChildFragment(getActivity(), mMemberDetailsFragment);
	        }
		});
	}
	
	private void getFollowingList(String memberID){
		// This request passes the literal "following" where the follower screen passes "follower";
		// the other arguments are the same.
		OneConferenceAPIService.getMemberList(this, new APIService.VolleyCallback() {
			
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetMemberListResponse mGetMemberListResponse = (GetMemberListResponse) response;
				// The list is refilled in place because the adapter keeps a reference to this
				// exact instance.
				followingList.clear();
				followingList.addAll(mGetMemberListResponse.member_list);
				adapter.notifyDataSetChanged();
				
				countTV.setText(""+followingList.size());
				// The width is read after layout has run, so the adjustment sees measured sizes.
				countTV.post(new Runnable() {

					@Override
					public void run() {
						adjustFollowerCountWidth(ll_follower_count.getWidth());
					}
				});
				// Index entries follow row order, so the position the bar reports lines up with
				// the list.
				List<String> indexStringList = new ArrayList<String>();
				for(MemberInfo member : followingList) {
					indexStringList.add(member.name);
				}
				indexBar.updateStringList(indexStringList);
				if(followingList.size() >0){
					tv_empty.setVisibility(View.GONE);
				}else{
					tv_empty.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onError(String systemMessage, String message, int code) {
				// Errors leave the previous rows on screen.
				alert(message);
			}
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), null, null, memberID, "following", null);
	}
	
	private void memberFollow(String memberID,boolean isFollow){
		// A loading dialog is shown while the follow request runs and is closed whichever way it
		// ends.
		OneConferenceAPIService.memberFollow(this, new APIService.VolleyCallback() {
			
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				closeLoadingDialog();
				// A successful toggle triggers a fresh fetch rather than a local edit, so the rows
				// show the server's state.
				getFollowingList(getArguments().getString("memberID"));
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
	 * The left margin becomes navigation width minus container width, but only when that
	 * difference is positive. For example, 150 minus 100 gives a 50px margin.
	 */
	private void adjustFollowerCountWidth(int width) {
		int navigationWidth = view_navigation.getWidth();
		int diff = navigationWidth - width;
		if(diff > 0) {
			// This cast succeeds only while the container sits inside a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_follower_count.getLayoutParams();
			params.setMargins(diff, 0, 0, 0);
			ll_follower_count.setLayoutParams(params);
			ll_follower_count.requestLayout();
		}
	}
}
