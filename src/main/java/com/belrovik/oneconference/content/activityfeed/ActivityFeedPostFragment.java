/*
 * Shows activity-feed posts in a pull-to-refresh list, and builds the post detail page when a
 * "post_id" argument is given. onCreateView builds the views, then initListView creates the
 * backing list and adapter, then getPostList fills them. In the shown code only the detail path
 * fetches: it asks the API for that one post and shows it as the only row. Row actions from the
 * adapter listener lead to liking, editing, deleting, member details or comments. Like and delete
 * run getPostList again on success. The optional "tag" argument, kept in mTag, sets the title and
 * is passed on to new or edited posts.
 */
package com.belrovik.oneconference.content.activityfeed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.member.MemberDetailsFragment;
import com.belrovik.oneconference.content.registration.RegistrationFormFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.Post;
import com.belrovik.oneconference.object.RegistrationMasterQuestion;
import com.belrovik.oneconference.object.RegistrationStatus;
import com.belrovik.oneconference.object.apiresponse.GetPostDetailsResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityFeedPostFragment extends _AbstractOneConferenceParentFragment {

	/**
	 * Set back to 1 on each pull-to-refresh.
	 */
	int page = 1;
	List<Post> postList;
	ActivityFeedPostAdapter adapter;
	PullToRefreshListView listView;
	/**
	 * Static, so it is shared by every instance; onCreateView sets it to null each time a view is
	 * built.
	 */
	public static String post_id = null;
	/**
	 * Holds "" rather than null once onCreateView has run, because the argument is read with an
	 * empty default.
	 */
	String mTag;
	TextView emptyListTV;
	boolean shouldLoadMore = true;
	ImageView miniExpoBanner;
	ImageView addNewPost;

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_ACTIVITY_FEED;
	}

	@Override
	protected boolean isDetailPage() {
		// && binds tighter than ||, so this is true for a non-empty tag or for any post_id
		// argument. Before onCreateView mTag is null, so only post_id counts.
		return (mTag != null && mTag.length() > 0 || getArguments().getString("post_id") != null);
	}

	/**
	 * Each argument is stored only when non-null, so a missing post_id reads back as null and a
	 * missing tag reads back as "".
	 */
	public static Fragment newInstance(String tag,String post_id) {
		ActivityFeedPostFragment f = new ActivityFeedPostFragment();
		Bundle args = new Bundle();
		if (tag != null)
			args.putString("tag", tag);
		if (post_id != null)
			args.putString("post_id", post_id);

		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.feed_fragment, null);

		GALogger.logScreenName(getActivity(), "Feed");

		mTag = getArguments().getString("tag", "");

		TextView titleTV = (TextView) rootView
				.findViewById(R.id.activityfeed_title);
		addNewPost = (ImageView) rootView
				.findViewById(R.id.activityfeed_addnewpost);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.activityfeed_listview);

		emptyListTV = (TextView) rootView
				.findViewById(R.id.activityfeed_listview_empty);

		miniExpoBanner = (ImageView) rootView
				.findViewById(R.id.activityfeed_mini_expo_banner);
		// A non-empty tag wins as the title; otherwise the configured menu label is used if
		// present, else the layout's own text stays.
		if (mTag != null && mTag.length() > 0) {
			titleTV.setText(mTag);
		} else if (getMenuLabel().activity_feed != null
				&& !getMenuLabel().activity_feed.isEmpty()) {
			titleTV.setText(getMenuLabel().activity_feed);
		}

		TextView eventNameTV = (TextView) rootView
				.findViewById(R.id.activityfeed_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));

		addNewPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The new-post screen gets the current tag when there is one, and null otherwise.
				if (mTag != null && mTag.length() > 0) {
					Fragment f = ActivityFeedNewPostFragment.newInstance(mTag);
					FragmentHelper.startChildFragment(getActivity(), f);
				} else {
					Fragment f = ActivityFeedNewPostFragment.newInstance(null);
					FragmentHelper.startChildFragment(getActivity(), f);
				}
			}
		});

		// Hide the add-new-post button on the post detail page
		if (getArguments().getString("post_id") != null) {
			addNewPost.setVisibility(View.INVISIBLE);
		} else {
			addNewPost.setVisibility(View.VISIBLE);
		}

		// Clear the pending post id
		post_id = null;

		// initListView must run before getPostList, because the API callbacks write into postList,
		// adapter and listView.
		initListView();
		getPostList();

		checkRegistrationStatus();
		return rootView;
	}

	private void checkRegistrationStatus() {

		RegistrationStatus registrationStatus = SPManager
				.loadRegistrationStatus(getActivity());
		// The prompt needs all of these: a registration form exists, the user is not registered,
		// the deadline has not passed, the prompt was not shown before, and there is a message to
		// show.
		if (registrationStatus.is_form && !registrationStatus.is_register
				&& !registrationStatus.is_deadline
				&& !registrationStatus.is_shown_before
				&& registrationStatus.register_message != null
				&& !registrationStatus.register_message.isEmpty()) {

			// The flag is saved before the dialog appears, so the prompt shows at most once, even
			// if the user leaves without answering.
			registrationStatus.is_shown_before = true;
			SPManager.saveRegistrationStatus(getActivity(), registrationStatus);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// The button in the negative slot carries the "yes" label and opens the registration
			// form at step 1 with an empty answer list. The positive-slot "no" button only closes
			// the dialog.
			builder.setMessage(registrationStatus.register_message)
					.setNegativeButton(getActivity().getString(R.string.alert_btn_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Fragment f = RegistrationFormFragment.newInstance(1, new ArrayList<>(),
											new RegistrationMasterQuestion(), false);
									FragmentHelper.startChildFragment(
											getActivity(), f);
								}
							})
					.setPositiveButton(getActivity().getString(R.string.alert_btn_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible again, the data is fetched again.
		if (!hidden) {
			getPostList();
		}

	}

	private void initListView() {
		postList = new ArrayList<Post>();
		// The adapter is given this same postList, so clearing or adding to it and then calling
		// notifyDataSetChanged updates the rows without a new adapter.
		adapter = new ActivityFeedPostAdapter(getActivity(), getActivity(),
				postList, new ActivityFeedPostAdapter.PostAdapterListener() {

					@Override
					public void onLikePressed(int position, Post post) {
						likePost(post);
					}

					@Override
					public void onMemberPressed(Post post) {
						Fragment f = MemberDetailsFragment.newInstance(false,
								post.member_info.id);
						FragmentHelper.startChildFragment(getActivity(), f);
					}

					@Override
					public void onCommentPressed(int position, Post post) {
						// change fragment
						Fragment f = ActivityFeedCommentsFragment.newInstance(post.id);
						FragmentHelper.startChildFragment(getActivity(), f);
					}

					@Override
					public void onDownArrowPressed(Post post) {
						downArrowDialog(post);
					}

					@Override
					public void onLoadedLast(String postID) {

						if (shouldLoadMore) {
						}
					}
				});
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				page = 1;
				getPostList();
			}
		});
		// The list stays hidden until the first response sets the visibility from the list's size.
		listView.setVisibility(View.INVISIBLE);

	}

	/**
	 * Only fetches when a "post_id" argument is present; otherwise it just logs the tag.
	 */
	private void getPostList() {

		Log("mTag: " + mTag);

		// Load the single post for the post detail page
		if (getArguments().getString("post_id") != null) {
			OneConferenceAPIService.getPostsDetail(

			this, new APIService.VolleyCallback() {
						@Override
						public void onRequestStart() {

						}

						@Override
						public void onResponse(OneConferenceResponse response,
								String resultJson) {

							GetPostDetailsResponse res = (GetPostDetailsResponse) response;
							// A null posts_detail means the post cannot be shown: notValidAlert
							// leaves the page when the user taps OK.
							if (res.posts_detail != null) {
								// Clearing before adding keeps exactly one row, so each reload
								// replaces the post instead of appending a copy.
								postList.clear();
								postList.add(res.posts_detail);
								adapter.notifyDataSetChanged();

								listView.onRefreshComplete();
								// The empty text and the list always have opposite visibility;
								// with the single post loaded, the list shows and the empty text
								// hides.
								emptyListTV
										.setVisibility(postList.size() > 0 ? View.INVISIBLE
												: View.VISIBLE);
								listView.setVisibility(postList.size() == 0 ? View.INVISIBLE
										: View.VISIBLE);

							} else {
								notValidAlert();

							}
						}

						@Override
						public void onError(String systemMessage,
								String message, int code) {
							// The error alert is shown first, then visibility follows whatever the
							// list already holds. For example, after an earlier successful load,
							// the old post stays visible behind the dialog.
							notValidAlert();
							listView.onRefreshComplete();
							emptyListTV
									.setVisibility(postList.size() > 0 ? View.INVISIBLE
											: View.VISIBLE);
							listView.setVisibility(postList.size() == 0 ? View.INVISIBLE
									: View.VISIBLE);

						}

						@Override
						public void onSessionTimeOut(String systemMessage,
								String message, int code) {
							// Ends the refresh indicator so a pull gesture does not stay stuck
							// before the login-expired message.
							listView.onRefreshComplete();
							showLoginExpired();
						}
					}, getSessionKey(), getMyMemberInfo().id, getEventID(),
					getArguments().getString("post_id")

			);
		}

	}

	/**
	 * Tapping OK dismisses the dialog and calls the activity's onBackPressed, which takes the user
	 * off the page.
	 */
	private void notValidAlert() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				getActivity());
		builder.setMessage(getActivity().getString(R.string.acitvityfeed_post_removed))
				.setPositiveButton(getActivity().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								getActivity().onBackPressed();

							}
						}).create().show();
	}

	private void likePost(Post post) {

		// On success the whole list is fetched again, rather than the post being changed in place.
		OneConferenceAPIService.addPostsLike(this, new APIService.VolleyCallback() {
			@Override
			public void onRequestStart() {

			}

			@Override
			public void onResponse(OneConferenceResponse response,
					String resultJson) {

				getPostList();
			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				alert(message);

			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message,
					int code) {
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), post.id,
				post.is_like ? false : true);
	}

	private void downArrowDialog(final Post post) {

		// The handler acts by index into this resource array. Index 0 opens
		// ActivityFeedNewPostFragment with the post, index 1 deletes it, and any further entries
		// do nothing, so the array order must match.
		List<String> opitions = Arrays.asList(getResources().getStringArray(
				R.array.activityfeed_list_opition));
		CharSequence[] list = opitions.toArray(new String[opitions.size()]);
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setItems(list, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					if (mTag != null && mTag.length() > 0) {
						Fragment f = ActivityFeedNewPostFragment.newInstance(
								mTag, post);
						FragmentHelper.startChildFragment(getActivity(), f);
					} else {
						Fragment f = ActivityFeedNewPostFragment.newInstance(
								null, post);
						FragmentHelper.startChildFragment(getActivity(), f);
					}
				} else if (item == 1) {
					deletePosts(post);
				}
			}

		});
		AlertDialog alertDialogObject = b.create();

		// Show the Alert Dialog box
		alertDialogObject.show();
	}

	private void deletePosts(Post post) {
		// The loading dialog opens in onRequestStart and closes in onResponse or onError. A
		// successful delete then reloads the list.
		OneConferenceAPIService.DeletePosts(this, new APIService.VolleyCallback() {

			@Override
			public void onSessionTimeOut(String systemMessage, String message,
					int code) {
				showLoginExpired();

			}

			@Override
			public void onResponse(OneConferenceResponse response,
					String resultJson) {

				closeLoadingDialog();
				getPostList();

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

		}, getSessionKey(), getMyMemberInfo().id, post.id);
	}
}
