package com.belrovik.oneconference;

import static org.junit.Assert.*;
import static com.belrovik.oneconference.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.oneconference.content.activityfeed.ActivityFeedPostFragment;
import com.belrovik.oneconference.content.member.*;
import com.belrovik.oneconference.content.participant.ParticipantFragment;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Issue 6: J31-J39 and the QR reader, each run from the app's start against the stand-in server, then their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class PeopleJobsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		FirebaseInstanceId.getInstance().setToken("push-token-6");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// FileProvider keeps the folders it saw first; each test has its own folders
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void tearDown() {
		FirebaseInstanceId.getInstance().setToken(null);
	}


	private static Fragment top(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	/** Waits until a fragment of that type is on top; its view. */
	private static View shown(MainActivity main, Class<?> type) {
		assertTrue("expected " + type.getSimpleName() + ", got " + top(main),
				waitFor(() -> type.isInstance(top(main)) && top(main).getView() != null));
		return top(main).getView();
	}

	/** The list with that id (the inner list of a pull-to-refresh list). */
	private static ListView list(View root, int id) {
		View v = root.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The profile header row of a profile screen. */
	private static View head(View profile) {
		ListView l = list(profile, R.id.profile_details_listview);
		for (int i = 0; i < l.getHeaderViewsCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (v.findViewById(R.id.profile_details_name) != null) return v;
		}
		throw new AssertionError("no profile header");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Whether the profile of that member comes up on top. */
	private static boolean opened(MainActivity main, String name) {
		return has(head(shown(main, MemberDetailsFragment.class)), R.id.profile_details_name, name);
	}

	private static boolean has(View root, int id, String value) {
		return waitFor(() -> text(root, id).equals(value));
	}

	/** Texts of data row i (header rows skipped). */
	private static String row(ListView l, int i) {
		return String.join("|", visibleTextsAll(l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l)));
	}

	private static int count(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(ListView l, String text) {
		int i = rowWithText(l, text);
		assertTrue("no row " + text, i >= 0);
		return l.getAdapter().getView(i, null, l);
	}

	private static void tapRow(ListView l, String text) {
		assertTrue(waitFor(() -> rowWithText(l, text) >= 0));
		l.performItemClick(null, rowWithText(l, text), 0);
		settle();
	}

	/** My profile from the side menu's profile header, loaded. */
	private static View myProfile(MainActivity main) {
		tapMenu(main, R.id.menu_profile_layout);
		assertTrue(opened(main, "Alice Chan"));
		return top(main).getView();
	}

	/** A participant's profile, opened from the participant list, loaded. */
	private static View profileOf(MainActivity main, String name) {
		tapMenu(main, R.id.menu_participant);
		tapRow(list(shown(main, ParticipantFragment.class), R.id.participant_listview), name);
		assertTrue(opened(main, name));
		return top(main).getView();
	}

	/** Tap on a row of the contact dialog on screen. */
	private static void contact(String text) {
		row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.contact_dialog_listview), text).performClick();
	}

	private static void installApp(Activity a, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		pm.installPackage(info);
		pm.addActivityIfNotPresent(launcher);
		pm.addIntentFilterForActivity(launcher, filter);
	}

	/** A device with a camera app and the camera and storage permissions granted. */
	private static void cameraReady(MainActivity main) {
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	/** A picture of a QR code holding text (black on white); blank for null. */
	private static Bitmap qrPicture(String text) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFFFFFFF);
		BitMatrix m = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		for (int x = 0; text != null && x < 400; x++)
			for (int y = 0; y < 400; y++) if (m.get(x, y)) bmp.setPixel(x, y, 0xFF000000);
		return bmp;
	}

	/** Taps Scan and plays the camera app: writes the picture where it was told, then hands back the result. */
	private static void scan(MainActivity main, View scanScreen, Bitmap picture) throws Exception {
		click(scanScreen, R.id.qrcode_scan_button);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.belrovik.oneconference.fileprovider", out.getAuthority());
		// the provider's "pictures" root is the app's external files folder
		List<String> seg = out.getPathSegments();
		assertEquals("pictures", seg.get(0));
		try (FileOutputStream os = new FileOutputStream(new File(main.getExternalFilesDir(null),
				String.join("/", seg.subList(1, seg.size()))))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
	}


	/** J31: my profile from the menu header: info, counts, group messages, my posts 20 a page. */
	@Test
	public void viewMyProfile() throws Exception {
		MainActivity main = enterEvent();
		String add = server.baseUrl() + "/api/addPosts?m_id=1&event_id=1&sessionkey=" + SPManager.loadMyMemberInfo(main).sessionkey;
		for (int i = 1; i <= 22; i++) new URL(add + "&content=Note+" + i).openStream().close();
		View root = myProfile(main), head = head(root);
		assertEquals("Product Manager|Northwind Traders|24|3|1", text(head, R.id.profile_details_description) + "|"
				+ text(head, R.id.profile_details_company_name) + "|" + text(head, R.id.profile_details_numposts) + "|"
				+ text(head, R.id.profile_details_numfollowers) + "|" + text(head, R.id.profile_details_numfollowings));
		// group messages: my own, then my group's; collapsed until the header is tapped
		ListView msgs = (ListView) head.findViewById(R.id.profile_group_message_list);
		assertEquals(View.GONE, msgs.getVisibility());
		click(head, R.id.member_groupMsg_header);
		assertEquals(View.VISIBLE, msgs.getVisibility());
		assertEquals(2, count(msgs));
		assertEquals("Hi, I am Alice.\nHappy to connect!", row(msgs, 0));
		// showing the last row fetches the page after it
		ListView posts = list(root, R.id.profile_details_listview);
		assertEquals(20, count(posts));
		assertTrue(row(posts, 0).contains("Note 22"));
		posts.getAdapter().getView(posts.getHeaderViewsCount() + 19, null, posts);
		assertTrue(waitFor(() -> count(posts) == 24));
		assertTrue(row(posts, 23).contains("What a view from the venue today!"));
		settle();
		assertEquals(24, count(posts));
	}

	/** J32: follow, then unfollow, another member from their profile. */
	@Test
	public void followAndUnfollow() throws Exception {
		MainActivity main = enterEvent();
		View root = profileOf(main, "Grace Lin"), head = head(root);
		ImageView follow = (ImageView) root.findViewById(R.id.profile_follower);
		assertEquals("Profile", text(root, R.id.profile_title));
		assertEquals(View.GONE, root.findViewById(R.id.profile_setting).getVisibility());
		assertEquals(View.VISIBLE, follow.getVisibility());
		assertFalse(follow.isSelected());
		assertEquals("1", text(head, R.id.profile_details_numfollowers));
		follow.performClick();
		assertTrue(waitFor(() -> follow.isSelected() && text(head, R.id.profile_details_numfollowers).equals("2")));
		follow.performClick();
		assertTrue(waitFor(() -> !follow.isSelected() && text(head, R.id.profile_details_numfollowers).equals("1")));
	}

	/** J36: followers and followings from my profile's counters: count, A-Z index, row toggles, row opens profile. */
	@Test
	public void followersAndFollowings() throws Exception {
		MainActivity main = enterEvent();
		View head = head(myProfile(main));
		click(head, R.id.profile_Details_followers_layout);
		View root = shown(main, FollowerFragment.class);
		ListView l = list(root, R.id.follower_listview);
		assertTrue(has(root, R.id.follower_count, "3"));
		assertTrue(row(l, 0).startsWith("Bob Lee") && row(l, 1).startsWith("Carol Wong") && row(l, 2).startsWith("David Ng"));
		assertTrue(((ViewGroup) root.findViewById(R.id.follower_listview_indexbar)).getChildCount() > 0);
		assertTrue(row(l, "Bob Lee").findViewById(R.id.member_item_follow).isSelected());
		View carol = row(l, "Carol Wong").findViewById(R.id.member_item_follow);
		assertFalse(carol.isSelected());
		carol.performClick();
		assertTrue(waitFor(() -> row(l, "Carol Wong").findViewById(R.id.member_item_follow).isSelected()));
		main.onBackPressed();
		assertTrue(has(head, R.id.profile_details_numfollowings, "2"));
		click(head, R.id.profile_Details_followings_layout);
		View froot = shown(main, FollowingsFragment.class);
		ListView fl = list(froot, R.id.following_listview);
		assertTrue(has(froot, R.id.following_count, "2"));
		assertTrue(row(fl, 0).startsWith("Bob Lee") && row(fl, 1).startsWith("Carol Wong"));
		tapRow(fl, "Carol Wong");
		assertTrue(opened(main, "Carol Wong"));
	}

	/** J33: contact an internal member (grouped dialogs: dial, app, mail) and an external one. */
	@Test
	public void contactMember() throws Exception {
		MainActivity main = enterEvent();
		View head = head(profileOf(main, "Bob Lee"));
		assertEquals("Platform Engineering", text(head, R.id.profile_details_company_name));
		click(head, R.id.profile_details_contact_office_islifung);
		contact("+852 2100 0202");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:%2B852%202100%200202", dial.getAction() + " " + dial.getDataString());
		ShadowDialog.getLatestDialog().findViewById(R.id.contact_dialog_cancel).performClick();
		click(head, R.id.profile_details_contact_mobile_islifung);
		assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.contact_dialog_listview)).getAdapter().getCount());
		ShadowDialog.getLatestDialog().findViewById(R.id.contact_dialog_cancel).performClick();
		click(head, R.id.profile_details_contact_msg_islifung);
		contact("boblee");
		assertEquals("WeChat is not installed on this device.", dialogMessage());
		click(head, R.id.profile_details_contact_email_islifung);
		contact("bob@example.com");
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO + " mailto:bob@example.com", mail.getAction() + " " + Uri.decode(mail.getDataString()));
		// OneTouch needs both sides internal: Alice is not
		assertEquals(0.3f, head.findViewById(R.id.profile_details_contact_onetouch_islifung).getAlpha(), 0.01);
		// an external member: one icon per channel, dimmed when there is no value
		View grace = head(profileOf(main, "Grace Lin"));
		assertEquals(0.3f, grace.findViewById(R.id.profile_details_contact_wechat_nonlifung).getAlpha(), 0.01);
		assertEquals(1f, grace.findViewById(R.id.profile_details_contact_phone_nonlifung).getAlpha(), 0.01);
	}

	/** J34: edit my status: a fourth line is refused; the pencil saves; Done saves too. */
	@Test
	public void editMyStatus() throws Exception {
		MainActivity main = enterEvent();
		View head = head(myProfile(main));
		EditText status = (EditText) head.findViewById(R.id.profile_details_status);
		assertFalse(status.isEnabled());
		click(head, R.id.profile_details_status_edit);
		assertTrue(status.isEnabled());
		status.setText("one\ntwo\nthree\nfour");
		assertEquals("Excited for the summit!", status.getText().toString());
		status.setText("See you at\nbooth B12");
		click(head, R.id.profile_details_status_edit);
		assertFalse(status.isEnabled());
		settle();
		View head2 = head(myProfile(main));
		assertTrue(has(head2, R.id.profile_details_status, "See you at\nbooth B12"));
		click(head2, R.id.profile_details_status_edit);
		EditText status2 = (EditText) head2.findViewById(R.id.profile_details_status);
		status2.setText("Done by keyboard");
		status2.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(status2.isEnabled());
		settle();
		assertTrue(has(head(myProfile(main)), R.id.profile_details_status, "Done by keyboard"));
		// once the profile is left, no status field of it stays held
		tapMenu(main, R.id.menu_activity_feed);
		Field held = MemberDetailsFragment.class.getDeclaredField("statusET");
		held.setAccessible(true);
		assertNull(held.get(null));
	}

	/** J35: my QR card holds my vCard followed by event_id and mp_id. */
	@Test
	public void myQrCard() throws Exception {
		MainActivity main = enterEvent();
		// the card asked for before my profile has loaded: no code, and no crash
		FragmentHelper.startChildFragment(main, QRCodeShowFragment.newInstance(null));
		View none = shown(main, QRCodeShowFragment.class);
		assertNull(((ImageView) none.findViewById(R.id.qrcode_show_qrcode)).getDrawable());
		main.onBackPressed();
		click(head(myProfile(main)), R.id.profile_details_qr_code);
		View root = shown(main, QRCodeShowFragment.class);
		assertEquals("Alice Chan|Product Manager", text(root, R.id.qrcode_show_profile_name) + "|" + text(root, R.id.qrcode_show_profile_position));
		Bitmap b = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.qrcode_show_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals("BEGIN:VCARD\nVERSION:4.0\nN:;Alice Chan;;;\nFN:Alice Chan\nTITLE:Product Manager\nORG:Northwind Traders\n"
				+ "TEL;TYPE=work,VOICE:+852 5550 0101\nEMAIL:alice@example.com\nEND:VCARD\nevent_id=1&mp_id=1", text);
	}

	/** QR reader: from the QR card (asking for the camera first), a picture of Bob's card opens Bob's profile. */
	@Test
	public void scanQrCode() throws Exception {
		MainActivity main = enterEvent();
		click(head(myProfile(main)), R.id.profile_details_qr_code);
		View card = shown(main, QRCodeShowFragment.class);
		click(card, R.id.qrcode_show_openreader);
		settle();
		assertTrue(top(main) instanceof QRCodeShowFragment);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		cameraReady(main);
		click(card, R.id.qrcode_show_openreader);
		View scan = shown(main, QRCodeScanFragment.class);
		scan(main, scan, qrPicture("BEGIN:VCARD\nVERSION:4.0\nFN:Bob Lee\nEND:VCARD\nevent_id=1&mp_id=2"));
		assertTrue(opened(main, "Bob Lee"));
	}

	/** J37: participants: total, group filter, local search (under 3 characters: everyone), A-Z index, row opens profile. */
	@Test
	public void browseParticipants() throws Exception {
		MainActivity main = enterEvent();
		tapMenu(main, R.id.menu_participant);
		View root = shown(main, ParticipantFragment.class);
		ListView l = list(root, R.id.participant_listview);
		assertTrue(has(root, R.id.participant_count, "7"));
		assertTrue(row(l, 0).startsWith("Alice Chan") && row(l, 6).startsWith("Grace Lin"));
		assertTrue(((ViewGroup) root.findViewById(R.id.participant_listview_indexbar)).getChildCount() > 0);
		View spinner = root.findViewById(R.id.participant_group_choice_spinner);
		spinner.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
		assertTrue(waitFor(() -> count(l) == 2));
		assertTrue(row(l, 0).startsWith("Bob Lee") && row(l, 1).startsWith("Grace Lin"));
		assertEquals("7|2", text(root, R.id.participant_count) + "|" + text(root, R.id.participant_search_result_number));
		spinner.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> count(l) == 7));
		EditText search = (EditText) root.findViewById(R.id.participant_search_edittext);
		search.setText("la");
		assertEquals(7, count(l));
		search.setText("LAM");
		assertEquals(1, count(l));
		assertTrue(row(l, 0).startsWith("Frank Lam"));
		assertEquals("1", text(root, R.id.participant_search_result_number));
		click(root, R.id.participant_search_clear);
		tapRow(l, "Erin Ho");
		assertTrue(opened(main, "Erin Ho"));
	}

	/** J38: notifications: read rows faded, all marked read, badge to 0; a like or a mention opens its post alone. */
	@Test
	public void readNotifications() throws Exception {
		MainActivity main = enterEvent();
		TextView badge = (TextView) main.findViewById(R.id.menu_profile_notification);
		assertTrue(waitFor(() -> badge.getText().toString().equals("4")));
		tapMenu(main, R.id.menu_profile_notification_layout);
		ListView l = list(shown(main, NotificationFragment.class), R.id.notification_listview);
		assertTrue(waitFor(() -> count(l) == 5 && badge.getText().toString().equals("0")));
		assertTrue(row(l, 0).startsWith("Erin Ho|Erin Ho commented on your post."));
		assertTrue(row(l, 3).startsWith("Message from Harbour Tech Summit|") && row(l, 4).startsWith("System message|"));
		assertEquals(1f, row(l, "Erin Ho commented").getAlpha(), 0.01);
		assertEquals(0.4f, row(l, "Bob Lee liked your post.").getAlpha(), 0.01);
		// the server has them all read now: opened again, every row is faded
		tapMenu(main, R.id.menu_profile_notification_layout);
		ListView l2 = list(shown(main, NotificationFragment.class), R.id.notification_listview);
		assertTrue(waitFor(() -> count(l2) == 5 && row(l2, "Erin Ho commented").getAlpha() < 0.5f));
		row(l2, "Bob Lee liked your post.").performClick();
		ListView post = list(shown(main, ActivityFeedPostFragment.class), R.id.activityfeed_listview);
		assertTrue(waitFor(() -> count(post) == 1 && row(post, 0).contains("What a view from the venue today!")));
		main.onBackPressed();
		settle();
		row(l2, "Carol Wong mentioned you in a post.").performClick();
		ListView post2 = list(shown(main, ActivityFeedPostFragment.class), R.id.activityfeed_listview);
		assertTrue(waitFor(() -> count(post2) == 1 && row(post2, 0).contains("come and visit us at booth B12")));
	}

	/** J39: settings from the menu gear: the push switch's value reaches the server; sign out; the push prompt and the profile gear open it. */
	@Test
	public void settingsPushAndSignOut() throws Exception {
		MainActivity main = enterEvent();
		tapMenu(main, R.id.menu_setting);
		View root = shown(main, SettingsFragment.class);
		View push = root.findViewById(R.id.settings_push_switch);
		assertTrue(push.isSelected());
		click(root, R.id.settings_push_layout);
		assertTrue(waitFor(() -> !push.isSelected()));
		click(root, R.id.settings_signout);
		assertNull(SPManager.loadMyMemberInfo(next(main, LoginActivity.class)));
		// signed in again with push off, the push prompt opens the settings, which show what the server kept
		MainActivity again = enterEvent();
		AlertDialog prompt = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			TextView m = d.isShowing() ? (TextView) d.findViewById(android.R.id.message) : null;
			if (m != null && m.getText().toString().equals(again.getString(R.string.alert_turn_on_push))) prompt = (AlertDialog) d;
		}
		assertNotNull(prompt);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		View root2 = shown(again, SettingsFragment.class);
		assertFalse(root2.findViewById(R.id.settings_push_switch).isSelected());
		// the profile gear opens it as a child, with a back button
		click(myProfile(again), R.id.profile_setting);
		assertEquals(View.VISIBLE, shown(again, SettingsFragment.class).findViewById(R.id.navi_back_button).getVisibility());
	}


	/** J31/J36: my own profile reached from a list, the avatar, no message block, no posts, my own row. */
	@Test
	public void profileRules() throws Exception {
		MainActivity main = enterEvent();
		View me = profileOf(main, "Alice Chan");
		assertEquals("My profile", text(me, R.id.profile_title));
		assertEquals(View.VISIBLE + "|" + View.GONE, me.findViewById(R.id.profile_setting).getVisibility() + "|"
				+ me.findViewById(R.id.profile_follower).getVisibility());
		View david = head(profileOf(main, "David Ng"));
		settle();
		assertEquals(View.GONE, david.findViewById(R.id.member_groupMsg_layout).getVisibility());
		View frank = head(profileOf(main, "Frank Lam"));
		settle();
		assertEquals(View.VISIBLE, frank.findViewById(R.id.profile_details_listview_empty).getVisibility());
		assertEquals("1", text(frank, R.id.member_groupMsg_numOfMessage));
		head(profileOf(main, "Bob Lee")).findViewById(R.id.profile_Details_followers_layout).performClick();
		View root = shown(main, FollowerFragment.class);
		assertTrue(has(root, R.id.follower_count, "3"));
		ListView l = list(root, R.id.follower_listview);
		assertEquals(View.GONE, row(l, "Alice Chan").findViewById(R.id.member_item_follow).getVisibility());
		assertEquals(View.VISIBLE, row(l, "David Ng").findViewById(R.id.member_item_follow).getVisibility());
	}

	/** J34: back from another profile, the pencil still edits my own status; an ended session on save. */
	@Test
	public void statusRules() throws Exception {
		MainActivity main = enterEvent();
		View head = head(myProfile(main));
		click(head, R.id.profile_Details_followers_layout);
		tapRow(list(shown(main, FollowerFragment.class), R.id.follower_listview), "Bob Lee");
		assertTrue(opened(main, "Bob Lee"));
		main.onBackPressed();
		settle();
		main.onBackPressed();
		shown(main, MemberDetailsFragment.class);
		settle();
		EditText status = (EditText) head.findViewById(R.id.profile_details_status);
		click(head, R.id.profile_details_status_edit);
		assertTrue(status.isEnabled());
		status.setText("Back again");
		click(head, R.id.profile_details_status_edit);
		settle();
		View again = head(myProfile(main));
		assertTrue(has(again, R.id.profile_details_status, "Back again"));
		server.expireSessions();
		click(again, R.id.profile_details_status_edit);
		click(again, R.id.profile_details_status_edit);
		assertTrue(waitFor(() -> "Your session has expired. Please sign in again.".equals(dialogMessage())));
	}

	/** J33: an internal viewer gets OneTouch; FaceTime's message; an installed messaging app is launched. */
	@Test
	public void contactRules() throws Exception {
		MainActivity main = chooseEvent(login("bob@example.com", "speaker1"), "Harbour Tech Summit");
		View head = head(profileOf(main, "Frank Lam"));
		View oneTouch = head.findViewById(R.id.profile_details_contact_onetouch_islifung);
		assertEquals(1f, oneTouch.getAlpha(), 0.01);
		// OneTouch missing: the store page opens, or the download page where the store can't be reached.
		oneTouch.performClick();
		Intent[] web = {null};
		assertTrue(waitFor(() -> (web[0] = shadowOf(main).getNextStartedActivity()) != null));
		assertTrue(web[0].getDataString(), web[0].getDataString().matches(
				"https://(play\\.google\\.com/store/apps/details\\?id=com\\.belrovik\\.onetouch|example\\.com/onetouch/download)"));
		installApp(main, "com.belrovik.onetouch");
		oneTouch.performClick();
		Intent ot = shadowOf(main).getNextStartedActivity();
		assertEquals("com.belrovik.onetouch|onetouch-bob|BV1006|6.1.0", ot.getComponent().getPackageName() + "|"
				+ ot.getStringExtra("token") + "|" + ot.getStringExtra("gotoMemberID") + "|" + ot.getStringExtra("versionNo"));
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
		assertEquals(flags, ot.getFlags() & flags);
		click(head, R.id.profile_details_contact_msg_islifung);
		contact("FaceTime");
		assertEquals("FaceTime is not available on this device.", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		click(head, R.id.profile_details_contact_msg_islifung);
		installApp(main, "com.tencent.mm");
		contact("franklam");
		assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
	}

	/** QR reader: no readable code, another event's code, a code without mp_id; a badge's bare code opens the profile. */
	@Test
	public void scanQrCodeRules() throws Exception {
		MainActivity main = enterEvent();
		cameraReady(main);
		click(head(myProfile(main)), R.id.profile_details_qr_code);
		click(shown(main, QRCodeShowFragment.class), R.id.qrcode_show_openreader);
		View scan = shown(main, QRCodeScanFragment.class);
		String notFound = "No QR code could be read from the picture. Please try again.";
		String[][] cases = {{null, notFound}, {"BEGIN:VCARD\nFN:Erin Ho\nEND:VCARD\nevent_id=2&mp_id=5",
				"This QR code belongs to another event."}, {"event_id=1", notFound}};
		for (String[] c : cases) {
			scan(main, scan, qrPicture(c[0]));
			assertEquals(c[1], dialogMessage());
			ShadowDialog.getLatestDialog().dismiss();
			assertTrue(top(main) instanceof QRCodeScanFragment);
		}
		scan(main, scan, qrPicture("event_id=1&mp_id=7"));
		assertTrue(opened(main, "Grace Lin"));
	}

	/** J39: the switch changes only once the server has the new value; a refused or failed call leaves it and says so. */
	@Test
	public void settingsRefusedOrUnreachable() throws Exception {
		MainActivity main = enterEvent();
		tapMenu(main, R.id.menu_setting);
		View root = shown(main, SettingsFragment.class);
		FirebaseInstanceId.getInstance().setToken(null);
		click(root, R.id.settings_push_layout);
		assertTrue(waitFor(() -> "No push token given.".equals(dialogMessage())));
		assertTrue(root.findViewById(R.id.settings_push_switch).isSelected());
		assertTrue(SPManager.loadMyMemberInfo(main).push_status);
		FirebaseInstanceId.getInstance().setToken("push-token-6");
		server.stop();
		click(root, R.id.settings_push_layout);
		assertTrue(waitFor(() -> main.getString(R.string.network_error).equals(dialogMessage())));
		assertTrue(root.findViewById(R.id.settings_push_switch).isSelected());
		assertTrue(SPManager.loadMyMemberInfo(main).push_status);
	}
}
