/*
 * Shows the event's post feed, optionally filtered by a tag, in a pull-to-refresh list backed by
 * postList, which it shares with ActivityFeedPostAdapter. getPostList reloads the first page ×
 * limit posts, and putPostListResponse puts special posts first and sets up the expo banner. When
 * the adapter reaches the last row, getPostListMore appends one more page after that row's post
 * id, guarded by shouldLoadMore and page. Likes and deletes go through the API and then reload the
 * list; edits and new posts open ActivityFeedNewPostFragment. The fragment also shows a one-time
 * registration prompt and, when it becomes visible again, may reopen the survey.
 */
package com.belrovik.oneconference.content.activityfeed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.MainActivity;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.member.MemberDetailsFragment;
import com.belrovik.oneconference.content.miniExpo.MiniExpoFragment;
import com.belrovik.oneconference.content.registration.RegistrationFormFragment;
import com.belrovik.oneconference.content.survey.SurveyFragment;
import com.belrovik.oneconference.content.survey.SurveyQuestionFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.ExpoInfo;
import com.belrovik.oneconference.object.Post;
import com.belrovik.oneconference.object.RegistrationMasterQuestion;
import com.belrovik.oneconference.object.RegistrationStatus;
import com.belrovik.oneconference.object.apiresponse.GetPostsListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityFeedFragment extends _AbstractOneConferenceParentFragment {

    PullToRefreshListView listView;
    ActivityFeedPostAdapter adapter;
    List<Post> postList;
    TextView emptyListTV;
    ImageView addNewPost;
    ImageView miniExpoBanner;
    /**
     * Number of pages loaded so far; a full reload requests page × post_page_limit posts, so it
     * refetches everything already shown.
     */
    int page =  1;
    /**
     * Lets only one load-more request run at a time: cleared before the request, set again on a
     * non-empty page, on an error or on a full reload, and left false after an empty page.
     */
    boolean shouldLoadMore = true;
    /**
     * Tag filter; set to "" when no tag argument was given, so an empty value means no filter.
     */
    String mTag;

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ACTIVITY_FEED;
    }

    @Override
    protected boolean isDetailPage() {
        // A tag-filtered feed counts as a detail page, and so does a single-post view, but only
        // while the static ActivityFeedPostFragment.post_id is also set.
        if( (mTag != null && mTag.length()>0) || (getArguments().getString("post_id")!=null && ActivityFeedPostFragment.post_id!=null)){
            return true;
        }
        return false;
    }

    /**
     * Shared static flag; when it is true and a survey agenda or setToAll is set, onHiddenChanged
     * reopens the survey the next time this feed is shown.
     */
    public static boolean backToQuestion = false;

    public static Fragment newInstance(String tag, String post_id) {
        // Null arguments are left out of the bundle, so later getString calls return null or their
        // default.
        ActivityFeedFragment f = new ActivityFeedFragment();
        Bundle b = new Bundle();
        if (tag != null) {
            b.putString("tag", tag);
        }
        if (post_id != null) {
            b.putString("post_id", post_id);
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.feed_fragment, null);

        // A new feed has no survey opened over it to return to; a time filter used elsewhere
        // must not make it open the survey later.
        backToQuestion = false;

        GALogger.logScreenName(getActivity(), "Feed");

        mTag = getArguments().getString("tag", "");
        TextView titleTV = (TextView) root.findViewById(R.id.activityfeed_title);
        addNewPost = (ImageView) root.findViewById(R.id.activityfeed_addnewpost);
        listView = (PullToRefreshListView) root.findViewById(R.id.activityfeed_listview);
        emptyListTV = (TextView) root.findViewById(R.id.activityfeed_listview_empty);
        miniExpoBanner = (ImageView) root.findViewById(R.id.activityfeed_mini_expo_banner);

        if (mTag != null && mTag.length() > 0) {
            titleTV.setText(mTag);
        } else {
            // Without a tag, the menu label is used if it is not empty; otherwise the title keeps
            // its text from the layout.
            if(getMenuLabel().activity_feed != null && !getMenuLabel().activity_feed.isEmpty()) {
                titleTV.setText(getMenuLabel().activity_feed);
            }
        }

        TextView eventNameTV = (TextView) root.findViewById(R.id.activityfeed_title_eventName);
        eventNameTV.setText(SPManager.loadEventName(getActivity()));

        addNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTag != null && mTag.length() > 0) {
                    Fragment mActivityFeedNewPostFragment = ActivityFeedNewPostFragment.newInstance(mTag);
                    FragmentHelper.startChildFragment(getActivity(), mActivityFeedNewPostFragment);
                } else {
                    Fragment mActivityFeedNewPostFragment = ActivityFeedNewPostFragment.newInstance(null);
                    FragmentHelper.startChildFragment(getActivity(), mActivityFeedNewPostFragment);
                }
            }
        });

        if (getArguments().getString("post_id") != null) {
            // A feed opened for a single post hides the add button.
            addNewPost.setVisibility(View.INVISIBLE);
        }else {
            addNewPost.setVisibility(View.VISIBLE);
        }

        // initListView has to run before getPostList because the response callbacks fill postList
        // and notify the adapter.
        initListView();
        getPostList();

        checkRegistrationStatus();

        return root;
    }

    private void checkRegistrationStatus() {
        // Runs on every view creation; is_shown_before is saved before the dialog appears, so the
        // prompt shows at most once even if it is dismissed.
        RegistrationStatus status = SPManager.loadRegistrationStatus(getActivity());

        // Allow user to register, user is not registered, registration deadline not pass, the alert message is not shown before, alert message is exists
        if (status.is_form && !status.is_register && !status.is_deadline && !status.is_shown_before && status.register_message != null && !status.register_message.isEmpty()) {

            // Set the shown flag and save the status
            status.is_shown_before = true;
            SPManager.saveRegistrationStatus(getActivity(), status);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());

            // Show dialog with alert message and yes/no buttons.
            // If user click yes, prompt the user to parent page of registration form
            // If user click no, dismiss the dialog
            builder.setMessage(status.register_message)
                    .setNegativeButton(getActivity().getString(R.string.alert_btn_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Fragment mRegistrationFormFragment = RegistrationFormFragment.newInstance(1, new ArrayList<>(), new RegistrationMasterQuestion(), false);
                                    FragmentHelper.startChildFragment(ActivityFeedFragment.this.getActivity(), mRegistrationFormFragment);
                                }
                            })
                    .setPositiveButton(getActivity().getString(R.string.alert_btn_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the feed is reloaded with the current page
        // count, and the add button is shown again.
        if(!hidden) {
            addNewPost.setVisibility(View.VISIBLE);
            getPostList();

            if(backToQuestion && (SurveyQuestionFragment.agenda_id != null || SurveyQuestionFragment.setToAll )) {
                // Both flags are reset before the survey starts, so the reopening happens only
                // once per request.
                backToQuestion = false;
                SurveyQuestionFragment.setToAll = false;
                Fragment mSurveyFragment = SurveyFragment.newInstance(true);
                FragmentHelper.startChildFragment(getActivity(), mSurveyFragment);
            }
        }
    }

    private void initListView() {

        // The same list instance goes to the adapter, so later clear and addAll calls only need
        // notifyDataSetChanged.
        postList = new ArrayList<>();
        adapter = new ActivityFeedPostAdapter(getActivity(), getActivity(), postList, new ActivityFeedPostAdapter.PostAdapterListener() {
            @Override
            public void onLikePressed(int position, Post post) {
                likePost(post);
            }

            @Override
            public void onMemberPressed(Post post) {
                Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(false, post.member_info.id);
                FragmentHelper.startChildFragment(getActivity(), mMemberDetailsFragment);
            }

            @Override
            public void onCommentPressed(int position, Post post) {
                Fragment mActivityFeedCommentsFragment = ActivityFeedCommentsFragment.newInstance(post.id);
                FragmentHelper.startChildFragment(getActivity(), mActivityFeedCommentsFragment);
            }

            @Override
            public void onDownArrowPressed(Post post) {
                downArrowDialog(post);
            }

            @Override
            public void onLoadedLast(String post_id) {
                // Example: with page 1 and shouldLoadMore true, reaching the last row sets page to
                // 2 and asks for one page after that row's post_id; more scrolling does nothing
                // until the response re-enables loading.
                if (shouldLoadMore) {
                    shouldLoadMore = false;
                    page++;
                    getPostListMore(post_id);
                }
            }

        });
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-to-refresh resets to one page, so only the first post_page_limit posts
                // are fetched and later pages load again on scroll.
                page = 1;
                getPostList();
            }
        });

        // The list stays hidden until the first response or error decides between the list and the
        // empty text.
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * call eventservices: getPostsList
     */
    private void getPostList() {
        Log("mTag: " + mTag);
        // When opened for one post and ActivityFeedPostFragment.post_id is set, no list is
        // requested; MainActivity navigates to that post instead.
        if(getArguments().getString("post_id")!=null && ActivityFeedPostFragment.post_id!=null){
            MainActivity ma = (MainActivity) getActivity();
            ma.goToPost(getArguments().getString("post_id"));
        }else {
            String tag = null;
            if (mTag != null && mTag.length() > 0) {
                tag = mTag;
            }

            // The tag is null when unfiltered; the count is page × post_page_limit, so for example
            // page 3 asks for three pages' worth of posts from the start.
            OneConferenceAPIService.getPostsList(this, new APIService.VolleyCallback() {
                @Override
                public void onResponse(OneConferenceResponse response, String resultJson) {
                    GetPostsListResponse mGetPostsListResponse = ((GetPostsListResponse) response);
                    // Replaces the list rather than appending; special posts are added in front by
                    // putPostListResponse with true.
                    postList.clear();
                    postList.addAll(mGetPostsListResponse.posts_list);
                    putPostListResponse(mGetPostsListResponse, true);
                    shouldLoadMore = true;
                }

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onError(String systemMessage, String message, int code) {
                    // On failure the current list is kept; only the refresh spinner stops and the
                    // empty text and list visibility are recalculated.
                    alert(message);
                    listView.onRefreshComplete();
                    emptyListTV.setVisibility(postList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                    listView.setVisibility(postList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
                }

                @Override
                public void onSessionTimeOut(String systemMessage, String message, int code) {
                    listView.onRefreshComplete();
                    // The spinner is stopped before the login-expired handling so the list is not
                    // left refreshing.
                    showLoginExpired();
                }
            }, getSessionKey(), getMyMemberInfo().id, getEventID(), null, tag, null, page * Constants.post_page_limit);
        }
    }

    /**
     * Asks for exactly one page of posts after post_id, with the same tag rule as getPostList.
     */
    private void getPostListMore(String post_id) {
        String tag = null;
        if(mTag!=null && mTag.length()>0){
            tag = mTag;
        }

        OneConferenceAPIService.getPostsList(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetPostsListResponse mGetPostsListResponse = ((GetPostsListResponse) response);
                // Only a non-empty page is appended and re-enables loading; false is passed so
                // special posts are not added again in the middle of the list.
                if (mGetPostsListResponse.posts_list.size() > 0) {
                    shouldLoadMore = true;
                    postList.addAll(mGetPostsListResponse.posts_list);
                    putPostListResponse(mGetPostsListResponse, false);
                } else {
                    shouldLoadMore = false;
                    // An empty page undoes the increment made in onLoadedLast and keeps loading
                    // off until a full reload sets shouldLoadMore again.
                    page --;
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
                // An error re-enables loading so the next time the last row is reached it tries
                // again.
                shouldLoadMore = true;
                listView.onRefreshComplete();
                emptyListTV.setVisibility(postList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                listView.setVisibility(postList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                listView.onRefreshComplete();
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), null, tag, post_id, Constants.post_page_limit);
    }

    private void putPostListResponse(GetPostsListResponse mGetPostsListResponse, boolean shouldAddSpecialPost) {
        // Special posts are flagged isSpecialPost and inserted at index 0 in their returned order;
        // for example, specials [A, B] and posts [p1, p2] give [A, B, p1, p2].
        if (shouldAddSpecialPost) {
            List<Post> specialPostList = new ArrayList<>();
            if (mGetPostsListResponse.special_post != null) {
                specialPostList.addAll(mGetPostsListResponse.special_post);
                for (int i = 0; i < specialPostList.size(); i++) {
                    specialPostList.get(i).isSpecialPost = true;
                }
                postList.addAll(0, specialPostList);
            }
        }
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        // The empty text and the list are always opposite: with zero posts only the empty text
        // shows.
        emptyListTV.setVisibility(postList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        listView.setVisibility(postList.size() == 0 ? View.INVISIBLE : View.VISIBLE);

        final ExpoInfo mExpoInfo = mGetPostsListResponse.expo_info;

        // With no expo_info in the response the banner keeps whatever state the previous response
        // left it in; an empty image hides it.
        if (mExpoInfo != null) {
            if(mExpoInfo.image == null || mExpoInfo.image.isEmpty()){
                miniExpoBanner.setVisibility(View.GONE);

            }else {
                miniExpoBanner.setVisibility(View.VISIBLE);
                Log.e("image", mExpoInfo.image);
                UrlImageViewHelper.setUrlDrawable(miniExpoBanner, mExpoInfo.image);

                // The listener captures this response's expo info, so a later response with a new
                // image replaces both the picture and the target.
                miniExpoBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment mMiniExpoFragment = MiniExpoFragment.newInstance(mExpoInfo.name, mExpoInfo.id);
                        FragmentHelper.startChildFragment(getActivity(), mMiniExpoFragment);
                    }
                });
            }
        }
    }

    /**
     * call eventservice: addPostsLike
     */
    private void likePost(Post post) {
        // Sends the opposite of post.is_like, so the same call likes or unlikes; on success the
        // whole list is reloaded to show the new state.
        OneConferenceAPIService.addPostsLike(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                getPostList();
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), post.id, !post.is_like);
    }

    private void downArrowDialog(final Post post) {

        // The option labels come from a string array resource; index 0 edits and index 1 deletes,
        // and any other index does nothing.
        List<String> opitions = Arrays.asList(getResources().getStringArray(R.array.activityfeed_list_opition));
        CharSequence[] list = opitions.toArray(new String[opitions.size()]);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setItems(list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) { // Edit
                    // The edit screen receives the current tag, or null when unfiltered, together
                    // with the post to edit.
                    if (mTag != null && mTag.length() > 0) {
                        Fragment mActivityFeedUpdatePostFragment = ActivityFeedNewPostFragment.newInstance(mTag, post);
                        FragmentHelper.startChildFragment(getActivity(), mActivityFeedUpdatePostFragment);
                    } else {
                        Fragment mActivityFeedUpdatePostFragment = ActivityFeedNewPostFragment.newInstance(null, post);
                        FragmentHelper.startChildFragment(getActivity(), mActivityFeedUpdatePostFragment);
                    }
                } else if (item == 1) {
                    deletePosts(post);
                }
            }

        });
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }

    private void deletePosts(Post post) {
        // The loading dialog is opened in onRequestStart; a successful delete reloads the feed so
        // the removed post disappears.
        OneConferenceAPIService.DeletePosts(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                closeLoadingDialog();
                getPostList();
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
                 // The loading dialog opened here is closed in onResponse, onError and onSessionTimeOut.
                 showLoadingDialog();
            }
        }, getSessionKey(), getMyMemberInfo().id, post.id);
    }
}
