/*
 * Drives the app's sign-in, saved session, update check, event choice, push registration, side
 * menu and landing page through Robolectric against a local stub server started before each test.
 * Each test launches LoginActivity, acts by setting fields and clicking views, then follows the
 * started intents to the next screens with the statically imported driver helpers. Assertions
 * cover dialog texts, intent extras, shared preferences and the fragment in the main container.
 * Tests reconfigure the server mid-test (system message, app version, session expiry, menu label,
 * or stopping it) to steer what the app receives. The private helpers at the end wrap launching,
 * typing, spinner picks, lifecycle control and raw HTTP reads.
 */
package com.belrovik.oneconference;

import static com.belrovik.oneconference.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.oneconference.content.activityfeed.ActivityFeedFragment;
import com.belrovik.oneconference.content.agenda.AgendaFragment;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.ValidateUtils;
import com.belrovik.oneconference.helper.Version;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.RegistrationStatus;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubserver.StubServer;

/** Jobs J01-J04, J06-J10, J12-J14: login, session, update check, event choice, push registration, side menu, landing page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class LoginJobsTest {
	/**
	 * Replaced for every test by setUp; tests reconfigure or stop it, so no server state carries
	 * between tests.
	 */
	private StubServer server;

	/**
	 * Runs before each test, so every test starts with a freshly started server.
	 */
	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@Test
	public void j01LoginOpensEventListOrShowsServerMessage() {
		LoginActivity login = launch(new Intent());
		// The wrong password comes first, so the server's refusal text must appear in a dialog and
		// no next screen may be recorded.
		tapLogin(login, "alice@example.com", "wrong");
		assertEquals("Incorrect email or password.", dialogMessage());
		assertNull(shadowOf(login).getNextStartedActivity());

		// The same LoginActivity is reused after the refusal; the right password must now lead to
		// EventActivity.
		tapLogin(login, "alice@example.com", "secret1");
		EventActivity events = next(login, EventActivity.class);
		assertEquals("Alice Chan", ((MemberInfo) events.getIntent().getSerializableExtra("MemberInfo")).name);
		// The default passed here is true, so the assertion fails if the extra is missing; a fresh
		// sign-in must explicitly skip the update check.
		assertFalse(events.getIntent().getBooleanExtra("needCheckUpdate", true));
		ListView list = (ListView) events.findViewById(R.id.event_listview);
		// The event list fills asynchronously, so the row is polled for rather than read at once.
		assertTrue(waitFor(() -> rowWithText(list, "Harbour Tech Summit") >= 0));
	}

	@Test
	public void j02SavedSessionResumesOnlyForSameVersion() {
		LoginActivity first = launch(new Intent());
		// Remember-me is set before signing in, so the member info is kept for the next launch.
		first.findViewById(R.id.login_remember_me_layout).performClick();
		tapLogin(first, "alice@example.com", "secret1");
		next(first, EventActivity.class);
		MemberInfo saved = SPManager.loadMyMemberInfo(first);
		// Blanking saved fields lets the assertion below show that the resumed screen got the
		// stored copy, not a freshly fetched one.
		saved.job_title = saved.profile_image = null;
		SPManager.saveMyMemberInfo(first, saved);

		EventActivity resumed = next(launch(new Intent()), EventActivity.class);
		assertTrue(resumed.getIntent().getBooleanExtra("needCheckUpdate", false));
		assertNull(((MemberInfo) resumed.getIntent().getSerializableExtra("MemberInfo")).job_title);

		// A stored version differing from the app's (6.1.0, per versionComparisonIsNumericPerPart)
		// must stop the resume, leaving the form prefilled instead.
		prefs().edit().putString("loginDetailVersion", "6.0.9").commit();
		LoginActivity stays = launch(new Intent());
		assertNull(shadowOf(stays).getNextStartedActivity());
		assertEquals("alice@example.com", text(stays, R.id.login_email));
		assertEquals("secret1", text(stays, R.id.login_password));
	}

	@Test
	public void j03SystemNoticeAndMaintenanceLock() {
		// A notice without the maintenance flag shows in the banner on the login screen.
		server.setSystemMessage("Hall B opens at 9:00.", false, "");
		LoginActivity login = launch(new Intent());
		assertEquals(View.VISIBLE, login.findViewById(R.id.tv_general_message).getVisibility());
		assertEquals("Hall B opens at 9:00.", text(login, R.id.tv_general_message));

		// With the maintenance flag set, the banner is hidden and sign-in is blocked by a
		// non-cancelable dialog, before any member info is saved.
		server.setSystemMessage("", true, "Down for maintenance until 18:00.");
		login = launch(new Intent());
		assertEquals(View.GONE, login.findViewById(R.id.tv_general_message).getVisibility());
		tapLogin(login, "alice@example.com", "secret1");
		assertEquals("Down for maintenance until 18:00.", dialogMessage());
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(SPManager.loadMyMemberInfo(login));

		// With the server stopped, the same tap must end in the network-error dialog rather than a
		// crash or silence.
		server.stop();
		tapLogin(login, "alice@example.com", "secret1");
		assertEquals(login.getString(R.string.network_error), dialogMessage());
	}

	@Test
	public void j04TokenLoginFromOneTouch() {
		// An invalid token extra shows the server's refusal and stays on the login screen.
		LoginActivity bad = launch(new Intent().putExtra("OneTouchToken", "expired-token"));
		assertEquals("This sign-in link is not valid. Please sign in with your email and password.", dialogMessage());
		assertNull(shadowOf(bad).getNextStartedActivity());

		// A valid token signs in without the form, and the saved member id becomes "2".
		LoginActivity login = launch(new Intent().putExtra("OneTouchToken", "onetouch-bob").putExtra("deviceType", "Android 14"));
		EventActivity events = next(login, EventActivity.class);
		assertEquals("Bob Lee", ((MemberInfo) events.getIntent().getSerializableExtra("MemberInfo")).name);
		assertEquals("2", SPManager.loadMyMemberInfo(login).id);
		ListView list = (ListView) events.findViewById(R.id.event_listview);
		assertTrue(waitFor(() -> rowWithText(list, "Design Leaders Forum") >= 0));
	}

	@Test
	public void j06UpdateCheckForcedAndOptional() {
		// Required version 6.2.0 is above the app's 6.1.0, so the dialog is forced: not cancelable
		// and with no visible negative button.
		server.setAppVersion("6.2.0", "6.2.0", 24);
		launch(new Intent());
		assertEquals("Version 6.2.0 is required. Please update the app to continue.", dialogMessage());
		AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(forced).isCancelable());
		assertNotEquals(View.VISIBLE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		// Required 6.0.0 is met but 6.1.1 is newer, so the dialog is optional and its negative
		// button dismisses it.
		server.setAppVersion("6.0.0", "6.1.1", 24);
		launch(new Intent());
		assertEquals("Version 6.1.1 is available. Would you like to update now?", dialogMessage());
		AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(optional.isShowing());

		// needCheckUpdate=false skips the check entirely, so no dialog appears even with an update
		// on offer.
		launch(new Intent().putExtra("needCheckUpdate", false));
		assertNull(dialogMessage());
	}

	@Test
	public void j07ServerSessionTimeoutSignsOut() {
		MainActivity main = enterEvent();
		// After the server expires sessions, the next menu request must answer with the
		// token-expired dialog.
		server.expireSessions();
		tapMenu(main, R.id.menu_agenda);
		assertEquals(main.getString(R.string.token_expired), dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming it returns to login with the saved member cleared but the email kept in the
		// field.
		LoginActivity login = next(main, LoginActivity.class);
		assertNull(SPManager.loadMyMemberInfo(login));
		assertEquals("alice@example.com", text(login, R.id.login_email));
	}

	@Test
	public void j07IdleExpiryAfterServerSessionLength() throws Exception {
		// The third argument is 24 in other tests; here it is 0, which in the trace below makes a
		// 20 ms pause enough to expire the session on resume.
		server.setAppVersion("6.0.0", "6.1.0", 0);
		EventActivity events = login("alice@example.com", "secret1");
		// The controller is kept so the test can drive pause and resume itself.
		ActivityController<MainActivity> main = mainController(events, "Harbour Tech Summit");
		String expired = main.get().getString(R.string.token_expired);
		assertNotEquals(expired, dialogMessage());
		main.pause();
		// Lets real time pass between pause and resume so the idle check has something to measure.
		Thread.sleep(20);
		main.resume();
		assertEquals(expired, dialogMessage());
	}

	@Test
	public void j08ChooseEventFromTheThreeLists() {
		EventActivity events = login("alice@example.com", "secret1");
		ListView list = (ListView) events.findViewById(R.id.event_listview);
		// Two events are expected in the default list once loading finishes.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		String row = String.join("|", visibleTextsAll(list.getAdapter().getView(0, null, list)));
		// A row reads title|venue|date range, with the dates in the shape "dd Mon yyyy - dd Mon
		// yyyy".
		assertTrue(row, row.matches("Harbour Tech Summit\\|Harbour Convention Centre, Hall A, Hong Kong\\|"
				+ "\\d\\d \\w{3} \\d{4} - \\d\\d \\w{3} \\d{4}"));

		// Spinner entries 1 and 2 load the other two lists; rowWithText must return exact
		// positions, so the order is also checked.
		pickChoice(events, 1);
		assertTrue(waitFor(() -> rowWithText(list, "Cloud Builders Conference") == 0 && rowWithText(list, "Mobile Dev Day") == 1));
		pickChoice(events, 2);
		assertTrue(waitFor(() -> rowWithText(list, "Future of Work Expo") == 0 && rowWithText(list, "Data Science Day") == 1));

		// Tapping the first row of the third list must start MainActivity for event "5" and store
		// that event's name and registration status.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent started = startedFrom(events);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("5", started.getStringExtra("eventID"));
		assertEquals("Future of Work Expo", SPManager.loadEventName(events));
		assertNotNull(SPManager.loadRegistrationStatus(events));
		// Saving then loading a status with is_form set checks that the stored status round-trips
		// through SPManager.
		RegistrationStatus noMessages = new RegistrationStatus();
		noMessages.is_form = true;
		SPManager.saveRegistrationStatus(events, noMessages);
		assertTrue(SPManager.loadRegistrationStatus(events).is_form);
		assertTrue(events.isFinishing());
	}

	@Test
	public void j09SignOutFromEventList() throws Exception {
		EventActivity events = login("alice@example.com", "secret1");
		// The session key is captured before signing out, so it can be replayed against the server
		// afterwards.
		String key = ((MemberInfo) events.getIntent().getSerializableExtra("MemberInfo")).sessionkey;
		events.findViewById(R.id.event_signout).performClick();
		LoginActivity login = next(events, LoginActivity.class);
		assertFalse(login.getIntent().getBooleanExtra("needCheckUpdate", true));
		assertNull(SPManager.loadMyMemberInfo(login));
		assertEquals("alice@example.com", text(login, R.id.login_email));
		// The server answering code -2 to the old key shows that sign-out also ended the session
		// on the server side.
		assertTrue(get("/api/getEventList?type=current&m_id=1&sessionkey=" + key).contains("\"code\":-2"));
	}

	@Test
	public void j10PushRegistrationSendsSavedToken() {
		FirebaseInstanceId.getInstance().setToken(null); // the stand-in push service has no token (other tests may set one)
		login("alice@example.com", "secret1");
		settle();
		// With no push token available, nothing may reach the server for member "1".
		assertNull("no token, nothing sent", server.pushToken("1"));

		// With no token from FirebaseInstanceId, the one the token service saved is sent at the next start.
		SPManager.saveGCMToken(RuntimeEnvironment.getApplication(), "saved-fcm-token");
		// Relaunching resumes into the event list, and that start sends the token saved in
		// preferences.
		EventActivity events = next(launch(new Intent()), EventActivity.class);
		assertTrue(waitFor(() -> "saved-fcm-token".equals(server.pushToken("1"))));
		// Entering an event registers it again; the server's reply ends in onResponse.
		chooseEvent(events, "Harbour Tech Summit");
		assertEquals("onResponse: ", resultLogged("MainActivity"));
	}

	@Test
	public void j12SideMenu() throws Exception {
		MainActivity main = enterEvent();
		assertTrue(shown(main) instanceof ActivityFeedFragment);
		main.findViewById(R.id.menu_agenda).performClick();
		settle();
		// The item sits inside the closed menu, so the fragment must not change.
		assertTrue("a tap on the closed menu does nothing", shown(main) instanceof ActivityFeedFragment);

		main.findViewById(R.id.navi_menu_button).performClick();
		settle();
		// Counts unread items in the server reply: split with limit -1 keeps trailing empty parts,
		// so n matches give n+1 parts; 4 matches give 5 parts, hence "4".
		String unread = String.valueOf(get("/api/notificationList?event_id=1&m_id=1&sessionkey=" + main.getSessionKey())
				.split("\"is_read\":false", -1).length - 1);
		// Every visible text of the open menu, in screen order, including the unread count and the
		// version line.
		assertEquals(Arrays.asList("Alice Chan", "Notifications", unread, "Harbour Tech Summit", "Agenda", "Feed",
				"Pre-meeting", "Speakers", "Attendees", "Media", "Q&A and Polls", "Leaderboard", "Switch event",
				"Version 6.1.0"), visibleTexts(main.getWindow().getDecorView()));
		// Back closes the open menu instead of leaving the activity.
		main.onBackPressed();
		assertFalse(main.findViewById(R.id.ll_menu_container).isShown());

		tapMenu(main, R.id.menu_agenda);
		assertTrue(shown(main) instanceof AgendaFragment);
		assertTrue(main.findViewById(R.id.main).isShown());

		// Switching event returns to EventActivity, which shows the current event as the previous
		// one and keeps the member.
		tapMenu(main, R.id.menu_switchevent);
		EventActivity events = next(main, EventActivity.class);
		assertEquals("Harbour Tech Summit", text(events, R.id.event_previous_content));
		assertEquals("1", ((MemberInfo) events.getIntent().getSerializableExtra("MemberInfo")).id);
	}

	@Test
	public void menuHeaderFetchedOnFirstOpen() {
		login("alice@example.com", "secret1");
		// A launch carrying eventID and open_type skips the form and passes through EventActivity
		// into MainActivity, chained with next.
		LoginActivity push = launch(new Intent().putExtra("eventID", "1").putExtra("open_type", "event"));
		MainActivity main = next(next(push, EventActivity.class), MainActivity.class);
		settle();
		// Along this path the menu header is still empty; it is filled on the first opening of the
		// menu.
		assertEquals("", text(main, R.id.menu_profile_name));
		main.findViewById(R.id.navi_menu_button).performClick();
		assertTrue(waitFor(() -> "Alice Chan".equals(text(main, R.id.menu_profile_name))));
	}

	@Test
	public void j13LandingPageFromMenuLabel() {
		EventActivity events = login("alice@example.com", "secret1");
		MainActivity main = chooseEvent(events, "Design Leaders Forum");
		assertTrue(shown(main) instanceof AgendaFragment);
		assertNull("hidden", main.findViewById(R.id.menu_leaderboard));
		assertNull("hidden", main.findViewById(R.id.menu_preMeeting));
		assertNotNull(main.findViewById(R.id.menu_participant));
	}

	@Test
	public void j13HiddenLandingPageFallsBackToFeed() {
		EventActivity events = login("alice@example.com", "secret1");
		pickChoice(events, 1);
		MainActivity main = chooseEvent(events, "Cloud Builders Conference");
		assertNotEquals(main.getString(R.string.network_error), dialogMessage());
		assertTrue(shown(main) instanceof ActivityFeedFragment);
		assertTrue(visibleTexts(main.findViewById(R.id.main)).contains("Thanks everyone for a great conference!"));

		// Without a menu label from the server, entering an event lands on the feed with the full
		// menu.
		server.dropMenuLabel();
		tapMenu(main, R.id.menu_switchevent);
		MainActivity plain = chooseEvent(next(main, EventActivity.class), "Harbour Tech Summit");
		assertTrue(shown(plain) instanceof ActivityFeedFragment);
		assertNotNull(plain.findViewById(R.id.menu_participant));
	}

	@Test
	public void j14MemberListCachedForMentions() {
		enterEvent();
		String cached = prefs().getString("memberListResponse", "");
		assertTrue(cached, cached.startsWith("{\"result\":{\"code\":1") && cached.contains("\"member_list\""));
		for (String name : new String[] {"Alice Chan", "Bob Lee", "Grace Lin"}) assertTrue(name, cached.contains(name));
	}

	@Test
	public void loginFormChecksInOrderBeforeAnyRequest() {
		LoginActivity login = launch(new Intent());
		tapLogin(login, "", "");
		assertEquals(login.getString(R.string.login_alert_email), dialogMessage());
		tapLogin(login, "alice", "");
		assertEquals(login.getString(R.string.login_alert_password), dialogMessage());
		tapLogin(login, "alice", "secret1");
		assertEquals(login.getString(R.string.login_alert_email_valid), dialogMessage());
		((TextView) login.findViewById(R.id.login_password)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertEquals("", SPManager.loadEmail(login));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void versionComparisonIsNumericPerPart() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("6.1.0", Version.getAppVersion(c));
		assertFalse(Version.haveUpdate(c, "6.1.0"));
		assertFalse(Version.haveUpdate(c, "6.1"));
		assertFalse(Version.haveUpdate(c, "6.0.9"));
		assertFalse(Version.haveUpdate(c, "5.10.10"));
		assertFalse(Version.haveUpdate(c, ""));
		assertFalse(Version.haveUpdate(c, null));
		assertTrue(Version.haveUpdate(c, "6.1.1"));
		assertTrue(Version.haveUpdate(c, "6.10"));
		assertTrue(Version.haveUpdate(c, "7"));
		assertTrue(Version.haveUpdate(c, " 6.2.0-beta "));
	}

	@Test
	public void emailValidation() {
		// The valid forms include dots and a plus in the local part plus a multi-level domain; the
		// rejects include a missing domain dot and an inner space.
		assertTrue(ValidateUtils.isEmailValid("alice@example.com"));
		assertTrue(ValidateUtils.isEmailValid("first.last+conf@mail.example.org"));
		for (String bad : new String[] {null, "", "alice", "alice@", "@example.com", "alice@example", "alice @example.com"})
			assertFalse(bad, ValidateUtils.isEmailValid(bad));
	}

	// ---- helpers -------------------------------------------------------------------------------

	private static LoginActivity launch(Intent intent) {
		// setup() runs the create, start and resume steps; settle then lets startup requests and
		// dialogs finish before the test looks.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		settle();
		return login;
	}

	/**
	 * Both fields are overwritten on every call, so earlier text never leaks into the next
	 * attempt.
	 */
	private static void tapLogin(LoginActivity login, String email, String password) {
		((TextView) login.findViewById(R.id.login_email)).setText(email);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login).performClick();
		// Settling after the click lets the login request and its dialog or next screen finish.
		settle();
	}

	/**
	 * Assumes the view with that id is a TextView; any other view type throws ClassCastException.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the same preferences file SPManager uses, so tests can read and plant raw values.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SPManager.SP_NAME, Context.MODE_PRIVATE);
	}

	private static Fragment shown(MainActivity main) {
		// The fragment currently in the main content container, or null if none is there.
		return main.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	/** Taps the event-type spinner and picks the entry at index, as a user does. */
	private static void pickChoice(EventActivity events, int index) {
		events.findViewById(R.id.event_choice_spinner).performClick();
		// The spinner opens its choices as a dialog, so the latest dialog's item is clicked.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		settle();
	}

	private static Intent startedFrom(android.app.Activity from) {
		// A one-slot array lets the lambda store the intent it polled; it stays null if nothing is
		// recorded before waitFor returns.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Taps the event row and builds the main screen it asks for, keeping its lifecycle controller. */
	private static ActivityController<MainActivity> mainController(EventActivity events, String title) {
		ListView list = (ListView) events.findViewById(R.id.event_listview);
		// Holds -1 until the polled row index is found.
		int[] row = {-1};
		waitFor(() -> (row[0] = rowWithText(list, title)) >= 0);
		list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], 0);
		// MainActivity is built from the recorded intent rather than by a helper, so the
		// controller stays available for pause and resume.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, startedFrom(events)).setup();
		settle();
		return c;
	}

	private String get(String path) throws Exception {
		// Reads the stub server directly over HTTP, bypassing the app, to see server-side state
		// such as session validity.
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

}
