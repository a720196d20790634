/*
 * Robolectric tests that drive the app through AppDriver against a stub server: they open the
 * agenda, a session page, the ask-question form, the mini expo and session documents, then check
 * the visible texts, the intents started, the permission requests and the questions the server has
 * stored. setUp gives each test a new server, a FileProvider with no cached roots and an empty
 * download folder, so no test sees files from another. The private helpers wrap fragment
 * navigation and view search. Each one waits or settles before returning, so asynchronous loads
 * have finished before the next assertion runs.
 */
package com.belrovik.oneconference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.oneconference.content.activityfeed.ActivityFeedFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedNewPostFragment;
import com.belrovik.oneconference.content.agenda.AgendaAskQuestionDetailFragment;
import com.belrovik.oneconference.content.agenda.AgendaDetailsFragment;
import com.belrovik.oneconference.content.agenda.AgendaFragment;
import com.belrovik.oneconference.content.agenda.AgendaOrganizerDetailsWrapperFragment;
import com.belrovik.oneconference.content.media.MediaPhotoGalleryFragment;
import com.belrovik.oneconference.content.miniExpo.MiniExpoFloorDetailFragment;
import com.belrovik.oneconference.content.miniExpo.MiniExpoFragment;
import com.belrovik.oneconference.content.miniExpo.MiniExpoRoomDetailFragment;
import com.belrovik.oneconference.content.survey.TimeFilterFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.object.EventInfo;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** Issue 4: agenda, a session (details, downloads, feed, questions), the mini expo and opening documents (J15-J19, J44). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class AgendaJobsTest {
	/**
	 * The session title the session tests tap in the agenda; the same string comes back as the
	 * feed's tag argument and as the hashtag of a new post.
	 */
	private static final String SESSION = "Building Mobile Apps at Scale";
	/**
	 * Set anew in each setUp. Tests stop it to act offline, and questions() reads from its base
	 * URL.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test, so questions posted by one test do not show up in another's
		// lists.
		server = AppDriver.startServer();
		// Constants fixes the cache folder once per JVM and FileProvider keeps its roots: put the device's storage
		// where Constants saw it (on a device it never moves) and let FileProvider read it afresh.
		ShadowEnvironment.setExternalStorageDirectory(new File(Constants.OneConferenceFolder).getParentFile().toPath());
		// Reflection on FileProvider's private static sCache map. Clearing it makes the provider
		// rebuild its roots from the storage directory set just above; this depends on that field
		// name.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// listFiles returns null when the folder does not exist yet, hence the null check in the
		// loop.
		File[] cached = new File(Constants.OneConferenceFolder).listFiles();
		for (int i = 0; cached != null && i < cached.length; i++) cached[i].delete();
	}

	@Test
	public void agendaShowsEventHeaderAndSessionsByDay() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		// A viewer for the geo scheme has to be installed, or the address tap would have no
		// activity to resolve to.
		install("com.google.android.apps.maps", "geo", null);
		View root = openAgenda(main).getView();
		shows(root, "Harbour Tech Summit", "Harbour Convention Centre, Hall A, Hong Kong",
				"Summit website", "Harbour Tech Expo", "10:00 AM - 6:00 PM", "09:00 - 10:00", "Opening Keynote", "Register");
		ImageView image = (ImageView) root.findViewById(R.id.agenda_image);
		// waitFor polls until the image loader has set a bitmap; it returns false on timeout,
		// which fails the assertTrue.
		assertTrue(AppDriver.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
		assertTrue(shadowOf((WebView) root.findViewById(R.id.agenda_event_content)).getLastLoadDataWithBaseURL().data
				.contains("Three days of talks"));
		// Sessions are grouped by day, all expanded; a past one is grey, one still to come black.
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) root.findViewById(R.id.agenda_listview);
		ExpandableListView days = pull.getRefreshableView();
		// One group per day, three in the stub data, and each is checked to be expanded.
		assertEquals(3, days.getExpandableListAdapter().getGroupCount());
		for (int i = 0; i < 3; i++) assertTrue(days.isGroupExpanded(i));
		// find returns the first shown match, here the keynote row at the top of the list.
		assertEquals(main.getColor(R.color.medium_grey), ((TextView) find(root, "Opening Keynote")).getCurrentTextColor());
		// showRow scrolls first, because the last session of the last day may be below the screen.
		assertEquals(main.getColor(R.color.black), ((TextView) showRow(days, "Closing Remarks")).getCurrentTextColor());
		// The address opens Google Maps on it.
		days.setSelection(0);
		AppDriver.settle();
		tap(root, "Harbour Convention Centre, Hall A");
		// The address goes URL-encoded after geo:0,0?q=, with spaces as %20 and commas as %2C.
		assertEquals("geo:0,0?q=Harbour%20Convention%20Centre%2C%20Hall%20A%2C%20Hong%20Kong", nextStarted(main).getDataString());
		// Pulling the list down reloads the details and the agenda.
		EventInfo before = Constants.eventInfo;
		AppDriver.drag(pull);
		// Waits for both the new info and the end of the refresh indicator, so the drag has run
		// its whole course.
		assertTrue(AppDriver.waitFor(() -> Constants.eventInfo != before && !pull.isRefreshing()));
	}

	@Test
	public void agendaOfEventWithoutFormLinkOrExpoHidesThem() {
		EventActivity events = AppDriver.login("alice@example.com", "secret1");
		events.findViewById(R.id.event_choice_spinner).performClick();
		// Picks the second entry of the event dialog that the spinner opened; chooseEvent then
		// enters the named event.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		View root = openAgenda(AppDriver.chooseEvent(events, "Mobile Dev Day")).getView();
		shows(root, "Mobile Dev Day", "Science Park, Hong Kong");
		// GONE is checked on the view itself, while isShown below is also false when any ancestor
		// is hidden.
		assertEquals(View.GONE, root.findViewById(R.id.agenda_registration).getVisibility());
		assertFalse(root.findViewById(R.id.agenda_event_url_layout).isShown());
		assertFalse(root.findViewById(R.id.agenda_mini_expo_layout).isShown());
	}

	@Test
	public void sessionShowsDetailsSpeakersQnaAndDownloads() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		grantStorage();
		View root = openSession(main).getView();
		shows(root, SESSION, "10:30 - 12:00", "Room 201", "Session page", "Speakers", "Bob Lee", "Grace Lin", "Q&A",
				"Will the slides be shared?", "Downloads", "Session slides");
		// A speaker row opens that speaker's details page, which must show the speaker's name and
		// title.
		tap(root, "Grace Lin");
		shows(top(main, AgendaOrganizerDetailsWrapperFragment.class).getView(), "Grace Lin", "Head of Cloud");
		back(main);
		// The video goes to a player, the photo to the gallery.
		showRow((AbsListView) root.findViewById(R.id.agendadetails_listview), "Demo recording");
		tap(root, "Demo recording");
		Intent video = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		// endsWith is used because the URL's base comes from the stub server.
		assertTrue(video.getDataString(), video.getDataString().endsWith("/files/mobile_demo.mp4"));
		View photo = root.findViewById(R.id.preMeeting_photo_left);
		while (!photo.hasOnClickListeners()) photo = (View) photo.getParent();
		photo.performClick();
		top(main, MediaPhotoGalleryFragment.class);
	}

	@Test
	public void postingToSessionOpensItsFeed() {
		MainActivity main = AppDriver.enterEvent();
		View root = openSession(main).getView();
		root.findViewById(R.id.agendadetails_sectionfeed).performClick();
		// The section feed button opens the feed filtered by the session title.
		assertEquals(SESSION, top(main, ActivityFeedFragment.class).getArguments().getString("tag"));
		back(main);
		root.findViewById(R.id.agendadetails_addnewpost).performClick();
		View composer = top(main, ActivityFeedNewPostFragment.class).getView();
		((TextView) composer.findViewById(R.id.feed_newpost_content)).setText("Great talk on release trains");
		composer.findViewById(R.id.feed_newpost_submit).performClick();
		// Back on the session page, the posted event opens the session's feed, which shows the new post.
		ActivityFeedFragment feed = top(main, ActivityFeedFragment.class);
		assertEquals(SESSION, feed.getArguments().getString("tag"));
		// The post appears with "#" and the session title appended, which shows it was tagged with
		// the session.
		assertTrue(AppDriver.waitFor(() -> find(feed.getView(), "Great talk on release trains #" + SESSION) != null));
		// Shown again later, the session page does not open the feed a second time.
		back(main);
		AppDriver.settle();
		// After going back and settling, the session page stays on top, so the feed is not opened
		// a second time.
		assertTrue(top(main) instanceof AgendaDetailsFragment);
	}

	@Test
	public void askSessionSpeakersAQuestion() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		openSession(main);
		View ask = openAsk(main);
		shows(ask, "Henry Park", "A", "Z");
		// This session's speakers come ticked; tapping Henry adds him.
		ticks(ask, true, true, false);
		AbsListView list = (AbsListView) ask.findViewById(R.id.survey_ask_question_listview);
		// Position 2 is Henry's index in that same order; the id argument is not checked here.
		list.performItemClick(row(list, "Henry Park"), 2, 0);
		AppDriver.settle();
		ticks(ask, true, true, true);
		((TextView) ask.findViewById(R.id.survey_ask_question_content)).setText("How do you test at scale?");
		// Ticking anonymous is why member_name is expected to be empty below.
		ask.findViewById(R.id.survey_ask_question_anonymous_checkbox).performClick();
		ask.findViewById(R.id.survey_ask_question_submit).performClick();
		top(main, AgendaDetailsFragment.class);
		// "2" is this session's agenda id on the stub server; get(0) is the newest question.
		Map<String, Object> q = questions(main, "2").get(0);
		// The server keeps the question text URL-encoded, so it is decoded before the comparison.
		assertEquals("How do you test at scale?", URLDecoder.decode((String) q.get("question"), "UTF-8"));
		assertEquals("", q.get("member_name"));
		assertEquals("[101, 102, 103]", speakerIds(q));
	}

	@Test
	public void askQuestionTimeFilterAndChecks() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		openSession(main);
		View ask = openAsk(main);
		TextView submit = (TextView) ask.findViewById(R.id.survey_ask_question_submit);
		TextView content = (TextView) ask.findViewById(R.id.survey_ask_question_content);
		// Submit stays off while the question is empty or only spaces.
		assertFalse(submit.isClickable());
		content.setText("   ");
		assertFalse(submit.isClickable());
		assertEquals(0.5f, submit.getAlpha(), 0.001f);
		// Another session picked in the time filter: only its speaker is ticked, and the question goes to that session.
		ask.findViewById(R.id.ll_time).performClick();
		tap(top(main, TimeFilterFragment.class).getView(), "Cloud Native Workshop");
		top(main, AgendaAskQuestionDetailFragment.class);
		ticks(ask, false, true, false);
		content.setText("Which service mesh?");
		assertTrue(submit.isClickable());
		submit.performClick();
		top(main, AgendaDetailsFragment.class);
		// Agenda id "3" is the workshop that was picked; only speaker 102 went with it.
		assertEquals("[102]", speakerIds(questions(main, "3").get(0)));
		// Anonymous was not ticked this time, so the logged-in member's name is stored with the
		// question.
		assertEquals("Alice Chan", questions(main, "3").get(0).get("member_name"));
		// "All sessions" ticks nobody, so the question goes to every listed speaker, without a session.
		openAsk(main).findViewById(R.id.ll_time).performClick();
		tap(top(main, TimeFilterFragment.class).getView(), "All sessions");
		ask = top(main, AgendaAskQuestionDetailFragment.class).getView();
		ticks(ask, false, false, false);
		((TextView) ask.findViewById(R.id.survey_ask_question_content)).setText("Any book tips?");
		ask.findViewById(R.id.survey_ask_question_submit).performClick();
		top(main, AgendaDetailsFragment.class);
		// Asking for agenda id "" lists the questions that were sent without a session.
		assertEquals("[101, 102, 103]", speakerIds(questions(main, "").get(0)));
		// With no speaker list loaded (the server is gone), Submit only alerts.
		server.stop();
		ask = openAsk(main);
		((TextView) ask.findViewById(R.id.survey_ask_question_content)).setText("Anyone there?");
		ask.findViewById(R.id.survey_ask_question_submit).performClick();
		// dialogMessage returns the text of the alert on screen.
		assertEquals(main.getString(R.string.survey_ask_question_no_speaker), AppDriver.dialogMessage());
	}

	@Test
	public void miniExpoFloorsAndRoomsFromAgenda() {
		MainActivity main = AppDriver.enterEvent();
		tap(openAgenda(main).getView(), "Harbour Tech Expo");
		View expo = top(main, MiniExpoFragment.class).getView();
		shows(expo, "Harbour Tech Expo", "Level 1", "Robotics and start-ups", "Level 2", "Cloud and data");
		View floorRow = find(expo, "Level 2");
		while (!floorRow.hasOnClickListeners()) floorRow = (View) floorRow.getParent();
		// The floor row is 30% of the screen height, truncated by the int cast; a height of 1600
		// pixels gives 480.
		assertEquals((int) (main.getResources().getDisplayMetrics().heightPixels * 0.3), floorRow.getHeight());
		ImageView background = (ImageView) floorRow.findViewById(R.id.mini_expo_item_background);
		assertTrue(AppDriver.waitFor(() -> background.getDrawable() instanceof BitmapDrawable));
		tap(expo, "Level 1");
		View floor = top(main, MiniExpoFloorDetailFragment.class).getView();
		// Visible texts in screen order: the floor name, the event name, then each room with its
		// booth code.
		assertEquals("[Level 1, Harbour Tech Summit, Contoso Robotics, B12, Start-up Alley, B14]", AppDriver.visibleTexts(floor).toString());
		ImageView plan = (ImageView) floor.findViewById(R.id.mini_expo_floor_detail_floor_plan);
		assertTrue(AppDriver.waitFor(() -> plan.getDrawable() instanceof BitmapDrawable));
		tap(floor, "Start-up Alley");
		shows(top(main, MiniExpoRoomDetailFragment.class).getView(), "Start-up Alley", "Twenty young companies, one aisle.");
		back(main);
		// Back from a room returns to its floor, not to the expo list.
		assertTrue(top(main) instanceof MiniExpoFloorDetailFragment);
	}

	@Test
	public void documentDownloadsOnceAndOpensInViewer() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		grantStorage();
		install("com.example.pdf", null, "application/pdf");
		View root = openSession(main).getView();
		showRow((AbsListView) root.findViewById(R.id.agendadetails_listview), "Session slides");
		tap(root, "Session slides");
		Intent view = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The URI joins the provider authority, the external root and the file name in the cached
		// folder.
		assertEquals("content://com.belrovik.oneconference.provider/external/.com.belrovik.oneconference/mobile_at_scale_slides.pdf",
				view.getDataString());
		// Without the read grant the viewer app could not open the content URI.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File cached = new File(Constants.OneConferenceFolder, "mobile_at_scale_slides.pdf");
		// ISO-8859-1 turns each byte into one char, so the file's first bytes can be checked for
		// the %PDF header.
		assertTrue(new String(Files.readAllBytes(cached.toPath()), "ISO-8859-1").startsWith("%PDF"));
		// Offline, the cached copy opens again; a file not cached yet gives network_error.
		server.stop();
		tap(root, "Session slides");
		// Offline, the same URI opens again from the cached copy, and no alert appears.
		assertEquals(view.getData(), nextStarted(main).getData());
		assertNull(AppDriver.dialogMessage());
		showRow((AbsListView) root.findViewById(R.id.agendadetails_listview), "Workshop deck");
		tap(root, "Workshop deck");
		// No cached copy and no server give the network_error alert; nothing is started, and no
		// partial file is left behind.
		assertTrue(AppDriver.waitFor(() -> main.getString(R.string.network_error).equals(AppDriver.dialogMessage())));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(new File(Constants.OneConferenceFolder, "workshop_deck.pptx").exists());
	}

	@Test
	public void documentsAskPermissionFirstTypeByExtensionAndStoreWhenNoViewer() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		View root = openSession(main).getView();
		// The location (floor plan) and the downloads first only ask for storage permission, with their own codes.
		tap(root, "Room 201");
		// The location and the downloads ask for permission with different request codes, 15 and
		// 16.
		asksStorageOnly(main, 15);
		showRow((AbsListView) root.findViewById(R.id.agendadetails_listview), "Workshop deck");
		tap(root, "Workshop deck");
		asksStorageOnly(main, 16);
		grantStorage();
		// No app views PowerPoint files: the store opens on PowerPoint.
		tap(root, "Workshop deck");
		// With no activity for the MIME type, the tap opens the store page for a viewer app
		// instead.
		assertEquals("market://details?id=com.microsoft.office.powerpoint", nextStarted(main).getDataString());
		String pptx = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		// Once a viewer for that type is installed, the same tap opens the file in it.
		install("com.example.office", null, pptx);
		tap(root, "Workshop deck");
		Intent view = nextStarted(main);
		assertEquals(pptx, view.getType());
		assertTrue(view.getDataString().endsWith("/workshop_deck.pptx"));
		install("com.example.pdf", null, "application/pdf");
		((AbsListView) root.findViewById(R.id.agendadetails_listview)).setSelection(0);
		AppDriver.settle();
		tap(root, "Room 201");
		assertTrue(nextStarted(main).getDataString().endsWith("/floorplan_room_201.pdf"));
	}

	// ---- helpers ---------------------------------------------------------------------------------

	private static AgendaFragment openAgenda(MainActivity main) {
		// The agenda is counted as loaded once the address text containing "Hong Kong" is shown.
		AppDriver.tapMenu(main, R.id.menu_agenda);
		AgendaFragment agenda = top(main, AgendaFragment.class);
		AppDriver.waitFor(() -> find(agenda.getView(), "Hong Kong") != null);
		return agenda;
	}

	private static AgendaDetailsFragment openSession(MainActivity main) {
		tap(openAgenda(main).getView(), SESSION);
		AgendaDetailsFragment details = top(main, AgendaDetailsFragment.class);
		// The Downloads section being shown means the session details have loaded.
		shows(details.getView(), "Downloads");
		return details;
	}

	private static View openAsk(MainActivity main) {
		// Uses whatever fragment is on top, so the form can be opened again after a submit returns
		// to the session page.
		top(main).getView().findViewById(R.id.survey_question_ask).performClick();
		return top(main, AgendaAskQuestionDetailFragment.class).getView();
	}

	private static Fragment top(MainActivity main) {
		// The current fragment is the one in the main container.
		return main.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	private static <T extends Fragment> T top(MainActivity main, Class<T> type) {
		// Waits, then asserts with a message naming the fragment actually found, then settles so
		// its view has loaded.
		AppDriver.waitFor(() -> type.isInstance(top(main)));
		assertTrue("expected " + type.getSimpleName() + ", got " + top(main), type.isInstance(top(main)));
		AppDriver.settle();
		return type.cast(top(main));
	}

	private static void back(MainActivity main) {
		// Uses the back button of the fragment on top rather than the system back key.
		top(main).getView().findViewById(R.id.navi_back_button).performClick();
		AppDriver.settle();
	}

	/** Waits until the view shows all these texts. */
	private static void shows(View root, String... texts) {
		List<String> want = java.util.Arrays.asList(texts);
		assertTrue(want + " in " + AppDriver.visibleTexts(root), AppDriver.waitFor(() -> AppDriver.visibleTexts(root).containsAll(want)));
	}

	/** Taps the shown view whose text contains text (its nearest clickable ancestor, as a finger would). */
	private static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view shows " + text + " in " + AppDriver.visibleTexts(root), v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		AppDriver.settle();
	}

	private static View find(View v, String text) {
		// A depth-first search that skips views that are not shown, so hidden or scrolled-away
		// text never matches.
		if (v == null || !v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** Scrolls the list until a row showing text is on screen; returns that text view. */
	private static View showRow(AbsListView list, String text) {
		// Steps the selection one row at a time until the text appears, giving up after the last
		// row.
		for (int i = 0; i < list.getCount() && find(list, text) == null; i++) {
			list.setSelection(i);
			AppDriver.settle();
		}
		// requireNonNull fails with the searched text as its message.
		return Objects.requireNonNull(find(list, text), text);
	}

	/** The list's on-screen row that shows text. */
	private static View row(AbsListView list, String text) {
		View v = find(list, text);
		while (v.getParent() != list) v = (View) v.getParent();
		return v;
	}

	/** Checks which of the three speakers are chosen and show the red tick (ask_question_on). */
	private static void ticks(View ask, boolean... want) {
		AbsListView list = (AbsListView) ask.findViewById(R.id.survey_ask_question_listview);
		String[] names = {"Bob Lee", "Grace Lin", "Henry Park"};
		for (int i = 0; i < 3; i++) {
			ImageView tick = (ImageView) row(list, names[i]).findViewById(R.id.member_item_follow);
			// getCurrent picks the drawable for the current state; a BitmapDrawable there means
			// the tick image is drawn.
			assertEquals(names[i], want[i], tick.getDrawable().getCurrent() instanceof BitmapDrawable);
			// The list's checked state must agree with the tick image for each of the three
			// speakers.
			assertEquals(names[i], want[i], list.isItemChecked(i));
		}
	}

	/** Drags the view down from its top, as a finger pulls a list to refresh it. */
	private static void grantStorage() {
		// Grants both storage permissions to the app through Robolectric's shadow application.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The tap only asked for camera and storage permission (with that request code) and opened nothing. */
	private static void asksStorageOnly(MainActivity main, int code) {
		// Only the request code of the last permission request is checked.
		assertEquals(code, shadowOf(main).getLastRequestedPermission().requestCode);
		// Drains every started intent; none of them may be a view intent.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) assertNotEquals(Intent.ACTION_VIEW, i.getAction());
	}

	/** Puts an app on the device whose activity views that URI scheme or MIME type. */
	private static void install(String pkg, String scheme, String type) throws Exception {
		// A made-up component named after the package, so that the package manager can resolve to
		// it.
		ComponentName c = new ComponentName(pkg, pkg + ".Viewer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) filter.addDataScheme(scheme);
		if (type != null) filter.addDataType(type);
		// The activity is added first and its filter next, so that view intents of that scheme or
		// type resolve to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, filter);
	}

	private static Intent nextStarted(MainActivity main) {
		// A one-element array lets the lambda store the intent it polled.
		Intent[] next = new Intent[1];
		AppDriver.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertNotNull("nothing started", next[0]);
		return next[0];
	}

	/** The event's questions (newest first) as the server lists them for the session agendaId ("" = all). */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> questions(MainActivity main, String agendaId) throws Exception {
		// Queries the stub server directly with the event id, the member id, the URL-encoded
		// session key and the agenda id.
		String url = server.baseUrl() + "/api/getQuestionList?type=eq&event_id=" + main.getEventID() + "&m_id="
				+ main.getMyMemberInfo().id + "&sessionkey=" + URLEncoder.encode(main.getSessionKey(), "UTF-8") + "&agenda_id=" + agendaId;
		// Jackson reads the JSON answer into a Map, whose "questions" entry is a list of maps.
		return (List<Map<String, Object>>) new ObjectMapper().readValue(new URL(url), Map.class).get("questions");
	}

	@SuppressWarnings("unchecked")
	private static String speakerIds(Map<String, Object> question) {
		// Maps each asked entry to its speaker_id; the list's toString gives a form such as "[101,
		// 102, 103]".
		return ((List<Map<String, Object>>) question.get("asked")).stream().map(a -> a.get("speaker_id")).collect(Collectors.toList()).toString();
	}
}
