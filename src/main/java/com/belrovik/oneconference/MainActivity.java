/*
 * Runs the main conference screen: a ResideMenu side drawer whose entries swap section fragments
 * through FragmentHelper, plus deep-link routing, a session-expiry check and several server calls.
 * onCreate reads the member and event from the launching intent, builds the drawer, and asks the
 * server for menu labels, which set the drawer's text, which entries it shows and the landing
 * section. Most drawer taps first refetch member info and switch fragments only inside that
 * request's response, by way of redirectToFragment. onPause stores an expiry time and onResume
 * compares against it, and onResume also refreshes the unread-notification badge and checks for
 * app updates. Nearly every request reads mMyMemberInfo, so it must be set before any of them run.
 */
package com.belrovik.oneconference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedLikePeopleFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedPostFragment;
import com.belrovik.oneconference.content.agenda.AgendaFragment;
import com.belrovik.oneconference.content.leaderboard.LeaderboardFragment;
import com.belrovik.oneconference.content.media.MediaFragment;
import com.belrovik.oneconference.content.member.MemberDetailsFragment;
import com.belrovik.oneconference.content.member.NotificationFragment;
import com.belrovik.oneconference.content.member.SettingsFragment;
import com.belrovik.oneconference.content.organizer.OrganizerFragment;
import com.belrovik.oneconference.content.participant.ParticipantFragment;
import com.belrovik.oneconference.content.preMeeting.PreMeetingFragment;
import com.belrovik.oneconference.content.registration.RegistrationFormFragment;
import com.belrovik.oneconference.content.registration.RegistrationFragment;
import com.belrovik.oneconference.content.registration._AbstractRegistrationChildFragment;
import com.belrovik.oneconference.content.survey.SurveyFragment;
import com.belrovik.oneconference.content.survey.SurveyQuestionFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.DP;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.Version;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.MenuLabel;
import com.belrovik.oneconference.object.Notification;
import com.belrovik.oneconference.object.RegistrationMasterQuestion;
import com.belrovik.oneconference.object.RegistrationStatus;
import com.belrovik.oneconference.object.apiresponse.GetAppVersionResponse;
import com.belrovik.oneconference.object.apiresponse.GetMemberInfoResponse;
import com.belrovik.oneconference.object.apiresponse.GetMenuLabelResponse;
import com.belrovik.oneconference.object.apiresponse.GetNotificationListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;
import com.special.ResideMenu.ResideMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class MainActivity extends _AbstractActivity implements View.OnClickListener {

	/**
	 * Static holder exposed through getContext and setContext; nothing in this class calls
	 * setContext, so its value depends entirely on outside callers.
	 */
	private static FragmentActivity mContext;

	public String TAG = "MainActivity";

	/**
	 * Post id from the posts_id extra; when it is set and eventID is missing, onCreate takes the
	 * event from posts_eventID instead of returning to event selection.
	 */
	public String postID;
	/**
	 * Event id sent with almost every API request via getEventID; it comes from the eventID extra
	 * or, for post links, from posts_eventID.
	 */
	public String mEventID;

	/**
	 * Member passed in as the MemberInfo extra; its sessionkey and id authenticate the requests,
	 * which is why onCreate sends the user to login when it is null.
	 */
	MemberInfo mMyMemberInfo;

	private ResideMenu resideMenu;

	LinearLayout profileLayout;
	LinearLayout agendaButton;
	LinearLayout surveyButton;
	LinearLayout activityFeedButton;
	LinearLayout numNotificationLayout;
	LinearLayout organizerButton;
	LinearLayout participantButton;
	LinearLayout mediaLibraryButton;
	LinearLayout leaderboardButton;
	LinearLayout switchEventButton;
	LinearLayout preMeetingButton;
	ImageView profilePicIV;
	TextView nameTV;
	ImageView settingIV;
	TextView numNotificationTV;
	TextView eventNameTV;
	TextView versionTV;

	/**
	 * Allowed idle time in hours; onCreate sets it to 1, checkAppVersion replaces it with the
	 * server's value, and onPause turns it into minutes.
	 */
	int sessionExpiryHour;

	/**
	 * Starts as a default MenuLabel and is swapped for the server's copy only when a getMenuLabel
	 * response carries one.
	 */
	MenuLabel mMenuLabel = new MenuLabel();

	public static FragmentActivity getContext() {
		return mContext;
	}

	public static void setContext(FragmentActivity context) {
		mContext = context;
	}

	/**
	 * Routes deep links that reach the running activity by the URI host: member, other_like,
	 * hashtag, askQuestion and register. Each match opens its fragment with startChildFragment; a
	 * host that matches none of these does nothing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.getData() != null) {
			String host = intent.getData().getHost();
			if (host != null) {

				Log.d("marlow", "getDataString: " + intent.getDataString());

				// A host whose required query parameter is missing also fails every later host
				// test, so such a link is silently ignored.
				if (host.equals("member") && intent.getData().getQueryParameter("m_id") != null) {
					Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(false, intent.getData().getQueryParameter("m_id"));
					FragmentHelper.startChildFragment(this, mMemberDetailsFragment);
				} else if (host.equals("other_like") && intent.getData().getQueryParameter("post_id") != null) {
					Fragment mActivityFeedLikePeopleFragment = ActivityFeedLikePeopleFragment.newInstance(intent.getData().getQueryParameter("post_id"));
					FragmentHelper.startChildFragment(this, mActivityFeedLikePeopleFragment);
				} else if (host.equals("hashtag")) {
					Log.d("marlow", "MainActivity " + intent.getData().getQueryParameterNames().toString());
					Log.d("marlow", "MainActivity " + intent.getDataString());
					Log.d("marlow", "MainActivity " + intent.getData().getQueryParameter("tag"));

					Fragment mActivityFeedFragment = ActivityFeedFragment.newInstance(intent.getData().getQueryParameter("tag"), null);
					FragmentHelper.startChildFragment(this, mActivityFeedFragment);
				} else if (host.equals("askQuestion")) {
					// Clears the static agenda_id shared with SurveyQuestionFragment before
					// opening the survey, so an id left there by an earlier screen is not carried
					// into this one.
					SurveyQuestionFragment.agenda_id = null;
					Fragment mSurveyFragment = SurveyFragment.newInstance(true);
					FragmentHelper.startChildFragment(this, mSurveyFragment);
				} else if (host.equals("register")) {

					// Uses the registration status stored by SPManager: null status or is_form
					// false does nothing; a registered member sees the summary; an unregistered
					// member past the deadline gets a dialog with closed_message; otherwise a
					// fresh form opens with an empty answer list.
					RegistrationStatus status = SPManager.loadRegistrationStatus(this);

					if (status != null) {

						if (status.is_form) {

							if (status.is_register) {
								Fragment mRegistrationFragment = RegistrationFragment.newInstance(_AbstractRegistrationChildFragment.SUB_SECTION_SUMMARY, false);
								FragmentHelper.startChildFragment(this, mRegistrationFragment);
							} else {
								if (status.is_deadline) {

									AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setMessage(status.closed_message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).create().show();

								} else {
									Fragment mRegistrationFormFragment = RegistrationFormFragment.newInstance(1, new ArrayList<>(), new RegistrationMasterQuestion(), false);
									FragmentHelper.startChildFragment(this, mRegistrationFormFragment);
								}
							}
						}

					}

				}

			}
		}
	}

	/**
	 * Dereferences mMyMemberInfo without a check, so it may only be called once onCreate has found
	 * member info in the intent.
	 */
	public String getSessionKey() {
		return mMyMemberInfo.sessionkey;
	}

	public MemberInfo getMyMemberInfo() {
		return mMyMemberInfo;
	}

	public String getEventID() {
		return mEventID;
	}

	public MenuLabel getMenuLabel() {
		return mMenuLabel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// One hour is the fallback until checkAppVersion brings the server's value; onPause uses
		// whichever is current.
		sessionExpiryHour = 1;

		mMyMemberInfo = (MemberInfo) getIntent().getSerializableExtra("MemberInfo");
		mEventID = getIntent().getStringExtra("eventID");
		postID = getIntent().getStringExtra("posts_id");

		if (mMyMemberInfo == null) {// Relogin
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

			finish();
		} else {
			// With neither an event id nor a post id there is nothing to show, so the user goes
			// back to event selection and the return stops the drawer from being built.
			if (mEventID == null) {
				if (postID == null) {
					backToSwitchEvent();
					return;
				}
				mEventID = getIntent().getStringExtra("posts_eventID");
			}

			// The drawer is attached before any view lookups because every menu view below is
			// found inside its menu layout, not in activity_main.
			resideMenu = new ResideMenu(this);
			resideMenu.setBackgroundColor(getResources().getColor(R.color.red));
			resideMenu.attachToActivity(this);

			View menuLayout = resideMenu.getMenuLayout();
			eventNameTV = (TextView) menuLayout.findViewById(R.id.menu_event_name);
			numNotificationTV = (TextView) menuLayout.findViewById(R.id.menu_profile_notification);
			numNotificationLayout = (LinearLayout) menuLayout.findViewById(R.id.menu_profile_notification_layout);
			versionTV = (TextView) menuLayout.findViewById(R.id.menu_version);

			profileLayout = (LinearLayout) menuLayout.findViewById(R.id.menu_profile_layout);
			profilePicIV = (ImageView) menuLayout.findViewById(R.id.menu_profile_pic);
			nameTV = (TextView) menuLayout.findViewById(R.id.menu_profile_name);

			agendaButton = (LinearLayout) menuLayout.findViewById(R.id.menu_agenda);
			activityFeedButton = (LinearLayout) menuLayout.findViewById(R.id.menu_activity_feed);
			organizerButton = (LinearLayout) menuLayout.findViewById(R.id.menu_organizer);
			participantButton = (LinearLayout) menuLayout.findViewById(R.id.menu_participant);
			mediaLibraryButton = (LinearLayout) menuLayout.findViewById(R.id.menu_media_library);
			surveyButton = (LinearLayout) menuLayout.findViewById(R.id.menu_survey);
			leaderboardButton = (LinearLayout) menuLayout.findViewById(R.id.menu_leaderboard);
			switchEventButton = (LinearLayout) menuLayout.findViewById(R.id.menu_switchevent);
			preMeetingButton = (LinearLayout) menuLayout.findViewById(R.id.menu_preMeeting);
			settingIV = (ImageView) menuLayout.findViewById(R.id.menu_setting);

			// The event name comes from storage through SPManager, not from the intent, so it
			// shows whatever event was saved last.
			eventNameTV.setText(SPManager.loadEventName(this));
			versionTV.setText(String.format(getString(R.string.menu_version), Version.getAppVersion(this)));
			profileLayout.setOnClickListener(this);
			agendaButton.setOnClickListener(this);
			activityFeedButton.setOnClickListener(this);
			organizerButton.setOnClickListener(this);
			participantButton.setOnClickListener(this);
			mediaLibraryButton.setOnClickListener(this);
			surveyButton.setOnClickListener(this);
			leaderboardButton.setOnClickListener(this);
			switchEventButton.setOnClickListener(this);
			preMeetingButton.setOnClickListener(this);
			settingIV.setOnClickListener(this);

			resideMenu.setScaleValue(0.8f);
			resideMenu.setTranslationScale(0.4f);
			// Right-side swipes are disabled, so the drawer only opens from the left, the same
			// side openMenu uses.
			resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
			resideMenu.setMenuListener(new ResideMenu.OnMenuListener() {

				@Override
				public void openMenu() {
					hideKeyboard();

					// Member info is fetched only while the profile picture is still empty, so the
					// first open fills in the photo and name and later opens send no request; the
					// member's own id is passed twice, as requester and as target.
					if (profilePicIV.getDrawable() == null)
						OneConferenceAPIService.getMemberInfo(MainActivity.this, new APIService.VolleyCallback() {
							@Override
							public void onRequestStart() {

							}

							@Override
							public void onResponse(OneConferenceResponse response, String resultJson) {
								GetMemberInfoResponse mGetMemberInfoResponse = (GetMemberInfoResponse) response;

								UrlImageViewHelper.setUrlDrawable(profilePicIV, mGetMemberInfoResponse.member_info.profile_image);
								nameTV.setText(mGetMemberInfoResponse.member_info.name);
							}

							@Override
							public void onSessionTimeOut(String systemMessage, String message, int code) {
								showLoginExpired();
							}

							@Override
							public void onError(String systemMessage, String message, int code) {
								alert(message);
							}
						}, getSessionKey(), getMyMemberInfo().id, getEventID(), getMyMemberInfo().id);
				}

				@Override
				public void closeMenu() {

				}
			});

			numNotificationLayout.setOnClickListener(this);

			// The badge shows 0 until getNotificationList in onResume replaces it with the real
			// unread count.
			numNotificationTV.setText("0");

			// Picks the first screen. A post link opens the feed at that post and loads labels
			// with fromEventActivity false, so the landing redirect runs only if the drawer is
			// open and the post stays in view. openNotification opens notifications and skips the
			// label request, leaving the layout's default menu. Otherwise labels load with true
			// and the landing page opens.
			if (getIntent().getStringExtra("posts_id") != null) {
				updateMenuLabel(false);
				Fragment mActivityFeedFragment = ActivityFeedFragment.newInstance(null, getIntent().getStringExtra("posts_id"));
				FragmentHelper.changeSection(this, mActivityFeedFragment);
			} else if (getIntent().getBooleanExtra("openNotification", false)) {
				Fragment mNotificationFragment = NotificationFragment.newInstance();
				FragmentHelper.changeSection(this, mNotificationFragment);
			} else {
				updateMenuLabel(true);
			}

			// These three run on every start path that builds the drawer: cache the member list,
			// register the push token, and prompt about push if it is off.
			getMemberList();

			sendRegistrationToServer();
			checkNotification();
		}
	}

	/**
	 * Prefers the current Firebase token and falls back to the one stored by SPManager; with
	 * neither, or without a session key and member id, no request is sent.
	 */
	public void sendRegistrationToServer() {
		String token = FirebaseInstanceId.getInstance().getToken();

		if (token == null || token.isEmpty())
			token = SPManager.loadGCMToken(this);
		if (token == null || token.isEmpty())
			return;

		if (getMyMemberInfo() != null && getMyMemberInfo().sessionkey != null && getMyMemberInfo().id != null)
			apiSetToken(token);

	}

	/**
	 * Sends the token along with the member's push_status. Every callback only logs, so a failed
	 * registration is never shown to the user.
	 */
	public void apiSetToken(String token) {
		APIService.VolleyCallback callback = new APIService.VolleyCallback() {

			@Override
			public void onRequestStart() {

				Log.d(TAG, "onRequestStart: onRequestStart");
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				Log.d(TAG, "onSessionTimeOut: " + systemMessage);

			}

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {

				Log.d(TAG, "onResponse: " + response.result.sys_message);

			}

			@Override
			public void onError(String systemMessage, String message, int code) {

				Log.d(TAG, "onError: " + systemMessage);

			}
		};

		OneConferenceAPIService.setToken(this, callback, getMyMemberInfo().sessionkey, token, getMyMemberInfo().id, getMyMemberInfo().push_status);
	}

	/**
	 * Every touch goes to ResideMenu first and its return value becomes the activity's result; the
	 * superclass dispatch is not called from here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return resideMenu.dispatchTouchEvent(ev);
	}

	public void openMenu() {
		resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
	}

	public void setMenuDraggable(boolean isEnable) {
		resideMenu.setMenuDraggable(isEnable);
	}

	/**
	 * Zero leaves the current highlight untouched. Any other value clears all nine entries, then
	 * highlights the one matching Constants, so a non-zero value matching no case leaves nothing
	 * highlighted.
	 */
	public void updateMenuSection(int activeSection) {
		if (activeSection != 0) {
			agendaButton.setSelected(false);
			activityFeedButton.setSelected(false);
			preMeetingButton.setSelected(false);
			organizerButton.setSelected(false);
			participantButton.setSelected(false);
			mediaLibraryButton.setSelected(false);
			surveyButton.setSelected(false);
			leaderboardButton.setSelected(false);
			switchEventButton.setSelected(false);
		}
		switch (activeSection) {
		case Constants.SECTION_AGENDA:
			agendaButton.setSelected(true);
			break;
		case Constants.SECTION_ACTIVITY_FEED:
			activityFeedButton.setSelected(true);
			break;
		case Constants.SECTION_ORGANIZER:
			organizerButton.setSelected(true);
			break;
		case Constants.SECTION_PARTICIPANT:
			participantButton.setSelected(true);
			break;
		case Constants.SECTION_MEDIA_LIBRARY:
			mediaLibraryButton.setSelected(true);
			break;
		case Constants.SECTION_SURVEY:
			surveyButton.setSelected(true);
			break;
		case Constants.SECTION_LEADERBOARD:
			leaderboardButton.setSelected(true);
			break;
		case Constants.SECTION_SWITCH_EVENT:
			switchEventButton.setSelected(true);
			break;
		case Constants.SECTION_PRE_MEETING:
			preMeetingButton.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a single post with startChildFragment, the same way the deep links open their screens,
	 * not with the changeSection used for drawer sections.
	 */
	public void goToPost(String post_id) {
		Fragment mActivityFeedFragment = ActivityFeedPostFragment.newInstance(null, post_id);
		FragmentHelper.startChildFragment(MainActivity.this, mActivityFeedFragment);
	}

	/**
	 * Taps count only while the drawer is open. Every entry except switch event calls
	 * getMemberInfo with fromEventActivity false, so the section changes only after the server
	 * answers, and only if the drawer is still open at that moment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_setting:
			if (resideMenu.isOpened())
				getMemberInfo(getMyMemberInfo().id, this.settingIV, false);
			break;
		case R.id.menu_profile_layout:
			if (resideMenu.isOpened())
				getMemberInfo(getMyMemberInfo().id, this.profileLayout, false);
			break;
		case R.id.menu_profile_notification_layout:
			if (resideMenu.isOpened())
				getMemberInfo(getMyMemberInfo().id, this.numNotificationLayout, false);
			break;
		case R.id.menu_agenda:
			if (resideMenu.isOpened())
				getMemberInfo(getMyMemberInfo().id, this.agendaButton, false);
			break;
		case R.id.menu_activity_feed:
			if (resideMenu.isOpened())
				getMemberInfo(getMyMemberInfo().id, this.activityFeedButton, false);
			break;
		case R.id.menu_preMeeting:
			if (resideMenu.isOpened())
				getMemberInfo(getMyMemberInfo().id, this.preMeetingButton, false);
			break;
		case R.id.menu_organizer:
			if (resideMenu.isOpened())
				getMemberInfo(getMyMemberInfo().id, this.organizerButton, false);
			break;
		case R.id.menu_participant:
			if (resideMenu.isOpened())
				getMemberInfo(getMyMemberInfo().id, this.participantButton, false);
			break;
		case R.id.menu_media_library:
			if (resideMenu.isOpened())
				getMemberInfo(getMyMemberInfo().id, this.mediaLibraryButton, false);
			break;
		case R.id.menu_survey:
			if (resideMenu.isOpened())
				getMemberInfo(getMyMemberInfo().id, this.surveyButton, false);
			break;
		case R.id.menu_leaderboard:
			if (resideMenu.isOpened())
				getMemberInfo(getMyMemberInfo().id, this.leaderboardButton, false);
			break;
		case R.id.menu_switchevent:
			if (resideMenu.isOpened()) {
				backToSwitchEvent();
				resideMenu.closeMenu();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back works in order: close the drawer; else pop the first fragment whose child back stack
	 * has entries; else leave a registration summary opened from the form for the agenda; else
	 * default handling. When getFragments() returns null, the press does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (resideMenu.isOpened())
			resideMenu.closeMenu();
		else {

			if (getSupportFragmentManager().getFragments() != null) {
				for (Fragment frag : getSupportFragmentManager().getFragments()) {
					if (frag != null) {
						if (frag.getChildFragmentManager() != null && frag.getChildFragmentManager().getBackStackEntryCount() > 0)
							if (frag.getChildFragmentManager().popBackStackImmediate()) {
								return;
							}
					}
				}

				Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main);
				if (currentFragment instanceof RegistrationFragment) {

					// A RegistrationFragment marked fromRegistrationForm would otherwise return to
					// the finished form, so back goes to the agenda section instead.
					if (currentFragment.getArguments().getBoolean("fromRegistrationForm")) {
						Fragment mAgendaFragment = AgendaFragment.newInstance();
						FragmentHelper.changeSection(MainActivity.this, mAgendaFragment);
						return;
					}
				}

				super.onBackPressed();
			}

		}
	}

	/**
	 * Closes this screen and opens EventActivity with the same MemberInfo, so the user picks
	 * another event without logging in again.
	 */
	private void backToSwitchEvent() {
		finish();
		Intent intent = new Intent(this, EventActivity.class);
		intent.putExtra("MemberInfo", mMyMemberInfo);
		startActivity(intent);
	}

	/**
	 * The dialog's only button logs out, so once shown, the user can only return to the login
	 * screen.
	 */
	public void showLoginExpired() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.token_expired)).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				logout();
			}
		}).create().show();
	}

	/**
	 * The expiry time is cleared before the request so the next onResume does not show the expired
	 * dialog again. All three callbacks clear the stored member and open LoginActivity with
	 * needCheckUpdate false, so a failed server logout still logs out locally.
	 */
	public void logout() {
		SPManager.clearTokenExpiryTime(this);

		OneConferenceAPIService.logout(this, new APIService.VolleyCallback() {
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				closeLoadingDialog();
				SPManager.clearMyMemberInfo(MainActivity.this);
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("needCheckUpdate", false);
				startActivity(intent);
				finish();
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				closeLoadingDialog();
				SPManager.clearMyMemberInfo(MainActivity.this);
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("needCheckUpdate", false);
				startActivity(intent);
				finish();
			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				closeLoadingDialog();
				SPManager.clearMyMemberInfo(MainActivity.this);
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("needCheckUpdate", false);
				startActivity(intent);
				finish();
			}
		}, getSessionKey(), getMyMemberInfo().id);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Zero means no expiry is stored, as after logout. Example: paused at 10:00 with
		// sessionExpiryHour 1 stores 11:00; resuming at 11:05 shows the expired dialog, while
		// resuming at 10:30 does not.
		long expiryLong = SPManager.loadTokenExpiryTime(this);
		if (expiryLong != 0) {
			Calendar now = Calendar.getInstance();
			Calendar sessionExpiryTime = Calendar.getInstance();
			sessionExpiryTime.setTimeInMillis(expiryLong);

			Log.d("expiry", "onResume now: " + now.getTimeInMillis() + " expiry: " + sessionExpiryTime.getTimeInMillis());

			if (now.after(sessionExpiryTime)) {
				// Show expiry message and goto logout page
				showLoginExpired();
			}
		}

		// These requests are sent even when the session has just been found expired.
		getNotificationList();
		checkAppVersion();
	}

	/**
	 * Stores now plus sessionExpiryHour × 60 minutes, e.g. 2 hours gives now + 120 minutes. Each
	 * pause overwrites the value, so the idle window restarts whenever the screen leaves the
	 * foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Calendar expiryTime = Calendar.getInstance();
		expiryTime.add(Calendar.MINUTE, sessionExpiryHour * 60);

		SPManager.saveTokenExpiryTime(this, expiryTime.getTimeInMillis());

		Log.d("expiry", "onPause expiryTime: " + expiryTime.getTimeInMillis());
	}

	public void setNumNotification(int num) {
		numNotificationTV.setText("" + num);
	}

	/**
	 * The badge counts entries whose is_read is false: five notifications with two read show 3,
	 * and an empty list shows 0. A timeout shows the expired dialog and other errors show the
	 * server message.
	 */
	private void getNotificationList() {
		OneConferenceAPIService.getNotificationList(this, new APIService.VolleyCallback() {
			@Override
			public void onRequestStart() {

			}

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {

				GetNotificationListResponse mGetNotificationListResponse = (GetNotificationListResponse) response;

				int total = 0;
				for (Notification noti : mGetNotificationListResponse.notification_list)
					if (!noti.is_read)
						total++;

				setNumNotification(total);
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				showLoginExpired();
			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				alert(message);
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID());
	}

	/**
	 * Besides checking for updates, the response sets sessionExpiryHour for the next onPause. If
	 * haveUpdate is true for hard_version, a non-cancelable dialog opens the store link and
	 * finishes the activity. Otherwise, if it is true for soft_version, an optional dialog offers
	 * the link. Errors and timeouts are ignored.
	 */
	private void checkAppVersion() {

		OneConferenceAPIService.getAppsVersion(this, new APIService.VolleyCallback() {
			@Override
			public void onRequestStart() {

			}

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				Log.d("version", "mGetAppVersionResponse");
				final GetAppVersionResponse mGetAppVersionResponse = (GetAppVersionResponse) response;

				sessionExpiryHour = mGetAppVersionResponse.sessionExpiryHour;

				if (Version.haveUpdate(MainActivity.this, mGetAppVersionResponse.apps_version.hard_version)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setCancelable(false);
					builder.setMessage(String.format(getString(R.string.forceupdate_alert_force), mGetAppVersionResponse.apps_version.hard_version)).setPositiveButton(getString(R.string.forceupdate_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

							OneConferenceHelper.handlePlayStoreLink(MainActivity.this, mGetAppVersionResponse.apps_version.link, mGetAppVersionResponse.apps_version.link2);

							finish();
						}
					}).create().show();
				} else if (Version.haveUpdate(MainActivity.this, mGetAppVersionResponse.apps_version.soft_version)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setCancelable(false);
					builder.setMessage(String.format(getString(R.string.forceupdate_alert_notforce), mGetAppVersionResponse.apps_version.soft_version)).setPositiveButton(getString(R.string.forceupdate_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

							OneConferenceHelper.handlePlayStoreLink(MainActivity.this, mGetAppVersionResponse.apps_version.link, mGetAppVersionResponse.apps_version.link2);

						}
					}).setNegativeButton(getString(R.string.forceupdate_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).create().show();
				}
			}

			@Override
			public void onError(String systemMessage, String message, int code) {

			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {

			}
		});
	}

	/**
	 * fromEventActivity picks the redirect path for the landing page: true goes through
	 * fromEventActivityRedirectToFragment, which navigates even when the drawer is closed, and
	 * false needs the drawer open.
	 */
	private void updateMenuLabel(final boolean fromEventActivity) {
		OneConferenceAPIService.getMenuLabel(this, new APIService.VolleyCallback() {
			@Override
			public void onRequestStart() {

			}

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetMenuLabelResponse mGetMenuLabelResponse = (GetMenuLabelResponse) response;
				// The server's MenuLabel replaces the default one. Without one, the default and
				// the menu from the layout stay, and the landing page falls back to the feed.
				if (mGetMenuLabelResponse.menu_label != null) {
					mMenuLabel = mGetMenuLabelResponse.menu_label;
					putMenuLabel();
				}

				// Without a landing_page the feed is the landing section, reached through the same
				// getMemberInfo request as a drawer tap.
				if (mMenuLabel == null || mMenuLabel.landing_page == null)
					getMemberInfo(getMyMemberInfo().id, activityFeedButton, fromEventActivity);
				else {
					try {
						// filterLandingLabel returns null when the chosen section's show flag is
						// false; such a hidden landing page also falls back to the activity feed.
						LinearLayout landingLabel = filterLandingLabel(mMenuLabel.landing_page);
						getMemberInfo(getMyMemberInfo().id, landingLabel != null ? landingLabel : activityFeedButton, fromEventActivity);
					} catch (Exception e) {
						Log.d(TAG, "LandingPageError:" + e.getMessage());
					}

				}

			}

			@Override
			public void onError(String systemMessage, String message, int code) {

			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {

			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID());
	}

	/**
	 * Maps the server's landing key to its drawer view; speaker maps to organizerButton and
	 * feedback to surveyButton. Any other key falls back to the feed. Example: leaderboard with
	 * leaderboard_show false returns null.
	 */
	private LinearLayout filterLandingLabel(String landing_page) {
		LinearLayout landingLabel = null;
		switch (landing_page) {
		case "agenda":
			if (mMenuLabel.agenda_show)
				landingLabel = agendaButton;
			break;
		case "activity_feed":
			if (mMenuLabel.activity_feed_show)
				landingLabel = activityFeedButton;
			break;
		case "pre_meeting":
			if (mMenuLabel.pre_meeting_show)
				landingLabel = preMeetingButton;
			break;
		case "speaker":
			if (mMenuLabel.speaker_show)
				landingLabel = organizerButton;
			break;
		case "participant":
			if (mMenuLabel.participant_show)
				landingLabel = participantButton;
			break;
		case "media_library":
			if (mMenuLabel.media_library_show)
				landingLabel = mediaLibraryButton;
			break;
		case "feedback":
			if (mMenuLabel.feedback_show)
				landingLabel = surveyButton;
			break;
		case "leaderboard":
			if (mMenuLabel.leaderboard_show)
				landingLabel = leaderboardButton;
			break;
		case "switch_event":
			if (mMenuLabel.switch_event_show)
				landingLabel = switchEventButton;
			break;
		default:
			if (mMenuLabel.activity_feed_show)
				landingLabel = activityFeedButton;
			break;
		}

		return landingLabel;

	}

	/**
	 * Text is set before visibility is rebuilt; both read the mMenuLabel just stored.
	 */
	private void putMenuLabel() {
		updateMenuText();
		updateMenuVisibility();
	}

	/**
	 * A null or empty server label keeps the text from the layout, so the server can rename only
	 * some entries.
	 */
	private void updateMenuText() {
		TextView agendaLabel = (TextView) resideMenu.getMenuLayout().findViewById(R.id.menu_agenda_label);
		TextView activityFeedLabel = (TextView) resideMenu.getMenuLayout().findViewById(R.id.menu_activity_feed_label);
		TextView preMeetingLabel = (TextView) resideMenu.getMenuLayout().findViewById(R.id.menu_preMeeting_label);
		TextView speakerLabel = (TextView) resideMenu.getMenuLayout().findViewById(R.id.menu_organizer_label);
		TextView participantLabel = (TextView) resideMenu.getMenuLayout().findViewById(R.id.menu_participant_label);
		TextView mediaLibraryLabel = (TextView) resideMenu.getMenuLayout().findViewById(R.id.menu_media_library_label);
		TextView feedBackLabel = (TextView) resideMenu.getMenuLayout().findViewById(R.id.menu_survey_label);
		TextView leaderBoardLabel = (TextView) resideMenu.getMenuLayout().findViewById(R.id.menu_leaderboard_label);
		TextView switchEventLabel = (TextView) resideMenu.getMenuLayout().findViewById(R.id.menu_switchevent_label);

		if (!TextUtils.isEmpty(mMenuLabel.agenda))
			agendaLabel.setText(mMenuLabel.agenda);

		if (!TextUtils.isEmpty(mMenuLabel.activity_feed))
			activityFeedLabel.setText(mMenuLabel.activity_feed);

		if (!TextUtils.isEmpty(mMenuLabel.pre_meeting))
			preMeetingLabel.setText(mMenuLabel.pre_meeting);

		if (!TextUtils.isEmpty(mMenuLabel.speaker))
			speakerLabel.setText(mMenuLabel.speaker);

		if (!TextUtils.isEmpty(mMenuLabel.participant))
			participantLabel.setText(mMenuLabel.participant);

		if (!TextUtils.isEmpty(mMenuLabel.media_library))
			mediaLibraryLabel.setText(mMenuLabel.media_library);

		if (!TextUtils.isEmpty(mMenuLabel.feedback))
			feedBackLabel.setText(mMenuLabel.feedback);

		if (!TextUtils.isEmpty(mMenuLabel.leaderboard))
			leaderBoardLabel.setText(mMenuLabel.leaderboard);

		if (!TextUtils.isEmpty(mMenuLabel.switch_event))
			switchEventLabel.setText(mMenuLabel.switch_event);
	}

	/**
	 * Rebuilds the list from scratch: removeAllViews detaches the buttons and old dividers, then
	 * the shown entries are added back in this fixed order. Because addView rejects a view that
	 * still has a parent, the buttons must sit directly in this container, and clearing first lets
	 * the method run more than once.
	 */
	private void updateMenuVisibility() {
		LinearLayout ll_menu_container = (LinearLayout) resideMenu.getMenuLayout().findViewById(R.id.ll_menu_container);
		ll_menu_container.removeAllViews();

		if (mMenuLabel.agenda_show) {
			addMenuItem(ll_menu_container, agendaButton);
		}
		if (mMenuLabel.activity_feed_show) {
			addMenuItem(ll_menu_container, activityFeedButton);
		}
		if (mMenuLabel.pre_meeting_show) {
			addMenuItem(ll_menu_container, preMeetingButton);
		}
		if (mMenuLabel.speaker_show) {
			addMenuItem(ll_menu_container, organizerButton);
		}
		if (mMenuLabel.participant_show) {
			addMenuItem(ll_menu_container, participantButton);
		}
		if (mMenuLabel.media_library_show) {
			addMenuItem(ll_menu_container, mediaLibraryButton);
		}
		if (mMenuLabel.feedback_show) {
			addMenuItem(ll_menu_container, surveyButton);
		}
		if (mMenuLabel.leaderboard_show) {
			addMenuItem(ll_menu_container, leaderboardButton);
		}
		if (mMenuLabel.switch_event_show) {
			addMenuItem(ll_menu_container, switchEventButton);
		}
	}

	/**
	 * Each entry is followed by a full-width divider one dp tall, converted to pixels for this
	 * screen's density.
	 */
	private void addMenuItem(LinearLayout container, LinearLayout menuItem) {
		container.addView(menuItem);
		View view_divider = new View(this);
		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DP.dpToPixel(1, this));
		view_divider.setLayoutParams(vlp);
		view_divider.setBackgroundResource(R.color.divider_grey);
		container.addView(view_divider);
	}

	/**
	 * Fetches the given member, refreshes the drawer's photo and name, then navigates with
	 * redirectToFragment. A timeout shows the expired dialog and an error shows the message, and
	 * in neither case does navigation happen.
	 */
	private void getMemberInfo(String memberID, final View v, final boolean fromEventActivity) {
		OneConferenceAPIService.getMemberInfo(this, new APIService.VolleyCallback() {
			@Override
			public void onRequestStart() {

			}

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetMemberInfoResponse mGetMemberInfoResponse = (GetMemberInfoResponse) response;

				UrlImageViewHelper.setUrlDrawable(profilePicIV, mGetMemberInfoResponse.member_info.profile_image);
				nameTV.setText(mGetMemberInfoResponse.member_info.name);

				redirectToFragment(v, fromEventActivity);
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				showLoginExpired();
			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				alert(message);
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), memberID);
	}

	/**
	 * Navigates without checking whether the drawer is open, so the landing section can open right
	 * after start-up; closeMenu is still called on each path.
	 */
	private void fromEventActivityRedirectToFragment(View v) {
		switch (v.getId()) {
		case R.id.menu_setting:
			Fragment mSettingsFragment = SettingsFragment.newInstance();
			FragmentHelper.changeSection(MainActivity.this, mSettingsFragment);
			resideMenu.closeMenu();
			break;
		case R.id.menu_profile_layout:
			Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(true, mMyMemberInfo.id);
			FragmentHelper.changeSection(MainActivity.this, mMemberDetailsFragment);
			resideMenu.closeMenu();
			break;
		case R.id.menu_profile_notification_layout:
			Fragment mNotificationFragment = NotificationFragment.newInstance();
			FragmentHelper.changeSection(MainActivity.this, mNotificationFragment);
			resideMenu.closeMenu();
			break;
		case R.id.menu_agenda:
			Fragment mAgendaFragment = AgendaFragment.newInstance();
			FragmentHelper.changeSection(MainActivity.this, mAgendaFragment);
			resideMenu.closeMenu();
			break;
		case R.id.menu_activity_feed:
			Fragment mActivityFeedFragment = ActivityFeedFragment.newInstance(null, null);
			FragmentHelper.changeSection(MainActivity.this, mActivityFeedFragment);
			resideMenu.closeMenu();
			break;
		case R.id.menu_preMeeting:
			Fragment mPreMeetingFragment = PreMeetingFragment.newInstance();
			FragmentHelper.changeSection(MainActivity.this, mPreMeetingFragment);
			resideMenu.closeMenu();
			break;
		case R.id.menu_organizer:
			Fragment mOrganizerFragment = OrganizerFragment.newInstance();
			FragmentHelper.changeSection(MainActivity.this, mOrganizerFragment);
			resideMenu.closeMenu();
			break;
		case R.id.menu_participant:
			Fragment mParticipantFragment = ParticipantFragment.newInstance();
			FragmentHelper.changeSection(MainActivity.this, mParticipantFragment);
			resideMenu.closeMenu();
			break;
		case R.id.menu_media_library:
			Fragment mMediaFragment = MediaFragment.newInstance();
			FragmentHelper.changeSection(MainActivity.this, mMediaFragment);
			resideMenu.closeMenu();
			break;
		case R.id.menu_survey:
			Fragment mSurveyFragment = SurveyFragment.newInstance();
			FragmentHelper.changeSection(MainActivity.this, mSurveyFragment);
			resideMenu.closeMenu();
			break;
		case R.id.menu_leaderboard:
			Fragment mLeaderboardFragment = LeaderboardFragment.newInstance();
			FragmentHelper.changeSection(MainActivity.this, mLeaderboardFragment);
			resideMenu.closeMenu();
			break;
		case R.id.menu_switchevent:
			backToSwitchEvent();
			resideMenu.closeMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * With fromEventActivity false, each case rechecks isOpened when the response arrives, so a
	 * tap whose reply comes after the drawer closed changes nothing.
	 */
	private void redirectToFragment(View v, boolean fromEventActivity) {
		if (fromEventActivity)
			fromEventActivityRedirectToFragment(v);
		else
			switch (v.getId()) {
			case R.id.menu_setting:
				if (resideMenu.isOpened()) {
					Fragment mSettingsFragment = SettingsFragment.newInstance();
					FragmentHelper.changeSection(MainActivity.this, mSettingsFragment);
					resideMenu.closeMenu();
				}
				break;
			case R.id.menu_profile_layout:
				if (resideMenu.isOpened()) {
					Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(true, mMyMemberInfo.id);
					FragmentHelper.changeSection(MainActivity.this, mMemberDetailsFragment);
					resideMenu.closeMenu();
				}
				break;
			case R.id.menu_profile_notification_layout:
				if (resideMenu.isOpened()) {
					Fragment mNotificationFragment = NotificationFragment.newInstance();
					FragmentHelper.changeSection(MainActivity.this, mNotificationFragment);
					resideMenu.closeMenu();
				}
				break;
			case R.id.menu_agenda:
				if (resideMenu.isOpened()) {
					Fragment mAgendaFragment = AgendaFragment.newInstance();
					FragmentHelper.changeSection(MainActivity.this, mAgendaFragment);
					resideMenu.closeMenu();
				}
				break;
			case R.id.menu_activity_feed:
				if (resideMenu.isOpened()) {
					Fragment mActivityFeedFragment = ActivityFeedFragment.newInstance(null, null);
					FragmentHelper.changeSection(MainActivity.this, mActivityFeedFragment);
					resideMenu.closeMenu();
				}
				break;
			case R.id.menu_preMeeting:
				if (resideMenu.isOpened()) {
					Fragment mPreMeetingFragment = PreMeetingFragment.newInstance();
					FragmentHelper.changeSection(MainActivity.this, mPreMeetingFragment);
					resideMenu.closeMenu();
				}
				break;
			case R.id.menu_organizer:
				if (resideMenu.isOpened()) {
					Fragment mOrganizerFragment = OrganizerFragment.newInstance();
					FragmentHelper.changeSection(MainActivity.this, mOrganizerFragment);
					resideMenu.closeMenu();
				}
				break;
			case R.id.menu_participant:
				if (resideMenu.isOpened()) {
					Fragment mParticipantFragment = ParticipantFragment.newInstance();
					FragmentHelper.changeSection(MainActivity.this, mParticipantFragment);
					resideMenu.closeMenu();
				}
				break;
			case R.id.menu_media_library:
				if (resideMenu.isOpened()) {
					Fragment mMediaFragment = MediaFragment.newInstance();
					FragmentHelper.changeSection(MainActivity.this, mMediaFragment);
					resideMenu.closeMenu();
				}
				break;
			case R.id.menu_survey:
				if (resideMenu.isOpened()) {
					Fragment mSurveyFragment = SurveyFragment.newInstance();
					FragmentHelper.changeSection(MainActivity.this, mSurveyFragment);
					resideMenu.closeMenu();
				}
				break;
			case R.id.menu_leaderboard:
				if (resideMenu.isOpened()) {
					Fragment mLeaderboardFragment = LeaderboardFragment.newInstance();
					FragmentHelper.changeSection(MainActivity.this, mLeaderboardFragment);
					resideMenu.closeMenu();
				}
				break;
			case R.id.menu_switchevent:
				if (resideMenu.isOpened()) {
					backToSwitchEvent();
					resideMenu.closeMenu();
				}
				break;
			default:
				break;
			}
	}

	/**
	 * Caches the raw member-list JSON through SPManager, clearing the old copy first; since
	 * clearing happens only in onResponse, an error leaves the earlier cache in place.
	 */
	private void getMemberList() {
		OneConferenceAPIService.getMemberListInActivity(this, new APIService.VolleyCallback() {
			@Override
			public void onRequestStart() {

			}

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				SPManager.clearGetMemberListResponse(MainActivity.this);
				SPManager.saveGetMemberListResponse(MainActivity.this, resultJson);
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				showLoginExpired();
			}

			@Override
			public void onError(String systemMessage, String message, int code) {

			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), null, null, null, null, null);
	}

	/**
	 * Asks members whose push_status is false to turn push on; confirming opens SettingsFragment
	 * with startChildFragment, and cancelling only closes the dialog.
	 */
	private void checkNotification() {
		if (mMyMemberInfo != null && mMyMemberInfo.push_status == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.alert_turn_on_push)).setPositiveButton(getString(R.string.alert_turn_on_push_confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dialog.dismiss();
					Fragment mSettingsFragment = SettingsFragment.newInstance();
					FragmentHelper.startChildFragment(MainActivity.this, mSettingsFragment);

				}
			});
			builder.setNegativeButton(getString(R.string.alert_turn_on_pust_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
}
