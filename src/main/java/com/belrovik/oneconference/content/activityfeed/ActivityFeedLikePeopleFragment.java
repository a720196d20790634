/*
 * Shows the members who liked one feed post. newInstance stores the post ID in the fragment
 * arguments, and onCreateView reads it back after it has wired the count label and the list.
 * initListView binds an empty list to a MemberAdapter, and the member-list request later refills
 * that same list in place and updates the count. Tapping a row opens that member's details as a
 * child fragment.
 */
package com.belrovik.oneconference.content.activityfeed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.member.MemberAdapter;
import com.belrovik.oneconference.content.member.MemberDetailsFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.apiresponse.GetMemberListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class ActivityFeedLikePeopleFragment extends _AbstractOneConferenceParentFragment {

    /**
     * The adapter holds this same list instance, so it is changed in place with clear and addAll
     * rather than replaced, which would leave the adapter showing the old list.
     */
    List<MemberInfo> likePeopleList;
    MemberAdapter adapter;

    TextView countTV;

    ListView listView;

    /**
     * Reports the activity feed section to the base fragment.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ACTIVITY_FEED;
    }

    /**
     * Marks this screen as a detail page for the base fragment.
     */
    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * The ID travels in the arguments bundle under the key "postID", which onCreateView reads, so
     * it is still there when the framework recreates the fragment.
     */
    public static Fragment newInstance(String postID){
        ActivityFeedLikePeopleFragment fragment = new ActivityFeedLikePeopleFragment();
        Bundle b = new Bundle();
        b.putString("postID", postID);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.feed_like_people_fragment,
                null);

        countTV = (TextView) root.findViewById(R.id.activityfeed_like_people_count);
        listView = (ListView)root.findViewById(R.id.activityfeed_like_people_listview);

        // This must run before the request is sent, because the response callback writes into
        // likePeopleList and adapter, which are created here.
        initListView();
        // If the argument is absent, the request is sent with an empty post ID.
        getLikePeopleList(getArguments().getString("postID",""));

        return root;
    }

    private void initListView(){
        likePeopleList = new ArrayList<MemberInfo>();
        adapter = new MemberAdapter(getActivity(), likePeopleList, false,
                false, getMyMemberInfo().id);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes likePeopleList directly, which matches the rows because the
                // adapter shares that list.
                Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(false, likePeopleList.get(position).id);
                FragmentHelper.startChildFragment(getActivity(), mMemberDetailsFragment);
            }
        });
    }


    /**
     * Asks for the member list filtered only by this post ID; the last four optional filters are
     * passed as null.
     */
    private void getLikePeopleList(String postID) {
        OneConferenceAPIService.getMemberList(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                // The cast relies on getMemberList delivering a GetMemberListResponse.
                GetMemberListResponse mGetMemberListResponse = (GetMemberListResponse) response;

                // Clearing first makes a repeated response replace the rows rather than add to
                // them.
                likePeopleList.clear();
                likePeopleList.addAll(mGetMemberListResponse.member_list);
                adapter.notifyDataSetChanged();
                // The label shows the number of members received, so three likers give "3".
                countTV.setText(""+likePeopleList.size());
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                // An expired session sends the user to the login-expired flow instead of showing
                // an error alert.
                showLoginExpired();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(),postID,null,null,null,null);
    }
}
