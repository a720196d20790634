/*
 * Drives the app end to end under Robolectric through four menu areas: organizers, the media
 * library, pre-meeting materials and the leaderboard. A local server is started before each test
 * and supplies the data. Each test enters an event through AppDriver, opens a menu item, and takes
 * the current screen from the fragment in the main container via top. It then acts on that screen
 * with the tap, choose and byId helpers, which walk the view tree much as a finger would. Loaded
 * content arrives asynchronously, so checks on it first wait with AppDriver.waitFor or settle.
 * Intents that leave the app are read from the activity shadow, after the matching packages have
 * been registered in the shadow package manager.
 */
package com.belrovik.oneconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.oneconference.content.activityfeed.ActivityFeedNewPostFragment;
import com.belrovik.oneconference.content.agenda.AgendaDetailsFragment;
import com.belrovik.oneconference.content.leaderboard.LeaderboardFragment;
import com.belrovik.oneconference.content.media.MediaPhotoGalleryFragment;
import com.belrovik.oneconference.content.member.MemberDetailsFragment;
import com.belrovik.oneconference.content.preMeeting.PreMeetingDetailFragment;
import com.belrovik.oneconference.helper.view.ChoiceSpinner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * Jobs J40-J43 run from the app's start: speakers and exhibitors, the media library, pre-meeting materials and the
 * leaderboard, against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class LibraryJobsTest {
	/**
	 * Indexed by row position 0 to 2 in viewLeaderboard, so the order must match the first, second
	 * and third rows.
	 */
	private static final int[] MEDALS = {R.drawable.icon_1st, R.drawable.icon_2nd, R.drawable.icon_3rd};

	/**
	 * Assigned fresh in setUp; emptyLeaderboard stops it part-way through to make a refresh
	 * request fail.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts against its own running server.
		server = AppDriver.startServer();
	}

	/** J40: Speaker tab first, sorted rows with an A-Z bar, Exhibitor tab, details with bio and contacts, a session opens J16. */
	@Test
	public void browseSpeakersAndExhibitors() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		// The organizer screen opens on the speaker tab, which the next assertion checks through
		// the selected state of its tab container.
		AppDriver.tapMenu(main, R.id.menu_organizer);
		View screen = top(main).getView();
		assertTrue(screen.findViewById(R.id.organizer_container_speaker).isSelected());
		ListView speakers = (ListView) screen.findViewById(R.id.organizer_speaker_listview);
		// The list fills asynchronously; the wait ends once three speaker rows are present, and
		// the row checks below rely on that count.
		AppDriver.waitFor(() -> speakers.getAdapter().getCount() == 3);
		// Sorted order is checked at both ends: the first name at position 0 and the last at
		// position 2 of the three rows.
		assertEquals(0, AppDriver.rowWithText(speakers, "Bob Lee"));
		assertEquals(2, AppDriver.rowWithText(speakers, "Henry Park"));
		// The index bar holds 26 child views, one per letter.
		assertEquals(26, ((LinearLayout) screen.findViewById(R.id.organizer_speaker_indexbar)).getChildCount());

		// The helper tap climbs to the tab container's click listener; the selected state then
		// moves to the exhibitor tab.
		tap(screen.findViewById(R.id.organizer_container_exhibitor));
		assertTrue(screen.findViewById(R.id.organizer_container_exhibitor).isSelected());
		ListView exhibitors = (ListView) screen.findViewById(R.id.organizer_exhibitor_listview);
		AppDriver.waitFor(() -> exhibitors.getAdapter().getCount() == 2);
		assertEquals(1, AppDriver.rowWithText(exhibitors, "Northwind Cloud"));

		tap(screen.findViewById(R.id.organizer_container_speaker));
		assertTrue(screen.findViewById(R.id.organizer_container_speaker).isSelected());
		// Switching back rebuilds the speaker rows, so the test waits until a name is shown again
		// before tapping it.
		AppDriver.waitFor(() -> shown(screen, "Bob Lee") != null);
		tap(screen, "Bob Lee");
		// The detail view loads the title and the session list separately, so the wait covers both
		// before the texts are gathered.
		AppDriver.waitFor(() -> shown(screen, "Chief Architect") != null && shown(screen, "Opening Keynote") != null);
		String details = String.join("|", AppDriver.visibleTexts(screen));
		assertTrue(details, details.contains("Belrovik") && details.contains("Bob leads platform architecture"));
		assertTrue(screen.findViewById(R.id.navi_back_button).isShown());
		assertTrue(screen.findViewById(R.id.organizer_details_mobile).isShown());
		// This test logs in with the default account, and the OneTouch button stays hidden on this
		// account's detail screen while the mobile number is shown.
		assertFalse(screen.findViewById(R.id.organizer_details_onetouch).isShown());
		screen.findViewById(R.id.organizer_details_email).performClick();
		AppDriver.settle();
		// Tapping the email field opens a dialog, and its text must include the organizer's email
		// address.
		assertTrue(String.join("|", AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
				.contains("bob@example.com"));
		// The dialog is closed before the session is tapped, so the next step works on the
		// fragment's screen.
		ShadowDialog.getLatestDialog().dismiss();

		tap(screen, "Opening Keynote");
		// Tapping a session in the details replaces the top fragment with the agenda detail
		// screen.
		assertTrue(top(main) instanceof AgendaDetailsFragment);
	}

	/** J40 contact rules: OneTouch only when viewer and organizer are both internal; raw fields otherwise; photo opens the member. */
	@Test
	public void organizerContactsAndOneTouch() throws Exception {
		MainActivity main = AppDriver.chooseEvent(AppDriver.login("frank@example.com", "secret6"), "Harbour Tech Summit");
		// Registered before the menu is opened, so the package is already present when a detail
		// screen is built.
		installOneTouch(main);
		AppDriver.tapMenu(main, R.id.menu_organizer);
		View screen = top(main).getView();
		AppDriver.waitFor(() -> shown(screen, "Bob Lee") != null);
		tap(screen, "Bob Lee");
		AppDriver.waitFor(() -> shown(screen, "Chief Architect") != null);
		assertTrue(screen.findViewById(R.id.organizer_details_onetouch).isShown());
		screen.findViewById(R.id.organizer_details_onetouch).performClick();
		// The launch intent is read from the shadow, and its extras carry the member id and a
		// token from the logged-in account.
		Intent oneTouch = shadowOf(main).getNextStartedActivity();
		assertEquals("com.belrovik.onetouch", oneTouch.getComponent().getPackageName());
		assertEquals("BV1002", oneTouch.getStringExtra("gotoMemberID"));
		assertEquals("onetouch-frank", oneTouch.getStringExtra("token"));

		// Back returns to the list, so the next organizer can be tapped from the same screen view.
		screen.findViewById(R.id.navi_back_button).performClick();
		AppDriver.settle();
		tap(screen, "Henry Park");
		AppDriver.waitFor(() -> shown(screen, "Research Fellow") != null);
		assertFalse(screen.findViewById(R.id.organizer_details_onetouch).isShown());
		assertFalse(screen.findViewById(R.id.organizer_details_mobile).isShown());
		assertTrue(screen.findViewById(R.id.organizer_details_qq).isShown());
		// For this organizer the photo is tapped but the top fragment must stay the same, so no
		// member screen opens.
		screen.findViewById(R.id.organizer_details_pic).performClick();
		AppDriver.settle();
		assertFalse(top(main) instanceof MemberDetailsFragment);

		screen.findViewById(R.id.navi_back_button).performClick();
		AppDriver.settle();
		tap(screen, "Grace Lin");
		AppDriver.waitFor(() -> shown(screen, "Head of Cloud") != null);
		assertTrue(screen.findViewById(R.id.organizer_details_mobile).isShown());
		assertFalse(screen.findViewById(R.id.organizer_details_wechat).isShown());
		// For this organizer the photo does open the member details, unlike the previous one.
		screen.findViewById(R.id.organizer_details_pic).performClick();
		AppDriver.settle();
		assertTrue(top(main) instanceof MemberDetailsFragment);
	}

	/** J41: activity and event tabs; the photo grid opens the gallery, a video the player, a PDF J44, + the composer. */
	@Test
	public void browseMediaLibrary() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		// Both storage permissions are granted first because the media screen and the file openers
		// below run under them.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppDriver.tapMenu(main, R.id.menu_media_library);
		View screen = top(main).getView();
		assertTrue(screen.findViewById(R.id.media_container_activity).isSelected());
		AppDriver.waitFor(() -> byId(screen, R.id.media_photo_list_image) != null);
		// Header 0 of the sticky grid carries the date label of the first photo group.
		View header = ((StickyGridHeadersGridView) screen.findViewById(R.id.media_photo_gridview)).getHeaderAt(0);
		// The header text must start with a weekday name ending in "day" followed by a comma.
		assertTrue(((TextView) header.findViewById(R.id.media_list_header_text)).getText().toString().matches("\\w+day, .*"));
		tap(byId(screen, R.id.media_photo_list_image));
		assertTrue(top(main) instanceof MediaPhotoGalleryFragment);
		// The gallery opens on the first of two photos, shown as "1 / 2".
		assertNotNull(shown(top(main).getView(), "1 / 2"));
		main.onBackPressed();
		AppDriver.settle();

		// Spinner entry 1 switches the list to videos.
		choose(main, R.id.media_choice_spinner, 1);
		AppDriver.waitFor(() -> byId(screen, R.id.media_video_list_play) != null);
		playFirstVideo(main, screen);

		tap(screen, "Event");
		assertTrue(screen.findViewById(R.id.media_container_event).isSelected());
		// The grid's adapter is a sticky-header wrapper, so the wrapped adapter is unwrapped to
		// count the three event photos without header rows; the wait's result is asserted, so a
		// timeout fails here.
		assertTrue(AppDriver.waitFor(() -> screen.findViewById(R.id.media_photo_gridview) != null && ((StickyGridHeadersBaseAdapterWrapper)
				((AdapterView<?>) screen.findViewById(R.id.media_photo_gridview)).getAdapter()).getWrappedAdapter().getCount() == 3));
		choose(main, R.id.media_choice_spinner, 1);
		AppDriver.waitFor(() -> shown(screen, "Summit highlights") != null && shown(screen, "Keynote replay") != null);
		playFirstVideo(main, screen);

		// Spinner entry 2 switches the list to PDFs, shown in an expandable list.
		choose(main, R.id.media_choice_spinner, 2);
		AppDriver.waitFor(() -> shown(screen, "Sponsor guide") != null);
		ExpandableListView pdfs = (ExpandableListView) screen.findViewById(R.id.media_pdf_listview);
		// A down and an up touch at (20, 20) land on the first group header and expand group 0
		// through real touch handling rather than an API call.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			pdfs.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20, 20, 0));
		AppDriver.settle();
		AppDriver.screenshot(main, new File("target/library-media-pdf.png"));
		assertTrue(pdfs.isGroupExpanded(0));
		// Nothing may be logged under this library tag while the touch is handled.
		assertTrue(ShadowLog.getLogsForTag("com.diegocarloslima.fgelv.lib.ReflectionUtils").isEmpty());
		// Without a registered viewer for the MIME type, no view intent would be started, so one
		// is installed before the tap.
		installViewer(main, "application/pdf");
		tap(screen, "Sponsor guide");
		Intent view = nextIntent(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The data URI must end with the document's file name.
		assertTrue(view.getData().toString().endsWith("sponsor_guide.pdf"));
		// the PDF entry chosen, a shorter list leaves nothing chosen
		ChoiceSpinner spinner = (ChoiceSpinner) screen.findViewById(R.id.media_choice_spinner);
		// The spinner held index 2, which is out of range for two entries, so the chosen object
		// must become null.
		spinner.setContentList(Arrays.asList("Photo", "Video"));
		assertNull(spinner.getChoiceObject());

		// The add button opens the new-post composer as the top fragment.
		screen.findViewById(R.id.media_addnewpost).performClick();
		AppDriver.settle();
		assertTrue(top(main) instanceof ActivityFeedNewPostFragment);
	}

	/** J42: category tiles; the detail screen waits for its six requests and shows each kind; a document goes to J44; empty label. */
	@Test
	public void browsePreMeetingMaterials() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppDriver.tapMenu(main, R.id.menu_preMeeting);
		View tiles = top(main).getView();
		// The tiles load asynchronously; one known category title is waited for, and then the
		// others are checked directly.
		AppDriver.waitFor(() -> shown(tiles, "Venue logistics") != null);
		assertNotNull(shown(tiles, "Partner training"));
		tap(tiles, "Product briefing");
		assertTrue(top(main) instanceof PreMeetingDetailFragment);
		View screen = top(main).getView();
		AppDriver.waitFor(() -> shown(screen, "Briefing agenda") != null);
		ExpandableListView groups = (ExpandableListView) screen.findViewById(R.id.preMeeting_detail_listview);
		int[] labels = {R.string.preMeeting_photo, R.string.preMeeting_video, R.string.preMeeting_pdf, R.string.preMeeting_ppt,
				R.string.preMeeting_doc, R.string.preMeeting_xls};
		// Entry 0 is empty, and contains("") is always true, so the photo group is only checked
		// for having a child view.
		String[] items = {"", "Product walkthrough", "Briefing agenda", "Product roadmap", "Release notes", "Price list"};
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		assertEquals(6, adapter.getGroupCount());
		// All six groups must start expanded and show exactly their label, because the joined text
		// has to equal the single label string.
		for (int i = 0; i < 6; i++) {
			assertTrue(groups.isGroupExpanded(i));
			assertEquals(main.getString(labels[i]), String.join("|", AppDriver.visibleTextsAll(adapter.getGroupView(i, true, null, groups))));
			// Each group's one child is itself an expandable list with a single expanded group
			// holding the file rows.
			ExpandableListView nested = (ExpandableListView) adapter.getChildView(i, 0, true, null, groups);
			ExpandableListAdapter files = nested.getExpandableListAdapter();
			assertTrue(files.getGroupCount() == 1 && nested.isGroupExpanded(0));
			assertTrue(String.join("|", AppDriver.visibleTextsAll(files.getChildView(0, 0, true, null, nested))).contains(items[i]));
		}
		assertFalse(screen.findViewById(R.id.preMeeting_detail_listview_empty).isShown());
		// The first play button on the detail screen is found depth-first and must start a video
		// intent.
		playFirstVideo(main, screen);

		// The presentation MIME type is registered, so tapping the pptx entry starts a view intent
		// instead of nothing.
		installViewer(main, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		tap(screen, "Product roadmap");
		Intent view = nextIntent(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().endsWith("/product_roadmap.pptx"));

		screen.findViewById(R.id.navi_back_button).performClick();
		AppDriver.settle();
		// The tiles view from before is reused after back, since the tile fragment is on top
		// again.
		tap(tiles, "Venue logistics");
		View empty = top(main).getView();
		// This category has no materials: the empty label must become visible, and the adapter
		// below must report zero groups.
		assertTrue(AppDriver.waitFor(() -> empty.findViewById(R.id.preMeeting_detail_listview_empty).isShown()));
		assertEquals(0, ((ExpandableListView) empty.findViewById(R.id.preMeeting_detail_listview)).getExpandableListAdapter().getGroupCount());
	}

	/** J43: shared ranks for ties, medals on the top three rows, bars in proportion to the top score, last-update footer. */
	@Test
	public void viewLeaderboard() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		AppDriver.tapMenu(main, R.id.menu_leaderboard);
		assertTrue(top(main) instanceof LeaderboardFragment);
		// The pull-to-refresh widget wraps the real ListView, whose adapter positions are read
		// below.
		ListView list = ((PullToRefreshListView) top(main).getView().findViewById(R.id.leaderboard_listview)).getRefreshableView();
		AppDriver.waitFor(() -> AppDriver.rowWithText(list, "Frank Lam") >= 0);
		// Ranks are shared on ties and skip afterwards: the two 16-point rows share rank 2, the
		// two 11-point rows share 5, and the next is 7. The first three rows show no number text
		// because they carry medals.
		String[] expected = {"Alice Chan|33 pts", "David Ng|16 pts", "Erin Ho|16 pts", "4|Bob Lee|12 pts", "5|Carol Wong|11 pts",
				"5|Grace Lin|11 pts", "7|Frank Lam|1 pts"};
		// Adapter positions include the list's header views, so each row index is offset by their
		// count.
		int header = list.getHeaderViewsCount();
		for (int i = 0; i < expected.length; i++) {
			View row = list.getAdapter().getView(header + i, null, list);
			assertEquals(expected[i], String.join("|", AppDriver.visibleTextsAll(row)));
			ImageView medal = (ImageView) row.findViewById(R.id.leaderboard_item_ranking_image);
			// The medal must be visible exactly on rows 0 to 2 and not on the others.
			assertEquals(i < 3, medal.getVisibility() == View.VISIBLE);
			// Comparing constant states checks that the drawable came from the same resource as
			// the expected medal.
			if (i < 3) assertEquals(main.getDrawable(MEDALS[i]).getConstantState(), medal.getDrawable().getConstantState());
			float weight = ((LinearLayout.LayoutParams) row.findViewById(R.id.leaderboard_item_bar).getLayoutParams()).weight;
			// The greedy pattern strips everything up to the last "|" and then " pts". For
			// example, "4|name|12 pts" becomes "12".
			int point = Integer.parseInt(expected[i].replaceAll(".*\\|| pts", ""));
			// The bar weight scales with the top score of 33 on a 1000 base and is truncated. For
			// example, 16 pts gives 16000 / 33 = 484, 11 gives 333 and 1 gives 30.
			assertEquals(point * 1000 / 33, (int) weight);
		}
		// The row right after the seventh entry is the last-update text.
		TextView footer = (TextView) list.getAdapter().getView(header + expected.length, null, list);
		assertTrue(footer.getText().toString(), footer.getText().toString().matches(
				main.getString(R.string.leaderboard_lastupdate).replace("%s", "") + "\\d{1,2}:\\d\\d [AP]M"));
		tap(list, "David Ng");
		assertTrue(top(main) instanceof MemberDetailsFragment);
		// The member screen receives the tapped row's member id as a string argument.
		assertEquals("4", top(main).getArguments().getString("memberID"));
	}

	/** J43: an event without points shows leaderboard_noRank in the footer; a failed pull to refresh stops its spinner. */
	@Test
	public void emptyLeaderboard() throws Exception {
		EventActivity events = AppDriver.login("alice@example.com", "secret1");
		// Entry 1 of the event spinner is chosen first so that the event chosen next is offered.
		choose(events, R.id.event_choice_spinner, 1);
		MainActivity main = AppDriver.chooseEvent(events, "Mobile Dev Day");
		AppDriver.tapMenu(main, R.id.menu_leaderboard);
		View screen = top(main).getView();
		assertTrue(AppDriver.waitFor(() -> shown(screen, main.getString(R.string.leaderboard_noRank)) != null));
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.leaderboard_listview);
		// With the server stopped, the refresh triggered by the drag cannot reach it.
		server.stop();
		AppDriver.drag(pull);
		// A failed refresh must show a message dialog, and the refresh indicator must then be
		// cleared.
		assertTrue(AppDriver.waitFor(() -> AppDriver.dialogMessage() != null));
		assertFalse(pull.isRefreshing());
	}

	// ---- helpers --------------------------------------------------------------------------------------------------

	private static Fragment top(MainActivity main) {
		// Each call re-reads the container, because navigation replaces the fragment shown in it.
		return main.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	/** The first shown TextView under root whose text is text, or null. */
	private static View shown(View root, String text) {
		// A hidden view returns null at once, so its whole subtree is skipped. The search is
		// depth-first in child order, so the first match in layout order wins.
		if (!root.isShown()) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = shown(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** The first shown view under root with that id, or null. */
	private static View byId(View root, int id) {
		if (!root.isShown()) return null;
		// The root itself counts as a match before its children are searched.
		if (root.getId() == id) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byId(((ViewGroup) root).getChildAt(i), id);
				if (v != null) return v;
			}
		}
		return null;
	}

	private static void tap(View root, String text) {
		View v = shown(root, text);
		assertNotNull("nothing on screen shows " + text, v);
		tap(v);
	}

	/** Taps a view as a finger would: the nearest clickable ancestor, or the list row that holds it. */
	private static void tap(View v) {
		// The walk goes up while the parent is a View, so the topmost view is never tried itself.
		// A click listener is checked before the adapter-row case, so a clickable view inside a
		// row wins over the row's item click.
		for (View c = v; c != null && c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.hasOnClickListeners()) {
				c.performClick();
				AppDriver.settle();
				return;
			}
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				// The row's adapter position and item id are passed, as a real item tap would pass
				// them.
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				AppDriver.settle();
				return;
			}
		}
		// This is reached when no ancestor below the top has a listener or sits directly in an
		// AdapterView.
		throw new AssertionError("nothing to tap at " + v);
	}

	/** Opens a ChoiceSpinner and picks the entry at position in its dialog. */
	private static void choose(android.app.Activity activity, int spinnerId, int position) {
		((ChoiceSpinner) activity.findViewById(spinnerId)).performClick();
		// The latest dialog is taken to be the one the click just opened; its list supplies the
		// entries.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The row view is built fresh from the adapter, and the position is also passed as the
		// item id.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		AppDriver.settle();
	}

	private static Intent nextIntent(MainActivity main) {
		// A one-slot array lets the lambda store the polled intent while still capturing an
		// effectively final variable.
		Intent[] next = new Intent[1];
		AppDriver.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertNotNull("no activity started", next[0]);
		return next[0];
	}

	private static void playFirstVideo(MainActivity main, View screen) {
		byId(screen, R.id.media_video_list_play).performClick();
		Intent play = nextIntent(main);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		// The video URL must pass through getFile and end in .mp4.
		assertTrue(play.getDataString(), play.getDataString().matches(".*getFile.*\\.mp4"));
	}

	/** Installs a stand-in viewer app for that MIME type, so the view intent goes out instead of the store link. */
	private static void installViewer(MainActivity main, String type) throws Exception {
		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		// The activity is added first, then a filter for ACTION_VIEW with this data type, so an
		// intent of that type resolves to it.
		pm.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType(type);
		pm.addIntentFilterForActivity(viewer, filter);
	}

	private static void installOneTouch(MainActivity main) throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.belrovik.onetouch";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		pm.installPackage(app);
		// A launcher activity with MAIN and LAUNCHER is registered, so a launch intent for the
		// package can resolve.
		ComponentName launcher = new ComponentName(app.packageName, app.packageName + ".Main");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
	}
}
