/*
 * Runs the login screen: it restores the saved email, password and remember-me flag, loads the
 * system message banner, and then picks a start route from the launching intent. A non-empty
 * OneTouchToken logs in by token. Otherwise saved member info forwards straight to EventActivity,
 * with notification, question or post extras, and with no saved member it clears the token expiry
 * and may check the app version. A login press validates the fields, then fetches the system
 * message again, and only when the server is not in maintenance does it save the credentials and
 * call the login API. Each route that reaches EventActivity also finishes this activity.
 */
package com.belrovik.oneconference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrovik.oneconference.content.activityfeed.ActivityFeedPostFragment;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.ValidateUtils;
import com.belrovik.oneconference.helper.Version;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.OpenSansEditText;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.apiresponse.GetAppVersionResponse;
import com.belrovik.oneconference.object.apiresponse.GetSystemMessageResponse;
import com.belrovik.oneconference.object.apiresponse.LoginResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

public class LoginActivity extends _AbstractActivity {

	OpenSansEditText emailET, passwordET;
	TextView loginBTN;
	ImageView rememberMe;
	LinearLayout rememberMeLayout;
	ScrollView scrollView;
	/**
	 * Taken from the "eventID" extra, else the "id" string extra; stays null when both are absent.
	 */
	String eventID = null;
	/**
	 * True means the caller opened the app from an event notification, so routing forwards the
	 * event ID to EventActivity.
	 */
	Boolean openNotification = false;
	TextView tv_general_message;
	/**
	 * Filled only by a getSystemMessage response; showDownTimeDialog reads it, so that dialog can
	 * only follow a successful response.
	 */
	GetSystemMessageResponse.Response system_message;
	/**
	 * Set to 1 in onCreate and overwritten by the app version response.
	 */
	int sessionExpiryHour;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		Log.e("**************","table:"+getIntent().getBooleanExtra("table", false));
		Log.e("**************","question:"+getIntent().getBooleanExtra("question", false));
		
		Intent intent = getIntent();
		
		//getEventID
		String openType = intent.getStringExtra("open_type");
		eventID = intent.getStringExtra("eventID") == null ? intent.getStringExtra("id") : intent.getStringExtra("eventID");  //fall back to the "id" extra
			
		// An explicit openNotification extra wins; otherwise it is true only for an event-type
		// open with an ID. Example: open_type "event" and id "42" with no openNotification extra
		// gives true.
		if (intent.hasExtra("openNotification")) {
			openNotification = intent.getBooleanExtra("openNotification", eventID !=null && "event".equals(openType)?true:false);
		} else {
			openNotification = eventID !=null && "event".equals(openType)?true:false;
		}
		
		sessionExpiryHour = 1;
		
		passwordET = (OpenSansEditText) findViewById(R.id.login_password);
		emailET = (OpenSansEditText) findViewById(R.id.login_email);
		loginBTN = (TextView) findViewById(R.id.login_login);
		rememberMe = (ImageView) findViewById(R.id.login_remember_me);
		scrollView = (ScrollView) findViewById(R.id.login_scrollview);
		rememberMeLayout = (LinearLayout) findViewById(R.id.login_remember_me_layout);
		tv_general_message = (TextView)findViewById(R.id.tv_general_message);
		
		// The icon's selected state mirrors the stored flag, and each toggle is persisted at once,
		// so storeInfoAndLogin reads the current choice from SPManager.
		rememberMe.setSelected(SPManager.loadRememberMe(this));
		
		rememberMeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rememberMe.setSelected(!rememberMe.isSelected());
				SPManager.saveRememberMe(LoginActivity.this, rememberMe.isSelected());
			}
		});
		
		passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search, Done, or a hardware Enter on key-down starts login. Checking ACTION_DOWN
				// means one press fires once rather than on both down and up; returning true
				// consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					onLoginPress();
					return true;
				}
				return false;
			}
		});
		
		View decorView = getWindow().getDecorView();
		// Runs on every global layout pass, such as when the keyboard resizes the window, to keep
		// the login button scrolled into view.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				focusOnView(loginBTN);
			}
		});
		
		emailET.setText(SPManager.loadEmail(this));
		passwordET.setText(SPManager.loadPassword(this));
		
		// With a saved email the cursor goes to the password field; otherwise it starts in the
		// email field.
		if (emailET.getText().toString().equals("")) {
			emailET.requestFocus();
		} else {
			passwordET.requestFocus();
		}
		
		loginBTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLoginPress();
			}
		});
		

		// pInfo stays null if the lookup fails, and then the version match below fails, so a saved
		// member is not forwarded automatically.
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		}
		
		String oneTouchToken = getIntent().getStringExtra("OneTouchToken");
		String deviceType = getIntent().getStringExtra("deviceType");
		deviceType = deviceType == null ? "" : deviceType;
		String versionNo = "6.1.0";
		
		// Passing false only refreshes the banner: errors stay silent and no login follows.
		getSystemMessage(false);
		
		// A one-touch token takes priority over any saved member info.
		if (oneTouchToken != null && oneTouchToken.length() > 0) {
			
			loginViaOneTouch(oneTouchToken, deviceType, (versionNo));
		} else {
			
			final MemberInfo savedMemberInfo = SPManager.loadMyMemberInfo(this);
			if(savedMemberInfo != null){
				// A question notification uses the boolean overload of goToApp, which copies the
				// question extras from this intent.
				if(getIntent().getBooleanExtra("question", false) == true){
					goToApp(savedMemberInfo, true, false, null, true);
				}
				else{
					String posts_id = getIntent().getStringExtra("posts_id");
					if(posts_id != null){
						// Stored in the static fragment field before navigation, so it is set even
						// when no forward happens below.
						ActivityFeedPostFragment.post_id = posts_id;
					}
					
					
					// A notification with a post ID goes to the feed route; a notification without
					// one goes to the event.
					if ((openNotification && eventID != null)) {
						if(posts_id != null){
							goToAppFeed(savedMemberInfo, false, false, eventID ,posts_id);
						}else{
							goToApp(savedMemberInfo, true, true, eventID ,posts_id);
						}
						
					} 
					else{
						// Without a notification, the screen forwards only when the installed
						// versionName equals the version saved at the last login; otherwise the
						// user stays here to log in again.
						if(pInfo != null && pInfo.versionName != null && pInfo.versionName.equals(SPManager.loadLoginDetailVersion(this))){
							goToApp(savedMemberInfo, true, false, eventID ,posts_id );
						}
					}
					
					
					
					
				}
				
				
					
			} else {
				// With no saved member, the version check runs unless the intent passes
				// needCheckUpdate false; the default is true.
				SPManager.clearTokenExpiryTime(LoginActivity.this);
				if (getIntent().getBooleanExtra("needCheckUpdate", true)) {
					checkAppVersion();
			}
			}
		}
	}

	/**
	 * On success it saves the returned member info and forwards with needCheckUpdate true. Errors
	 * show the server message, and a session timeout only closes the loading dialog.
	 */
	private void loginViaOneTouch(final String token, final String deviceType, final String versionNo) {
		OneConferenceAPIService.useTokenLogin(this, new APIService.VolleyCallback() {
			
			@Override
			public void onSessionTimeOut(String title, String message, int code) {
				closeLoadingDialog();
			}
			
			@Override
			public void onResponse(OneConferenceResponse mOneConferenceResponse,
					String result) {
				closeLoadingDialog();
				LoginResponse mLoginResponse = (LoginResponse) mOneConferenceResponse;
				SPManager.saveMyMemberInfo(LoginActivity.this, mLoginResponse.member_info);
				goToApp(mLoginResponse.member_info, true, false, null, null);
			}
			
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onError(String title, String message, int code) {
				closeLoadingDialog();
				alert(message);
			}
		}, token, deviceType, versionNo);
	}
	
	/**
	 * Same flow as the token login, except EventActivity is told to skip its update check, since
	 * needCheckUpdate is false.
	 */
	private void login(String email, String pw) {
		OneConferenceAPIService.login(this, new APIService.VolleyCallback() {
			
			@Override
			public void onSessionTimeOut(String title, String message, int code) {
				closeLoadingDialog();
			}
			
			@Override
			public void onResponse(OneConferenceResponse mOneConferenceResponse,
					String result) {
				closeLoadingDialog();
				LoginResponse mLoginResponse = (LoginResponse) mOneConferenceResponse;
				SPManager.saveMyMemberInfo(LoginActivity.this, mLoginResponse.member_info);
				goToApp(mLoginResponse.member_info, false, false, null, null);
				
			}
			
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onError(String title, String message, int code) {
				closeLoadingDialog();
				alert(message);
			}
		}, email, pw);
		
	}
	
	/**
	 * Each optional extra is added only when set. Here eventID is sent even without
	 * openNotification, unlike the question overload.
	 */
	private void goToApp(MemberInfo mMemberInfo, boolean needCheckUpdate, boolean openNotification, String eventID, String posts_id) {
		Intent intent = new Intent(LoginActivity.this, EventActivity.class);
		intent.putExtra("MemberInfo", mMemberInfo);
		intent.putExtra("needCheckUpdate", needCheckUpdate);
		if (openNotification) {
			intent.putExtra("openNotification", true);
		}
		
		if(posts_id != null){
			intent.putExtra("posts_id", posts_id);
		}
		
		if (eventID != null) {
			intent.putExtra("eventID", eventID);
		}
		startActivity(intent);
		finish();
	}
	/**
	 * The flags clear the existing task so EventActivity becomes its root. Notification extras are
	 * added only with a post ID, and the event ID then travels under "posts_eventID".
	 */
	private void goToAppFeed(MemberInfo mMemberInfo, boolean needCheckUpdate, boolean openNotification, String eventID, String posts_id) {
		Intent intent = new Intent(LoginActivity.this, EventActivity.class);
		intent.putExtra("MemberInfo", mMemberInfo);
		intent.putExtra("needCheckUpdate", needCheckUpdate);
		if(posts_id != null){
			intent.putExtra("openNotification", true);
			intent.putExtra("posts_id", posts_id);
			intent.putExtra("posts_eventID", eventID);			
		}
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Chosen by a boolean last argument. The "id" extra is copied as an int with -1 when absent. A
	 * non-question launch is marked "table", and eventID is sent only together with
	 * openNotification.
	 */
	private void goToApp(MemberInfo mMemberInfo, boolean needCheckUpdate, boolean openNotification, String eventID, boolean isQuestion ) {
		Intent intent = new Intent(LoginActivity.this, EventActivity.class);
		intent.putExtra("MemberInfo", mMemberInfo);
		intent.putExtra("needCheckUpdate", needCheckUpdate);
		if(isQuestion == true){
			intent.putExtra("question", true);
			intent.putExtra("question_id", getIntent().getStringExtra("question_id"));
			intent.putExtra("question_title", getIntent().getStringExtra("question_title"));
			intent.putExtra("id", getIntent().getIntExtra("id", -1));
		
		} else{
			intent.putExtra("table", true);
		}
		
		if (openNotification) {
			if (eventID != null) {
				intent.putExtra("openNotification", true);
				intent.putExtra("eventID", eventID);
			}
		}
		startActivity(intent);
		finish();
	}
	

	
	private void focusOnView(final View v) {
		// Posted so the scroll runs after the current layout callback returns, when the view's top
		// position is settled.
		new Handler().post(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, v.getTop());
			}
		});
	}
	
	private void onLoginPress() {
		hideKeyboard();
		if (validate()) {
			// Login does not start here: the system message is fetched first, and its response
			// either shows the downtime dialog or calls storeInfoAndLogin.
			getSystemMessage(true);
			
		}
	}
	
	/**
	 * Checks run in order and only the first failure alerts. For example, an empty email and an
	 * empty password show just the email alert.
	 */
	private boolean validate() {
		if (emailET.getText().toString().equals("")) {
			alert(getString(R.string.login_alert_email));
		} else if (passwordET.getText().toString().equals("")) {
			alert(getString(R.string.login_alert_password));
		} else if (!ValidateUtils.isEmailValid(emailET.getText().toString())) {
			alert(getString(R.string.login_alert_email_valid));
		} else {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The hard version is checked first: if it is newer, a non-cancelable dialog opens the store
	 * link and finishes this activity. Otherwise a newer soft version offers an optional update.
	 * Errors are silent.
	 */
	private void checkAppVersion() {
		OneConferenceAPIService.getAppsVersion(this, new APIService.VolleyCallback() {
			
			@Override
			public void onSessionTimeOut(String title, String message, int code) {
				closeLoadingDialog();
			}
			
			@Override
			public void onResponse(OneConferenceResponse mOneConferenceResponse,
					String result) {
				closeLoadingDialog();
				Log.d("version","mGetAppVersionResponse");
				final GetAppVersionResponse mGetAppVersionResponse = (GetAppVersionResponse) mOneConferenceResponse;
				
				sessionExpiryHour = mGetAppVersionResponse.sessionExpiryHour;
				
				if (Version.haveUpdate(LoginActivity.this, mGetAppVersionResponse.apps_version.hard_version)) { //hard version
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setCancelable(false);
					builder.setMessage(String.format(getString(R.string.forceupdate_alert_force), mGetAppVersionResponse.apps_version.hard_version))
							.setPositiveButton(getString(R.string.forceupdate_confirm),
									new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									OneConferenceHelper.handlePlayStoreLink(LoginActivity.this,
											mGetAppVersionResponse.apps_version.link, mGetAppVersionResponse.apps_version.link2);
									LoginActivity.this.finish();
								}
							}).create().show();
				} else if (Version.haveUpdate(LoginActivity.this, mGetAppVersionResponse.apps_version.soft_version)) { // soft version
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setCancelable(false);
					builder.setMessage(String.format(getString(R.string.forceupdate_alert_notforce), mGetAppVersionResponse.apps_version.soft_version))
							.setPositiveButton(getString(R.string.forceupdate_confirm),
									new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									OneConferenceHelper.handlePlayStoreLink(LoginActivity.this,
											mGetAppVersionResponse.apps_version.link, mGetAppVersionResponse.apps_version.link2);
								}
							}).setNegativeButton(getString(R.string.forceupdate_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			}
			
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onError(String title, String message, int code) {
				closeLoadingDialog();
			}
		});
	}
	
	private void getSystemMessage(final boolean isFromLoginBtn) {
		OneConferenceAPIService.getSystemMessage(this, new APIService.VolleyCallback() {
			
			@Override
			public void onSessionTimeOut(String title, String message, int code) {
				closeLoadingDialog();
			}
			
			@Override
			public void onResponse(OneConferenceResponse mOneConferenceResponse,
					String result) {
				closeLoadingDialog();
				final GetSystemMessageResponse mGetSystemMessageResponse = (GetSystemMessageResponse) mOneConferenceResponse;
				
				system_message = mGetSystemMessageResponse.system_message;
				
				
				// The banner shows only with a non-empty English message; the movement method lets
				// long text scroll inside the view.
				if (!TextUtils.isEmpty(system_message.message_en)) {
					tv_general_message.setText(system_message.message_en);
					tv_general_message.setVisibility(View.VISIBLE);
					tv_general_message.setMovementMethod (new ScrollingMovementMethod());
				} else {
					tv_general_message.setVisibility(View.GONE);
				}
				if(isFromLoginBtn == true){
					// A maintenance flag of "1" blocks login and shows the downtime message
					// instead.
					if (mGetSystemMessageResponse.system_message.isMaintenance.equals("1") == true) {
						showDownTimeDialog();
					}else{
						storeInfoAndLogin();
					}
				}
			}
			
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onError(String title, String message, int code) {
				closeLoadingDialog();
				// Banner-only fetches from onCreate stay silent on error.
				if(isFromLoginBtn == true){
					alert(message);
				}
			}
			
		});
	}
	
	

	private void showDownTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		 builder.setMessage(system_message.maintenanceMessage_en)
		           .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   dialog.dismiss();
		               }
		           }).setCancelable(false).create();
		 
		 AlertDialog dialog = builder.show();
		 
		 // The message view is looked up after show(), because the dialog's views are built only
		 // once it is shown.
		 TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		 textView.setGravity(Gravity.CENTER);
	}
	
	/**
	 * The email is always saved, and the password only while remember-me is on; otherwise it is
	 * cleared to "". Both are written when the request is sent, before its result is known.
	 */
	private void storeInfoAndLogin(){
		SPManager.saveEmail(LoginActivity.this, emailET.getText().toString());
		
		login(emailET.getText().toString(), passwordET.getText().toString());
		
		if (SPManager.loadRememberMe(LoginActivity.this)) {
			SPManager.savePassword(LoginActivity.this, passwordET.getText().toString());
		} else {
			SPManager.savePassword(LoginActivity.this, "");
		}
	}

	
}
