/*
 * Shows one member's profile, picked by the "memberID" argument: a header with name, job title,
 * company or office, picture, counts, contact icons, group messages and an editable status line,
 * placed above a pull-to-refresh list of that member's posts. Each load sends two requests, member
 * info and posts. Loads start from onCreateView, onHiddenChanged, pull-to-refresh, and after a
 * delete, follow or like. APIHashMap records which of the two requests are still in flight, so the
 * refresh spinner stops only once both have finished. Posts page forward through onLoadedLast,
 * with page and shouldLoadMore kept between calls. The status field is also held in a static field
 * so the static touch listener can lock it, and each profile re-points that field when its view is
 * created or shown again.
 */
package com.belrovik.oneconference.content.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedCommentsFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedNewPostFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedPostAdapter;
import com.belrovik.oneconference.content.media.MediaPhotoGalleryFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.IntentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.ListUtil;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.Post;
import com.belrovik.oneconference.object.apiresponse.GetMemberInfoResponse;
import com.belrovik.oneconference.object.apiresponse.GetPostsListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the settings, QR code, status edit, followers and followings views itself;
 * the follow icon, picture, contact icons and group header get their own anonymous listeners in
 * putMemberInfo.
 */
public class MemberDetailsFragment extends _AbstractOneConferenceParentFragment implements View.OnClickListener {

    TextView nameTV, descTV, companyTV, emptyListTV, titleTV;
    /**
     * Icons named belrovik sit in the contact bar for members with is_belrovik_member set, and
     * nonBelrovik ones in the other bar; after putMemberInfo exactly one of the two bars is
     * visible.
     */
    ImageView profilePicIV, profileQR_codeIV, settingIV,belrovikOffice,belrovikMobile,belrovikMsg,belrovikEmail,belrovikOneTouch
            ,nonBelrovikPhone,nonBelrovikEmail,nonBelrovikWechat,nonBelrovikQQ,arrow,followIV,hiddenIV,statusEditIV;
    LinearLayout belrovikContactBar, nonBelrovikContactBar,followLayout,followingsLayout,groupMsgLayout,groupMsgHeader;

    /**
     * Static so the static setUpOnTouchKeyboardListener can reach it. It holds the status field of
     * the profile shown last: set when a profile's view is created and when it is shown again,
     * cleared when that view is destroyed.
     */
    static EditText statusET;
    /** The line-limit watcher on this profile's status field, replaced on each reload. */
    TextWatcher statusWatcher;
    TextView numPostTV,numFollowersTV,numFollowingsTV,numOfMessage;
    ListView groupMsgList;
    RelativeLayout member_info_layout;

    PullToRefreshListView postListView;
    /**
     * Inflated apart from root and added as the list view's header, so it scrolls with the posts;
     * most profile views are looked up in it rather than in root.
     */
    View header;

    /**
     * Completion flag per request kind. onRequestStart puts false, and each outcome puts true.
     * checkAPIStatus removes both keys once nothing is false, so each load round starts from an
     * empty map.
     */
    HashMap<Integer, Boolean> APIHashMap = new HashMap<>();
    /**
     * Keys into APIHashMap, one per request kind that takes part in ending a pull-to-refresh.
     */
    public static final int API_GET_POSTS = 0, API_GET_MEMBER_INFO = 1;

    MemberGroupMsgAdapter GroupMsgAdapter;
    ActivityFeedPostAdapter adapter;
    /**
     * Backs adapter. getPostList replaces its contents, and getPostListMore appends to them.
     */
    List<Post> postList;
    /**
     * Last loaded member, handed to the QR code screen; it stays null until the first member-info
     * response arrives.
     */
    MemberInfo member_info;
    /**
     * Backs GroupMsgAdapter and is refilled from scratch on every putMemberInfo, so the adapter
     * must keep this same list object.
     */
    List<String> messageList;

    /**
     * Number of post pages wanted, starting at 1. Every post request asks for page*post_page_limit
     * posts.
     */
    int page = 1;
    /**
     * Cleared when a load-more returns no posts, so onLoadedLast stops asking; any full reload
     * sets it again.
     */
    boolean shouldLoadMore = true;
    /**
     * Count of successful member-info responses. putMemberInfo runs before the increment, so it
     * sees 0 only on the first response.
     */
    int getMemeberInfoCounter = 0;



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this profile is shown again, the static statusET is pointed back at this profile's
        // own field, because another profile's view may have taken the static field meanwhile.
        if (!hidden) statusET = header.findViewById(R.id.profile_details_status);
        // Both requests are sent on each call here, and checkAPIStatus waits for both of them
        // before any running refresh is ended.
        getMemberInfo(getArguments().getString("memberID"));
        getPostList(getArguments().getString("memberID"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static field must not keep this profile's field once its view is gone.
        if (statusET == header.findViewById(R.id.profile_details_status)) statusET = null;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_MEMBER_PROFILE;
    }

    @Override
    protected boolean isDetailPage() {
        // Any profile opened with isMyProfileSection false counts as a detail page, including the
        // viewer's own profile when it is reached from a post.
        return !getArguments().getBoolean("isMyProfileSection");
    }

    /**
     * Both arguments are read back from getArguments() throughout the fragment. memberID is
     * compared with the viewer's id by calling equals on it, so it must not be null.
     */
    public static Fragment newInstance(boolean isMyProfileSection, String memberID) {
        MemberDetailsFragment f = new MemberDetailsFragment();
        Bundle b = new Bundle();
        b.putBoolean("isMyProfileSection", isMyProfileSection);
        b.putString("memberID", memberID);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are inflated without a parent; header only joins the view tree when
        // initListView adds it to the post list.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.member_profile_fragment, null);
        header = inflater.inflate(R.layout.member_profle_header,null);

        //GA-start
        GALogger.logScreenName(getActivity(), "Profile");
        //GA-end

        //Find all view here
        settingIV = root.findViewById(R.id.profile_setting);
        followIV = root.findViewById(R.id.profile_follower);
        hiddenIV = root.findViewById(R.id.profile_hiddenImage);
        titleTV = root.findViewById(R.id.profile_title);
        // Profile details live in header, while the title bar and the list live in root; looking a
        // view up in the wrong tree gives null.
        nameTV = header.findViewById(R.id.profile_details_name);
        descTV = header.findViewById(R.id.profile_details_description);
        companyTV = header.findViewById(R.id.profile_details_company_name);
        profilePicIV = header.findViewById(R.id.profile_details_pic);
        profileQR_codeIV = header.findViewById(R.id.profile_details_qr_code);
        postListView = root.findViewById(R.id.profile_details_listview);
        emptyListTV = header.findViewById(R.id.profile_details_listview_empty);
        belrovikContactBar = header.findViewById(R.id.profile_details_contact_bar_islifung);
        nonBelrovikContactBar = header.findViewById(R.id.profile_details_contact_bar_nonlifung);
        belrovikOffice = header.findViewById(R.id.profile_details_contact_office_islifung);
        belrovikMobile = header.findViewById(R.id.profile_details_contact_mobile_islifung);
        belrovikMsg = header.findViewById(R.id.profile_details_contact_msg_islifung);
        belrovikEmail = header.findViewById(R.id.profile_details_contact_email_islifung);
        belrovikOneTouch = header.findViewById(R.id.profile_details_contact_onetouch_islifung);
        nonBelrovikPhone = header.findViewById(R.id.profile_details_contact_phone_nonlifung);
        nonBelrovikEmail = header.findViewById(R.id.profile_details_contact_email_nonlifung);
        nonBelrovikWechat = header.findViewById(R.id.profile_details_contact_wechat_nonlifung);
        nonBelrovikQQ = header.findViewById(R.id.profile_details_contact_qq_nonlifung);
        numPostTV = header.findViewById(R.id.profile_details_numposts);
        numFollowersTV = header.findViewById(R.id.profile_details_numfollowers);
        numFollowingsTV = header.findViewById(R.id.profile_details_numfollowings);
        followLayout = header.findViewById(R.id.profile_Details_followers_layout);
        followingsLayout = header.findViewById(R.id.profile_Details_followings_layout);
        groupMsgList = header.findViewById(R.id.profile_group_message_list);
        groupMsgLayout = header.findViewById(R.id.member_groupMsg_layout);
        groupMsgHeader = header.findViewById(R.id.member_groupMsg_header);
        arrow = header.findViewById(R.id.member_groupMsg_header_arrow);
        numOfMessage = header.findViewById(R.id.member_groupMsg_numOfMessage);
        member_info_layout = header.findViewById(R.id.member_info_layout);
        statusET =  header.findViewById(R.id.profile_details_status);
        statusEditIV = header.findViewById(R.id.profile_details_status_edit);

        // The profile counts as the viewer's own either in the my-profile section or when memberID
        // matches the viewer's id. That case shows the settings and status-edit icons and removes
        // hiddenIV.
        if(getArguments().getBoolean("isMyProfileSection") || getArguments().getString("memberID").equals(getMyMemberInfo().id)){
            titleTV.setText(getString(R.string.profile_myprofile_title));

            settingIV.setVisibility(View.VISIBLE);
            hiddenIV.setVisibility(View.GONE);
            statusEditIV.setVisibility(View.VISIBLE);
        }else{
            titleTV.setText(getString(R.string.profile_title));

            settingIV.setVisibility(View.GONE);
            // For other members hiddenIV is INVISIBLE rather than GONE, so it still takes its
            // space in the title bar.
            hiddenIV.setVisibility(View.INVISIBLE);
            statusEditIV.setVisibility(View.GONE);
        }

        TextView eventNameTV = root.findViewById(R.id.profile_title_eventName);
        eventNameTV.setText(SPManager.loadEventName(getActivity()));

        //Default setting for some view
        followIV.setVisibility(View.GONE);
        // Both contact bars start hidden, and the follow icon above does too, until putMemberInfo
        // knows who the member is and whether is_belrovik_member is set.
        belrovikContactBar.setVisibility(View.GONE);
        nonBelrovikContactBar.setVisibility(View.GONE);


        // Needs header, postListView and groupMsgList from the lookups above. It also creates
        // postList and messageList, so it must run before the requests below can fill them.
        initListView();

        settingIV.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        followingsLayout.setOnClickListener(this);
        profileQR_codeIV.setOnClickListener(this);
        statusEditIV.setOnClickListener(this);
        //Set all data here
        getMemberInfo(getArguments().getString("memberID"));
        getPostList(getArguments().getString("memberID"));
        // Root and header are walked separately because header was inflated on its own. Touching
        // any view except the status field and its edit button hides the keyboard and locks the
        // status field.
        setUpOnTouchKeyboardListener(getActivity(), root);
        setUpOnTouchKeyboardListener(getActivity(),header);
        return root;
    }

    /**
     * Fills the header from one member-info response and runs again on every reload. Listeners are
     * replaced through setOnClickListener and the message list is cleared, so repeated calls do
     * not pile up state.
     */
    private void putMemberInfo(final MemberInfo mMemberInfo) {

        // The follow control appears only outside the my-profile section. Even there it stays
        // hidden when the shown member is the viewer.
        if(!getArguments().getBoolean("isMyProfileSection")){
            followIV.setSelected(mMemberInfo.is_follow);
            if(!getArguments().getString("memberID").equals(getMyMemberInfo().id)){
                followIV.setVisibility(View.VISIBLE);
            }else{
                followIV.setVisibility(View.GONE);
            }

            // The selected state mirrors is_follow, so a click asks for the opposite. The success
            // path reloads member info, which sets the selected state again from the server.
            followIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.isSelected()){
                        memberFollow(getArguments().getString("memberID"),false);
                    }else{
                        memberFollow(getArguments().getString("memberID"),true);
                    }
                }
            });
        }
        nameTV.setText(mMemberInfo.name);
        descTV.setText(mMemberInfo.job_title);
        // Members with is_belrovik_member set show their office. Other members show their company
        // name.
        if (mMemberInfo.is_belrovik_member) {
            companyTV.setText(mMemberInfo.office);
        } else {
            companyTV.setText(mMemberInfo.company_name);

        }
        UrlImageViewHelper.setUrlDrawable(profilePicIV, mMemberInfo.profile_image);
        // A picture tap is wired only when profile_image is non-empty. The viewer opens
        // profile_image_source when that is present and otherwise opens the same profile_image.
        if(mMemberInfo.profile_image != null && !mMemberInfo.profile_image.isEmpty()){
            profilePicIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMemberInfo.profile_image_source != null && !mMemberInfo.profile_image_source.isEmpty())
                        popUpProfileImg(mMemberInfo.profile_image_source);
                    else
                        popUpProfileImg(mMemberInfo.profile_image);
                }
            });
        }



        // Chooses one of the two contact bars by is_belrovik_member and fills it; the other bar is
        // hidden so no stale icons from an earlier load show.
        if (mMemberInfo.is_belrovik_member) {
            belrovikContactBar.setVisibility(View.VISIBLE);
            nonBelrovikContactBar.setVisibility(View.GONE);
            setupBelrovikContactBar(mMemberInfo);
        } else {
            belrovikContactBar.setVisibility(View.GONE);
            nonBelrovikContactBar.setVisibility(View.VISIBLE);
            setupNonBelrovikContactBar(mMemberInfo);
        }

        // String concatenation turns each count into text for the three counters.
        numPostTV.setText(""+mMemberInfo.posts_num);
        numFollowingsTV.setText(""+mMemberInfo.following_num);
        numFollowersTV.setText(""+mMemberInfo.follower_num);

        // The list is cleared first so a reload does not repeat messages. When group or messages
        // is null, the whole group-message section is left exactly as it was.
        messageList.clear();
        if(mMemberInfo.group != null && mMemberInfo.messages != null){
            // The section is hidden only when there are no groups and the message text is empty.
            // With groups but no group message text, the header still shows with a count of 0.
            if(mMemberInfo.group.size() <= 0 && mMemberInfo.messages.length() <= 0){
                groupMsgLayout.setVisibility(View.GONE);
            }else{
                if (mMemberInfo.messages.length() > 0) {
                    // Each backslash followed by n in the text becomes a real line break, so "a"
                    // backslash-n "b" shows on two lines; the result is trimmed and goes first in
                    // the list.
                    String message_content = mMemberInfo.messages.replace("\\n", "\n");
                    messageList.add(message_content.trim());
                }
                // Group messages follow the member's own message, in group order, skipping any
                // null or empty message.
                for(int i = 0 ;i < mMemberInfo.group.size() ;  i++){
                    if(mMemberInfo.group.get(i).message != null && mMemberInfo.group.get(i).message.length() > 0) {
                        messageList.add(mMemberInfo.group.get(i).message);
                    }
                }

                // A selected arrow goes with a collapsed list, as the click handler below shows.
                arrow.setSelected(true);
                numOfMessage.setText(Integer.toString(messageList.size()));
                // Each tap toggles the message list between VISIBLE and GONE, flips the arrow to
                // match, and then re-measures the list height through ListUtil using the screen
                // width.
                groupMsgHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(groupMsgList.getVisibility() == View.VISIBLE){
                            groupMsgList.setVisibility(View.GONE);
                            arrow.setSelected(true);
                            ListUtil.setListViewHeightBasedOnChildren(groupMsgList, OneConferenceHelper.getScreenWidth(getActivity()));
                        }else{
                            groupMsgList.setVisibility(View.VISIBLE);
                            arrow.setSelected(false);
                            ListUtil.setListViewHeightBasedOnChildren(groupMsgList, OneConferenceHelper.getScreenWidth(getActivity()));
                        }
                    }
                });
                groupMsgLayout.setVisibility(View.VISIBLE);
                GroupMsgAdapter.notifyDataSetChanged();
            }
            // Only on the first response, while the counter is still 0, the header click fires
            // once, toggling the list from its layout state. Later reloads keep whatever state the
            // viewer left.
            if(getMemeberInfoCounter == 0)
             groupMsgHeader.performClick();// Force to trigger close action for collapse effective
        }

        // The status line is filled last, and initStatusView always runs, even when the
        // group-message section was skipped.
        initStatusView(mMemberInfo.signature);
    }

    /**
     * Puts the signature into the status field read-only and sets up save-on-Done and a line
     * limit. The field only becomes editable through the edit button in onClick.
     */
    private void initStatusView(String signature) {
        // This profile's own field: a reload while another profile is shown must not write there.
        final EditText statusET = header.findViewById(R.id.profile_details_status);

        statusET.setText(signature);
        statusET.setEnabled(false);
        // Done on the keyboard saves the text, hides the keyboard and locks the field again. Any
        // other action returns false, so default handling still applies.
        statusET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setMemberSignature(v.getText().toString());
                    OneConferenceHelper.hideSoftKeyboard(getActivity(),statusET);
                    statusET.setEnabled(false);

                    handled = true;
                }
                return handled;
            }
        });

        // The previous watcher is removed before the new one is added, so reloads do not stack one
        // line-limit check per load on the same field.
        statusET.removeTextChangedListener(statusWatcher);
        statusET.addTextChangedListener(statusWatcher = new TextWatcher() {
            private String previousString="";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before each change, used below to undo a change that breaks
                // the limit.
                previousString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that leaves four or more lines is undone by restoring the snapshot and
                // moving the cursor to the end, so the field holds at most three lines. Wrapped
                // lines count too, because getLineCount measures the laid-out text.
                if (statusET.getLineCount() >= 4) {
                    statusET.setText(previousString);
                    statusET.setSelection(statusET.getText().toString().length());
                }
            }
        });

        // With ADJUST_PAN the window pans to keep the focused status field in view while the
        // keyboard is up, instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Creates both list adapters over empty lists that the requests later fill, attaches header to
     * the post list, and wires the post actions and pull-to-refresh.
     */
    private void initListView(){
        postList = new ArrayList<>();
        adapter = new ActivityFeedPostAdapter(getActivity(), getActivity(), postList, new ActivityFeedPostAdapter.PostAdapterListener() {
            @Override
            public void onLikePressed(int position, Post post) {
                likePost(post);
            }
            @Override
            public void onCommentPressed(int position, Post post) {
                Fragment mActivityFeedCommentsFragment = ActivityFeedCommentsFragment.newInstance(post.id);
                FragmentHelper.startChildFragment(getActivity(), mActivityFeedCommentsFragment);
            }

            @Override
            public void onMemberPressed(Post post) {
                // Tapping a post's author opens another profile as a child screen, always outside
                // the my-profile section.
                Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(false,post.member_info.id);
                FragmentHelper.startChildFragment(getActivity(), mMemberDetailsFragment);
            }

            @Override
            public void onDownArrowPressed(Post post) {
                downArrowDialog(post);
            }

            @Override
            public void onLoadedLast(String postID) {
                // Fires when the adapter reaches the last post. page goes up before the request,
                // so with a limit of 10 a step from page 1 to 2 asks for 20 posts after the last
                // post's id.
                if(shouldLoadMore){
                    page+=1;
                    getPostListMore(getArguments().getString("memberID"),postID);
                }
            }
        } );
        postListView.setAdapter(adapter);
        postListView.getRefreshableView().addHeaderView(header);
        postListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull-to-refresh goes back to page 1, so the list shrinks to the first page.
                // shouldLoadMore is set again when the posts response arrives.
                page = 1;
                getPostList(getArguments().getString("memberID"));
                getMemberInfo(getArguments().getString("memberID"));
            }
        });

        // The group-message list and adapter are created here, before any response, because
        // putMemberInfo clears and fills messageList in place.
        messageList = new ArrayList<>();
        GroupMsgAdapter = new MemberGroupMsgAdapter(getActivity(),messageList);
        groupMsgList.setAdapter(GroupMsgAdapter);
    }

    private void downArrowDialog(final Post post) {
        // What each option does depends on its position in the string array resource: 0 edits the
        // post and 1 deletes it. Any other index does nothing.
        final List<String> opitions = Arrays.asList(getResources().getStringArray(R.array.activityfeed_list_opition));
        CharSequence[] list = opitions.toArray(new String[opitions.size()]);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());


        dialogBuilder.setItems(list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Fragment mActivityFeedUpdatePostFragment = ActivityFeedNewPostFragment.newInstance(null, post);
                    FragmentHelper.startChildFragment(getActivity(), mActivityFeedUpdatePostFragment);
                } else if (item == 1) {
                    deletePosts(post);
                }
            }
        });
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();

    }

    /**
     * The loading dialog covers the whole request and is closed on every outcome. On success both
     * requests reload, since the post count in the header and the list both change.
     */
    private void deletePosts(Post post) {
        OneConferenceAPIService.DeletePosts(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {

                closeLoadingDialog();
                getMemberInfo(getArguments().getString("memberID"));
                getPostList(getArguments().getString("memberID"));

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
        },  getSessionKey(), getMyMemberInfo().id, post.id);
    }

    /**
     * Loads the member for this profile. The response updates the header, member_info and the
     * counter, and marks its half of the refresh round as done.
     */
    private void getMemberInfo(String memberID) {

        OneConferenceAPIService.getMemberInfoInFragment(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {

                GetMemberInfoResponse mGetMemberInfoResponse = (GetMemberInfoResponse) response;
                // putMemberInfo runs before the counter goes up, so its first-load check sees 0.
                putMemberInfo(mGetMemberInfoResponse.member_info);
                member_info = mGetMemberInfoResponse.member_info;

                getMemeberInfoCounter += 1;

                APIHashMap.put(API_GET_MEMBER_INFO, true);
                // The refresh ends only if the posts request has also finished; otherwise that
                // request's outcome ends it.
                if (checkAPIStatus()) postListView.onRefreshComplete();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
                APIHashMap.put(API_GET_MEMBER_INFO, true);
                if (checkAPIStatus()) postListView.onRefreshComplete();
            }

            @Override
            public void onRequestStart() {
                // The request is marked pending at its start. Error and session timeout also mark
                // it done, so a failed request cannot keep the spinner running.
                APIHashMap.put(API_GET_MEMBER_INFO, false);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
                APIHashMap.put(API_GET_MEMBER_INFO, true);
                if (checkAPIStatus()) postListView.onRefreshComplete();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), memberID);
    }

    /**
     * Saves the status text for the viewer. Nothing reloads on success, since the field already
     * shows the text that was sent; errors only raise an alert.
     */
    private void setMemberSignature(String status){

        OneConferenceAPIService.setMemberSignature(getActivity(), new APIService.VolleyCallback() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {

            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

        }, getSessionKey(), getMyMemberInfo().id, getEventID(),status);

    }

    /**
     * isFollow true follows the member and false unfollows. A loading dialog shows while the
     * request runs, and on success member info reloads to refresh the follow state and counts.
     */
    private void memberFollow(String memberID, final boolean isFollow){
        OneConferenceAPIService.memberFollow(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {

                closeLoadingDialog();

                getMemberInfo(getArguments().getString("memberID"));

            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                closeLoadingDialog();
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                postListView.onRefreshComplete();
                showLoginExpired();
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }
        },  getSessionKey(), getMyMemberInfo().id, getEventID(),memberID,isFollow);
    }

    /**
     * Reloads the posts from the start with no post id. It asks for page*post_page_limit posts so
     * every page already loaded comes back at once: after two load-mores (page 3) with a limit of
     * 10 it asks for 30.
     */
    private void getPostList(String memberID) {
        OneConferenceAPIService.getPostsList(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetPostsListResponse mGetPostsListResponse = (GetPostsListResponse) response;
                // The whole list is replaced, not merged, so posts deleted or edited elsewhere
                // drop out.
                postList.clear();
                postList.addAll(mGetPostsListResponse.posts_list);
                adapter.notifyDataSetChanged();
                // The empty label shows exactly when no posts are held, and the error path below
                // applies the same rule.
                emptyListTV.setVisibility(postList.size() > 0 ? View.GONE : View.VISIBLE);

                shouldLoadMore = true;

                APIHashMap.put(API_GET_POSTS, true);
                if (checkAPIStatus()) postListView.onRefreshComplete();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
                emptyListTV.setVisibility(postList.size() > 0 ? View.GONE : View.VISIBLE);
                APIHashMap.put(API_GET_POSTS, true);
                if (checkAPIStatus()) postListView.onRefreshComplete();
            }

            @Override
            public void onRequestStart() {
                APIHashMap.put(API_GET_POSTS, false);
                if (checkAPIStatus()) postListView.onRefreshComplete();
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
                APIHashMap.put(API_GET_POSTS, true);
                if (checkAPIStatus()) postListView.onRefreshComplete();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), memberID, "" ,null, page*Constants.post_page_limit);
    }

    /**
     * Appends the posts after post_id. The limit uses the page that onLoadedLast has already
     * raised.
     */
    private void getPostListMore(String memberID,String post_id){
        OneConferenceAPIService.getPostsList(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetPostsListResponse mGetPostsListResponse = (GetPostsListResponse) response;
                postList.addAll(mGetPostsListResponse.posts_list);
                adapter.notifyDataSetChanged();
                emptyListTV.setVisibility(postList.size() > 0 ? View.GONE : View.VISIBLE);
                // An empty batch marks the end: load-more stops and page steps back, so a later
                // full reload asks only for what is shown, for example 3 back to 2 after an empty
                // third batch.
                if(mGetPostsListResponse.posts_list.size() > 0)
                    shouldLoadMore = true;

                else{
                    shouldLoadMore = false;
                    page-=1;
                }
                APIHashMap.put(API_GET_POSTS, true);
                if (checkAPIStatus()) postListView.onRefreshComplete();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
                emptyListTV.setVisibility(postList.size() > 0 ? View.GONE : View.VISIBLE);
                APIHashMap.put(API_GET_POSTS, true);
                if (checkAPIStatus()) postListView.onRefreshComplete();
            }

            @Override
            public void onRequestStart() {
                // The request is marked pending so a pull-to-refresh waiting on both requests does
                // not end early.
                APIHashMap.put(API_GET_POSTS, false);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
                APIHashMap.put(API_GET_POSTS, true);
                if (checkAPIStatus()) postListView.onRefreshComplete();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), memberID, "", post_id,page*Constants.post_page_limit);
    }

    /**
     * Sends the opposite of is_like, so the same button likes and unlikes. On success the list
     * reloads at the current page, so the new like state shows without losing loaded pages.
     */
    private void likePost(final Post post) {
        OneConferenceAPIService.addPostsLike(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                getPostList(getArguments().getString("memberID"));
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }

            @Override
            public void onRequestStart() {
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), post.id, !post.is_like);

    }

    /**
     * Each of the four icons is fully opaque and opens a one-entry ContactDialog when its value is
     * non-null and non-empty. Otherwise the icon is dimmed to 0.3 alpha.
     */
    private void setupNonBelrovikContactBar(final MemberInfo memberInfo) {
        if (memberInfo.mobile != null && memberInfo.mobile.length() > 0) {
            nonBelrovikPhone.setAlpha(1f);
            nonBelrovikPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(
                            getActivity(),
                            getString(R.string.mobile),
                            memberInfo.mobile,
                            ContactDialog.HandlingMethod.HANDLING_PHONE,
                            R.drawable.profile_icon_mobile,
                            memberInfo.name);
                    dialog.show();
                }
            });
        } else {
            nonBelrovikPhone.setAlpha(0.3f);
        }

        if (memberInfo.email != null && memberInfo.email.length() > 0) {
            nonBelrovikEmail.setAlpha(1f);
            nonBelrovikEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(),
                            getString(R.string.email),
                            memberInfo.email,
                            ContactDialog.HandlingMethod.HANDLING_EMAIL,
                            R.drawable.profile_icon_email,
                            memberInfo.name);
                    dialog.show();
                }
            });
        } else {
            nonBelrovikEmail.setAlpha(0.3f);
        }

        if (memberInfo.wechat != null && memberInfo.wechat.length() > 0) {
            nonBelrovikWechat.setAlpha(1f);
            nonBelrovikWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(
                            getActivity(),
                            getString(R.string.wechat),
                            memberInfo.wechat,
                            ContactDialog.HandlingMethod.HANDLING_WECHAT,
                            R.drawable.profile_icon_wechat,
                            memberInfo.name);
                    dialog.show();
                }
            });
        } else {
            nonBelrovikWechat.setAlpha(0.3f);
        }

        if (memberInfo.qq_number != null && memberInfo.qq_number.length() > 0) {
            nonBelrovikQQ.setAlpha(1f);
            nonBelrovikQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(
                            getActivity(),
                            getString(R.string.qq),
                            memberInfo.qq_number,
                            ContactDialog.HandlingMethod.HANDLING_QQ,
                            R.drawable.profile_icon_qq,
                            memberInfo.name);
                    dialog.show();
                }
            });
        } else {
            nonBelrovikQQ.setAlpha(0.3f);
        }
    }

    /**
     * Groups the member's contact values into four lists, one per icon: phones (getOffice,
     * getIpPhone), mobiles (getDefaultMobile, then getMobileList), messaging (getWhatsapp,
     * getWechat, getQQ, getFaceTime) and emails (getPersonalEmail, then getEmail). Entries are
     * added in that order, and an icon whose list is empty is dimmed.
     */
    private void setupBelrovikContactBar(final MemberInfo memberInfo) {
        // The lists are final because the click listeners below read them later, when a dialog
        // opens.
        final ArrayList<ContactDialog.ContactItem> phoneList = new ArrayList<>();
        if (!memberInfo.getOffice().isEmpty()) {
            ContactDialog.ContactItem itemOffice = new ContactDialog.ContactItem();
            itemOffice.key = getString(R.string.officeno);
            itemOffice.value = memberInfo.getOffice();
            itemOffice.handlingType = ContactDialog.HandlingMethod.HANDLING_PHONE;
            itemOffice.iconRes = R.drawable.profile_icon_tel;
            phoneList.add(itemOffice);
        }
        if (!memberInfo.getIpPhone().isEmpty()) {
            ContactDialog.ContactItem itemIPPhone = new ContactDialog.ContactItem();
            itemIPPhone.key = getString(R.string.ipphone);
            itemIPPhone.value = memberInfo.getIpPhone();
            itemIPPhone.handlingType = ContactDialog.HandlingMethod.HANDLING_PHONE;
            itemIPPhone.iconRes = R.drawable.profile_icon_tel;
            phoneList.add(itemIPPhone);
        }

        final List<ContactDialog.ContactItem> mobileList = new ArrayList<>();
        if (!memberInfo.getDefaultMobile().isEmpty()) {
            ContactDialog.ContactItem mobile = new ContactDialog.ContactItem();
            mobile.key = getString(R.string.mobile);
            mobile.value = memberInfo.getDefaultMobile();
            mobile.handlingType = ContactDialog.HandlingMethod.HANDLING_PHONE;
            mobile.iconRes = R.drawable.profile_icon_mobile;
            mobileList.add(mobile);
        }
        // Every number from getMobileList is added after the default mobile, with no emptiness
        // check on each number.
        if (memberInfo.getMobileList() != null) {
            for (String number : memberInfo.getMobileList()) {
                ContactDialog.ContactItem mobile = new ContactDialog.ContactItem();
                mobile.key = getString(R.string.mobile);
                mobile.value = number;
                mobile.handlingType = ContactDialog.HandlingMethod.HANDLING_PHONE;
                mobile.iconRes = R.drawable.profile_icon_mobile;
                mobileList.add(mobile);
            }
        }

        // This local messageList hides the field of the same name, so the group-message list is
        // not touched here.
        final List<ContactDialog.ContactItem> messageList = new ArrayList<>();
        if (!memberInfo.getWhatsapp().isEmpty()) {
            ContactDialog.ContactItem message = new ContactDialog.ContactItem();
            message.key = getString(R.string.whatsapp);
            message.value = memberInfo.getWhatsapp();
            message.handlingType = ContactDialog.HandlingMethod.HANDLING_WHATSAPP;
            message.iconRes = R.drawable.profile_icon_whatsapp;
            messageList.add(message);
        }
        if (!memberInfo.getWechat().isEmpty()) {
            ContactDialog.ContactItem message = new ContactDialog.ContactItem();
            message.key = getString(R.string.wechat);
            message.value = memberInfo.getWechat();
            message.handlingType = ContactDialog.HandlingMethod.HANDLING_WECHAT;
            message.iconRes = R.drawable.profile_icon_wechat;
            messageList.add(message);
        }
        if (!memberInfo.getQQ().isEmpty()) {
            ContactDialog.ContactItem message = new ContactDialog.ContactItem();
            message.key = getString(R.string.qq);
            message.value = memberInfo.getQQ();
            message.handlingType = ContactDialog.HandlingMethod.HANDLING_QQ;
            message.iconRes = R.drawable.profile_icon_qq;
            messageList.add(message);
        }
        if (!memberInfo.getFaceTime().isEmpty()) {
            ContactDialog.ContactItem message = new ContactDialog.ContactItem();
            message.key = getString(R.string.facetime);
            message.value = memberInfo.getFaceTime();
            message.handlingType = ContactDialog.HandlingMethod.HANDLING_FACETIME;
            message.iconRes = R.drawable.profile_icon_facetime;
            messageList.add(message);
        }

        final List<ContactDialog.ContactItem> emailList = new ArrayList<>();
        if (!memberInfo.getPersonalEmail().isEmpty()) {
            ContactDialog.ContactItem email = new ContactDialog.ContactItem();
            email.key = getString(R.string.email);
            email.value = memberInfo.getPersonalEmail();
            email.handlingType = ContactDialog.HandlingMethod.HANDLING_EMAIL;
            email.iconRes = R.drawable.profile_icon_email;
            emailList.add(email);
        }
        if (!memberInfo.getEmail().isEmpty()) {
            ContactDialog.ContactItem email = new ContactDialog.ContactItem();
            email.key = getString(R.string.email);
            email.value = memberInfo.getEmail();
            email.handlingType = ContactDialog.HandlingMethod.HANDLING_EMAIL;
            email.iconRes = R.drawable.profile_icon_email;
            emailList.add(email);
        }

        // Each icon with entries is opaque and opens a ContactDialog listing all of its entries
        // under the member's name.
        if (!phoneList.isEmpty()) {
            belrovikOffice.setAlpha(1f);
            belrovikOffice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(), phoneList, memberInfo.name);
                    dialog.show();
                }
            });
        } else {
            belrovikOffice.setAlpha(0.3f);
        }

        if (!mobileList.isEmpty()) {
            belrovikMobile.setAlpha(1f);
            belrovikMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(), mobileList, memberInfo.name);
                    dialog.show();
                }
            });
        } else {
            belrovikMobile.setAlpha(0.3f);
        }

        if (!messageList.isEmpty()) {
            belrovikMsg.setAlpha(1f);
            belrovikMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(), messageList, memberInfo.name);
                    dialog.show();
                }
            });
        } else {
            belrovikMsg.setAlpha(0.3f);
        }

        if (!emailList.isEmpty()) {
            belrovikEmail.setAlpha(1f);
            belrovikEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ContactDialog(getActivity(), emailList, memberInfo.name);
                    dialog.show();
                }
            });
        } else {
            belrovikEmail.setAlpha(0.3f);
        }
        // OneTouch is enabled only when both the viewer and the member have is_belrovik_member set,
        // the viewer has a token and the member has a belrovik_member_id.
        if (memberInfo.is_belrovik_member && getMyMemberInfo().token != null
                && memberInfo.belrovik_member_id != null && getMyMemberInfo().is_belrovik_member) {
            belrovikOneTouch.setAlpha(1f);
            belrovikOneTouch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the app when its package is installed, passing the viewer's token and
                    // the member's belrovik_member_id. Otherwise it hands the two ot_link_android
                    // links to handlePlayStoreLink.
                    if (IntentHelper.isPackageInstalled("com.belrovik.onetouch", getActivity())) {
                        IntentHelper.startOneTouch(getActivity(), getMyMemberInfo().token, memberInfo.belrovik_member_id);
                    } else {
                        OneConferenceHelper.handlePlayStoreLink(getActivity(), memberInfo.ot_link_android, memberInfo.ot_link_android2);
                    }
                }
            });
        } else {
            belrovikOneTouch.setAlpha(0.3f);
        }

    }

    /**
     * Opens the picture at url in MediaPhotoGalleryFragment as a child screen, with the two other
     * arguments left empty.
     */
    public void popUpProfileImg(String url){
        Fragment mMediaPhotoGalleryFragment = MediaPhotoGalleryFragment.newInstance(url,"","");
        FragmentHelper.startChildFragment(getActivity(), mMediaPhotoGalleryFragment);
    }

    /**
     * Shared click handler for the views registered in onCreateView. Each case opens a child
     * screen, except the status edit button, which works in place.
     */
    @Override
    public void onClick(View v) {

        Fragment nextFragment = null;

        switch (v.getId()) {
            case R.id.profile_setting:
                nextFragment = SettingsFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), nextFragment);
                break;
            case R.id.profile_details_qr_code:
                // member_info is null until the first member-info response, so a tap before then
                // passes null on.
                nextFragment = QRCodeShowFragment.newInstance(member_info);
                FragmentHelper.startChildFragment(getActivity(), nextFragment);
                break;
            // Acts as an edit/save toggle on the static statusET, which points at the field of the
            // profile shown last. If enabled, a tap saves, hides the keyboard and locks the field;
            // otherwise it unlocks it, focuses it, puts the cursor at the end and shows the
            // keyboard.
            case R.id.profile_details_status_edit:
                if(statusET.isEnabled()){
                    setMemberSignature(statusET.getText().toString());
                    OneConferenceHelper.hideSoftKeyboard(getActivity(),statusET);
                    statusET.setEnabled(false);
                }else{
                    statusET.setEnabled(true);
                    statusET.requestFocus();
                    statusET.setSelection(statusET.getText().length());
                    OneConferenceHelper.showSoftKeyboard(getActivity(),statusET);
                }
                break;
            case R.id.profile_Details_followers_layout:
                // Followers and followings are listed for the shown member, not for the viewer.
                nextFragment = FollowerFragment.newInstance(getArguments().getString("memberID"));
                FragmentHelper.startChildFragment(getActivity(), nextFragment);
                break;
            case R.id.profile_Details_followings_layout:
                nextFragment = FollowingsFragment.newInstance(getArguments().getString("memberID"));
                FragmentHelper.startChildFragment(getActivity(), nextFragment);
                break;
        }
    }

    /**
     * Returns false as soon as any request is still marked false. Otherwise it removes both keys
     * so the next round starts empty and returns true; an empty map also gives true. Example: info
     * done (true) and posts pending (false) gives false, and once posts finish the map empties and
     * the refresh ends.
     */
    private boolean checkAPIStatus() {
        for (Map.Entry<Integer, Boolean> entry : APIHashMap.entrySet()) {
            if (!entry.getValue()) return false;
        }

        APIHashMap.remove(API_GET_MEMBER_INFO);
        APIHashMap.remove(API_GET_POSTS);
        return true;
    }

    /**
     * Walks the view tree depth first from view and attaches a touch listener to every view except
     * the status field and its edit button. It is static and reaches the status field only through
     * the static statusET.
     */
    public static void setUpOnTouchKeyboardListener(final Context context, final View view) {

        //The status field and its edit button keep the keyboard open
        switch (view.getId()) {
            case R.id.profile_details_status:
            case R.id.profile_details_status_edit:
                break;
            default:
                // The listener hides the keyboard and locks the status field, then returns false
                // so the touch still reaches the view's own handling; a button still gets its
                // click.
                view.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        OneConferenceHelper.hideSoftKeyboard(context, view);
                        // statusET is read when the touch happens, not when the listener is set,
                        // so it locks whichever profile's field is current then.
                        statusET.setEnabled(false);

                        return false;
                    }
                });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Children are visited in index order, and each child repeats the same check and
            // recursion, so nested layouts at any depth are covered.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpOnTouchKeyboardListener(context, innerView);
            }
        }
    }

}
