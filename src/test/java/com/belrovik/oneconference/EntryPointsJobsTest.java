/*
 * Robolectric tests that drive the app's outside entry points against a fresh server for each
 * test. Push data messages go through MyFirebaseMessagingService, and the tap intent saved in the
 * posted notification is replayed into LoginActivity, which the tests follow through EventActivity
 * to MainActivity. VIEW links are handed to the running MainActivity through the instrumentation's
 * onNewIntent. Files are turned into content URIs by FileProvider and queried back through the
 * content resolver. The FCM token and FileProvider's path cache are static and outlive a test, so
 * tearDown clears both before the next test runs.
 */
package com.belrovik.oneconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belrovik.oneconference.content.activityfeed.ActivityFeedFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedLikePeopleFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedPostFragment;
import com.belrovik.oneconference.content.member.MemberDetailsFragment;
import com.belrovik.oneconference.content.member.NotificationFragment;
import com.belrovik.oneconference.content.registration.RegistrationFormFragment;
import com.belrovik.oneconference.content.registration.RegistrationFragment;
import com.belrovik.oneconference.content.survey.SurveyFragment;
import com.belrovik.oneconference.fcm.MyFirebaseInstanceIDService;
import com.belrovik.oneconference.fcm.MyFirebaseMessagingService;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.SPManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualevex.fgelv.lib.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Issue 10: push notifications (J11, J05, J10's token refresh), the app's deep links (jobs.md §K), the file providers
 * (J55), analytics screen views (J56), CampaignReceiver (J57) and EventCustomService (J58).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class EntryPointsJobsTest {
	/**
	 * The dialog text the feed shows when the event's saved registration status invites sign-up,
	 * read back through AppDriver.dialogMessage().
	 */
	private static final String REGISTER_MESSAGE =
			"Registration for Harbour Tech Summit is open. Tap Register on the agenda page to sign up.";
	/**
	 * Replaced in every setUp, so each test starts from the seeded data; j10 reads from it the
	 * push token stored for member id "1".
	 */
	private StubServer server;
	/**
	 * The Robolectric application, used for system services, the package manager and the content
	 * resolver.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// startServer stops any earlier server, starts one on a free port and points the app at it
		// through a system property.
		server = AppDriver.startServer();
		// Robolectric gives each test a new application, so services such as NotificationManager
		// start empty.
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		// The FCM token is static; without this a token set in j10 would still be there when the
		// next test logs in.
		FirebaseInstanceId.getInstance().setToken(null);
		// Without this, FileProvider would keep roots resolved against an earlier test's external
		// storage.
		clearProviderPaths();
	}

	// ---- J11 + J05 push notifications --------------------------------------------------------------

	@Test
	public void j11PushShowsNotificationThatOpensTheApp() {
		// Arguments alternate key and value; open_type "event" with an id and a posts_id is the
		// case that gives the tap intent eventID and posts_id extras.
		Notification n = push("MSG", "Erin Ho commented on your post.", "title", "Harbour Tech Summit",
				"open_type", "event", "id", "1", "posts_id", "4");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel has to exist before posting, because Android 8 and later does not show a
		// notification whose channel is unknown.
		assertNotNull(nm.getNotificationChannel("One_Touch"));
		assertEquals("One_Touch", n.getChannelId());
		assertEquals("Harbour Tech Summit", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Erin Ho commented on your post.", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(R.drawable.notification_appicon, n.getSmallIcon().getResId());
		assertNotNull(n.getLargeIcon());
		assertTrue(n.contentIntent.isImmutable()); // required from Android 12 (the app targets 34)
		// The saved intent is the one the PendingIntent wraps, so it is what Android would start
		// when the user taps.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
		// Masking checks that both flags are set and lets any other flags through.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		assertEquals(flags, tap.getFlags() & flags);
		assertTrue(tap.getBooleanExtra("openNotification", false));
		assertEquals("1", tap.getStringExtra("eventID"));
		// posts_id is passed on unchanged, so the later screens can open that one post.
		assertEquals("4", tap.getStringExtra("posts_id"));
		// The manifest hands FCM's messages to this service.
		List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
				new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
		// Only the first service that resolves is checked; it has to be the app's own messaging
		// service.
		assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
	}

	@Test
	public void j11PushRules() {
		// No title: the app name; another type than "event", or no id: a plain tap that opens the login screen.
		Notification n = push("MSG", "Doors open at 08:30.", "open_type", "general", "id", "1");
		// A message with no title key falls back to the app_name string resource.
		assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// open_type "general" is not "event", so the tap gets no openNotification extra and only
		// opens the login screen.
		assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("openNotification"));
		// open_type "event" with no id: the tap intent carries no eventID.
		n = push("MSG", "Session moved", "title", "Agenda", "open_type", "event");
		assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("eventID"));
		// One notification id: each new message replaces the one before.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two pushes in this test but one notification left, because both are posted under the
		// same id.
		assertEquals(1, shadowOf(nm).size());
		// The second push, titled "Agenda", is the one kept.
		assertEquals("Agenda", shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void j05NotificationWithPostOpensThatPost() throws Exception {
		// Logging in first saves the session, so LoginActivity passes the tap on instead of
		// stopping at the login form.
		AppDriver.login("alice@example.com", "secret1");
		Intent tap = tapIntent(push("MSG", "Carol Wong mentioned you in a post.", "open_type", "event", "id", "1",
				"posts_id", "4"));
		// The tap goes through LoginActivity, then EventActivity, then MainActivity.
		MainActivity main = openFromNotification(tap);
		// waitFor is needed because the post arrives through an asynchronous request after
		// MainActivity starts.
		assertTrue(AppDriver.waitFor(() -> top(main) instanceof ActivityFeedPostFragment
				&& texts(main).contains("come and visit us at booth B12!")));
		// rowsOf leaves out header and footer rows, so 1 means the list holds only the post named
		// in posts_id.
		assertEquals(1, rowsOf(top(main), R.id.activityfeed_listview));
	}

	@Test
	public void j05NotificationForEventOpensItsNotificationsWithTheEventSetUp() throws Exception {
		// Logged in, no event chosen yet: nothing of the event is saved.
		AppDriver.login("alice@example.com", "secret1");
		// This push has no posts_id, so the app opens the event's notification list instead of a
		// post.
		MainActivity main = openFromNotification(tapIntent(push("MSG", "Doors open at 08:30.", "open_type", "event",
				"id", "1")));
		// The fragment and its text both arrive asynchronously, so the wait polls for the two
		// together.
		assertTrue(AppDriver.waitFor(() -> top(main) instanceof NotificationFragment
				&& texts(main).contains("Doors open at 08:30. The registration desk is at the Hall A entrance.")));
		// The event id comes from the push data, since no event had been chosen after logging in.
		assertEquals("1", main.getEventID());
		// The event name in the header has to have been fetched and saved for the event, because
		// nothing of it was saved before.
		assertEquals("Harbour Tech Summit",
				((TextView) top(main).getView().findViewById(R.id.notification_title_eventName)).getText().toString());
		// The feed's registration prompt reads the event's saved registration status.
		AppDriver.tapMenu(main, R.id.menu_activity_feed);
		// The menu tap replaces the top fragment with the feed.
		assertTrue(top(main) instanceof ActivityFeedFragment);
		// The prompt appearing here shows that the registration status saved while entering from
		// the notification is read by the feed.
		assertEquals(REGISTER_MESSAGE, AppDriver.dialogMessage());
	}

	@Test
	public void j05EntryRules() {
		// No saved session: the login screen stays.
		Intent tap = tapIntent(push("MSG", "Doors open", "open_type", "event", "id", "1", "posts_id", "4"));
		// setup runs the whole create, start and resume sequence with the tap intent as the launch
		// intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
		AppDriver.settle();
		// Nothing started and the activity not finishing together mean the user stays on the login
		// form.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.login_login).isShown());
		// FCM's own tray notification (app in the background) hands the data keys over as they are: id is the event.
		AppDriver.login("alice@example.com", "secret1");
		// This is the intent FCM's own tray notification delivers: raw data keys, with no
		// openNotification flag and no eventID.
		Intent tray = new Intent(app, LoginActivity.class).putExtra("open_type", "event").putExtra("id", "1")
				.putExtra("posts_id", "4");
		login = Robolectric.buildActivity(LoginActivity.class, tray).setup().get();
		// Read straight after setup without waiting, so the forward to EventActivity has to happen
		// while the activity is being created.
		Intent events = shadowOf(login).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), events.getComponent().getClassName());
		// The raw id key is passed on under posts_eventID, which is how the event screen gets the
		// event to open.
		assertEquals("1", events.getStringExtra("posts_eventID"));
		assertEquals("4", events.getStringExtra("posts_id"));
		assertTrue(events.getBooleanExtra("openNotification", false));
	}

	// ---- J10 token refresh --------------------------------------------------------------------------

	@Test
	public void j10TokenRefreshSavesAndSendsToken() {
		// No member saved: the token is kept for later, nothing is sent.
		FirebaseInstanceId.getInstance().setToken("fcm-token-1");
		// onTokenRefresh is called directly on the created service, as FCM would call it when the
		// token changes.
		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
		AppDriver.settle();
		// With no member saved, the token is only stored locally, for sending once someone logs
		// in.
		assertEquals("fcm-token-1", SPManager.loadGCMToken(app));
		// The server has no token for member "1", so no request was sent.
		assertNull(server.pushToken("1"));
		// A member is saved: a new token is saved and registered with the server.
		AppDriver.login("alice@example.com", "secret1");
		// The new token only reaches the service once onTokenRefresh reads it from
		// FirebaseInstanceId.
		FirebaseInstanceId.getInstance().setToken("fcm-token-2");
		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
		// The registration is sent in the background, so the test waits until the server has
		// stored the token.
		assertTrue(AppDriver.waitFor(() -> "fcm-token-2".equals(server.pushToken("1"))));
		assertEquals("fcm-token-2", SPManager.loadGCMToken(app));
		// The service logs its Volley result under its tag; an empty body after "onResponse: " is
		// what this server answers.
		assertEquals("onResponse: ", AppDriver.resultLogged("MyFirebaseIIDService"));
	}

	// ---- deep links (jobs.md §K) ------------------------------------------------------------------

	@Test
	public void feedLinkReachesMainActivityThroughItsLinkFilter() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		// The pull-to-refresh wrapper holds the real ListView that the adapter is attached to.
		ListView list = ((PullToRefreshListView) top(main).getView().findViewById(R.id.activityfeed_listview))
				.getRefreshableView();
		int[] row = {-1};
		assertTrue(AppDriver.waitFor(() -> (row[0] = AppDriver.rowWithText(list, "booth B12")) >= 0));
		// getView builds the row on its own, outside any window, so it has no size yet.
		View item = list.getAdapter().getView(row[0], null, list);
		// An exact width and an unspecified height give the content TextView the Layout that
		// tapText needs; without measuring, getLayout returns null.
		item.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
		while (shadowOf(main).getNextStartedActivity() != null) ;
		// The loop above empties the intents started earlier, so the next intent read is the one
		// the link sends.
		tapText((TextView) item.findViewById(R.id.post_item_content), "#Expo");
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The hashtag link carries the tag as a query parameter on the app's own scheme.
		assertEquals("oneconference://hashtag?tag=Expo", link.getDataString());
		// Resolving against the manifest shows that MainActivity's intent filter accepts this
		// link.
		ActivityInfo target = main.getPackageManager().resolveActivity(link, 0).activityInfo;
		assertEquals(MainActivity.class.getName(), target.name);
		// singleTop sends the link to the running MainActivity through onNewIntent, which is what
		// deliver does.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, target.launchMode);
		deliver(main, link);
		assertTrue(top(main) instanceof ActivityFeedFragment);
		ListView tagged = ((PullToRefreshListView) top(main).getView().findViewById(R.id.activityfeed_listview))
				.getRefreshableView();
		// The tag's feed is loaded by a new request, so the test waits for the tagged post.
		assertTrue(AppDriver.waitFor(() -> AppDriver.rowWithText(tagged, "booth B12") >= 0));
		// A post without #Expo must not appear in the filtered feed.
		assertEquals(-1, AppDriver.rowWithText(tagged, "What a view from the venue"));
		// The feed's title becomes the tag name, without the '#'.
		assertEquals("Expo", ((TextView) top(main).getView().findViewById(R.id.activityfeed_title)).getText().toString());
	}

	@Test
	public void deepLinksOpenTheirScreens() {
		MainActivity main = AppDriver.enterEvent();
		// The scheme comes from a string resource, so these links follow it if it is changed.
		String scheme = main.getString(R.string.url_scheme_prefix) + "://";
		// A member link needs m_id; staff_id goes along with it.
		deliver(main, scheme + "member?m_id=2&staff_id=1002");
		assertTrue(top(main) instanceof MemberDetailsFragment);
		// The member's details come from the server, so the test waits for the name.
		assertTrue(AppDriver.waitFor(() -> texts(main).contains("Bob Lee")));
		deliver(main, scheme + "other_like?post_id=2");
		assertTrue(top(main) instanceof ActivityFeedLikePeopleFragment);
		deliver(main, scheme + "askQuestion");
		assertTrue(top(main) instanceof SurveyFragment);
		// hashtag with no tag parameter still opens a feed.
		deliver(main, scheme + "hashtag");
		assertTrue(top(main) instanceof ActivityFeedFragment);
		// Alice has not registered for the Summit and its form is open: the form.
		deliver(main, scheme + "register");
		// Which screen register opens depends on the saved registration status; this member has
		// not registered and the form is open.
		assertTrue(top(main) instanceof RegistrationFormFragment);
		// An unknown host, or a link without its parameter, does nothing.
		Fragment before = top(main);
		// Checking the back stack depth as well shows that nothing was pushed under the same top
		// fragment.
		int depth = main.getSupportFragmentManager().getBackStackEntryCount();
		// The cases: member without m_id, other_like without post_id, and a host the app does not
		// handle.
		for (String s : new String[] {"member?staff_id=1002", "other_like", "agenda?m_id=2"}) {
			deliver(main, scheme + s);
			// The link is the assertion message, so a failure names the link that changed the
			// screen.
			assertSame(s, before, top(main));
			assertEquals(s, depth, main.getSupportFragmentManager().getBackStackEntryCount());
		}
	}

	@Test
	public void registerLinkFollowsTheSavedStatus() {
		// Registered (Carol): her registration; past the deadline (the forum): its closed message.
		MainActivity carol = AppDriver.chooseEvent(AppDriver.login("carol@example.com", "exhibit1"), "Harbour Tech Summit");
		deliver(carol, "oneconference://register");
		// A registered member gets her registration details instead of the form.
		assertTrue(top(carol) instanceof RegistrationFragment);
		SPManager.clearMyMemberInfo(carol); // signed out, as J09 leaves it
		// Logging in again saves a new member, and this event's saved status says registration has
		// closed.
		MainActivity forum = AppDriver.chooseEvent(AppDriver.login("alice@example.com", "secret1"), "Design Leaders Forum");
		Fragment before = top(forum);
		deliver(forum, "oneconference://register");
		// The closed message is shown as a dialog.
		assertEquals("Registration for the forum closed yesterday.", AppDriver.dialogMessage());
		// No fragment is opened, so the screen under the dialog stays the same.
		assertSame(before, top(forum));
	}

	// ---- J55 file providers, J56 analytics, J57 receiver, J58 service -------------------------------------

	@Test
	public void j55FileProvidersServeSharedFiles() throws Exception {
		// The cache is cleared here as well, because static paths may still hold another test's
		// storage.
		clearProviderPaths();
		// FileProvider's external roots need the external storage to be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// served returns name, size and type; the size is 3 because "pdf" is written as three
		// UTF-8 bytes.
		assertEquals("Agenda.pdf 3 application/pdf", served(app.getPackageName() + ".provider",
				write(new File(external(Constants.OneConferenceFolder), "Agenda.pdf"), "pdf")));
		// The album folder is served under the same provider authority as the app's main folder.
		assertEquals("1700000000000.jpg 5 image/jpeg", served(app.getPackageName() + ".provider",
				write(new File(external(Constants.OneConferenceAlbumFolder), "1700000000000.jpg"), "photo")));
		// The camera file is served by a second authority; "camera" is 6 bytes.
		assertEquals("photo.jpg 6 image/jpeg", served("com.belrovik.oneconference.fileprovider",
				write(FileUtil.getPhotoFileUri(app, "photo.jpg"), "camera")));
		// The MIME type comes from the file extension, so ".mp4" gives video/mp4; "movie" is 5
		// bytes.
		assertEquals("video.mp4 5 video/mp4", served("com.belrovik.oneconference.fileprovider",
				write(FileUtil.getPhotoFileUri(app, "video.mp4"), "movie")));
	}

	@Test
	public void j56ScreenViewsGoToTheAppTracker() {
		// The manifest's application class is created, which is what holds the analytics tracker.
		assertTrue(app instanceof OneConferenceApplication);
		assertNotNull(((OneConferenceApplication) app).getGATracker());
		// Entering the event opens the feed, which logs the first screen view.
		MainActivity main = AppDriver.enterEvent();
		AppDriver.tapMenu(main, R.id.menu_agenda);
		List<String> logged = new ArrayList<>();
		// The tracker writes each screen view to the log under GALogger, as "Log: " followed by
		// the screen name.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GALogger")) logged.add(item.msg);
		// A screen name is the event name, an underscore and the screen.
		assertTrue(logged.toString(), logged.contains("Log: Harbour Tech Summit_Feed"));
		assertTrue(logged.toString(), logged.contains("Log: Harbour Tech Summit_Agenda"));
	}

	@Test
	public void j57j58ReceiverAndServiceAreDeclaredAndStart() throws Exception {
		PackageManager pm = app.getPackageManager();
		ActivityInfo receiverInfo = pm.getReceiverInfo(new ComponentName(app, CampaignReceiver.class), 0);
		// Not exported: only the app itself can send to this receiver.
		assertFalse(receiverInfo.exported);
		// Building the class named in the manifest by reflection shows that the declared name
		// loads and has a public no-argument constructor.
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receiverInfo.name).newInstance();
		// An intent with no extras must not make onReceive throw.
		receiver.onReceive(app, new Intent().setComponent(new ComponentName(app, CampaignReceiver.class)));
		assertFalse(pm.getServiceInfo(new ComponentName(app, EventCustomService.class), 0).exported);
		Intent start = new Intent(app, EventCustomService.class);
		// Robolectric records the start but does not run the service.
		app.startService(start);
		// The recorded start matches the component asked for.
		assertEquals(start.getComponent(), shadowOf(app).getNextStartedService().getComponent());
		// The service is built by hand and runs onCreate and then onStartCommand with flags 0 and
		// start id 1.
		EventCustomService service = Robolectric.buildService(EventCustomService.class, start).create().startCommand(0, 1).get();
		// onBind returns null, so the service cannot be bound.
		assertNull(service.onBind(start));
	}

	// ---- helpers ----------------------------------------------------------------------------------

	/** Hands the data message to the app's push service, as FCM does; returns the notification on screen. */
	private Notification push(String... keyValues) {
		// Keys sit at even indexes and each value at the index after; a key with no value throws
		// ArrayIndexOutOfBoundsException.
		Map<String, String> data = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
		// onMessageReceived is called directly on the created service, the way FCM hands over a
		// data message.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every message is posted under one id, so index 0 is always the newest notification.
		return shadowOf(nm).getNotification(0);
	}

	private static Intent tapIntent(Notification n) {
		// The saved intent is what a tap on the notification would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Taps the notification: the login screen it opens passes on to the event screen, then to the main screen. */
	private static MainActivity openFromNotification(Intent tap) {
		// A new LoginActivity is built with the tap as its launch intent, as Android starts it
		// from the notification.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
		return AppDriver.next(AppDriver.next(login, EventActivity.class), MainActivity.class);
	}

	/** Delivers a link to the running MainActivity, as Android does for its singleTop link filter. */
	private static void deliver(MainActivity main, Object link) {
		// A String is parsed into a VIEW intent; an Intent is passed on unchanged.
		Intent intent = link instanceof Intent ? (Intent) link : new Intent(Intent.ACTION_VIEW, Uri.parse((String) link));
		// The instrumentation calls onNewIntent on the activity that is already running, which is
		// how singleTop delivery works.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
		// The screen the link opens may load data, so pending requests are given time to finish.
		AppDriver.settle();
	}

	private static Fragment top(MainActivity main) {
		// R.id.main is the container that holds the current screen's fragment.
		return main.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	private static String texts(MainActivity main) {
		// The texts are joined with "|" so that tests can look for a phrase anywhere on the screen
		// with contains.
		return String.join("|", AppDriver.visibleTextsAll(main.getWindow().getDecorView()));
	}

	/** Number of rows (headers left out) in the pull-to-refresh list of that fragment. */
	private static int rowsOf(Fragment f, int listId) {
		// The adapter may still be null before the first answer comes, which counts as no rows.
		ListView list = ((PullToRefreshListView) f.getView().findViewById(listId)).getRefreshableView();
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Touches down and up on the middle of that text in the view, as a finger does. */
	private static void tapText(TextView tv, String text) {
		// The offset is the middle of the first match; for "#Expo" found at index 10 it is 10 + 5
		// / 2 = 12.
		int off = tv.getText().toString().indexOf(text) + text.length() / 2;
		// The layout exists only after the view has been measured and laid out, which the caller
		// does first.
		Layout layout = tv.getLayout();
		int line = layout.getLineForOffset(off);
		// The layout's x is inside the text area, so the left padding is added to get view
		// coordinates.
		float x = layout.getPrimaryHorizontal(off) + tv.getTotalPaddingLeft();
		// y is the middle of the line the offset is on, moved down by the top padding.
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.getTotalPaddingTop();
		long t = SystemClock.uptimeMillis();
		// DOWN and UP are 50 ms apart at the same point, a quick tap rather than a long press.
		tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The code's folder on this test's external storage. Under Robolectric each test has its own external storage,
	 * while static folders (and FileProvider's static path cache) keep those of the test that first loaded them.
	 */
	private static File external(String codeFolder) {
		// Only the last name part of the code's folder is kept and placed under this test's
		// external storage; a folder ending in "OneConference" becomes that name under the current
		// storage.
		return new File(Environment.getExternalStorageDirectory(), new File(codeFolder).getName());
	}

	/** Empties FileProvider's path cache, as a new app process starts with it empty. */
	private static void clearProviderPaths() throws Exception {
		// sCache is a private static field of FileProvider, so it is reached by reflection.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	private static File write(File file, String text) throws Exception {
		// Parent folders are created first, because a new test's external storage starts empty.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The file's size is the byte count of the UTF-8 text, which served reports.
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** The file's content URI from that authority; what the provider tells a receiving app of it: "name size type". */
	private String served(String authority, File file) {
		// getUriForFile throws if no path configured for the authority covers the file.
		Uri uri = FileProvider.getUriForFile(app, authority, file);
		assertEquals(authority, uri.getAuthority());
		// With a null projection, FileProvider's cursor returns the display name and size columns.
		try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			// getType asks the provider, so the type comes from the file extension.
			return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " "
					+ c.getLong(c.getColumnIndex(OpenableColumns.SIZE)) + " " + app.getContentResolver().getType(uri);
		}
	}
}
