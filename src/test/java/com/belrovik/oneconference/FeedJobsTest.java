/*
 * Robolectric tests that run each activity feed job from login, against a fresh server and a
 * mounted external storage set up before every test. Screens are reached and checked through the
 * fragment in MainActivity's main container; rows are built with the adapter's getView and
 * searched by their visible texts. Links are followed by clicking their spans and handing the VIEW
 * intent MainActivity starts back to it through onNewIntent. Media flows are completed with a
 * gallery content provider registered under the "media" authority and with activity results fed
 * back through the shadow activity. The server is also called directly, through api, to add posts
 * and comments for setup and to read back what the app sent.
 */
package com.belrovik.oneconference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.oneconference.content.activityfeed.ActivityFeedCommentsFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedLikePeopleFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedNewPostFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedPostFragment;
import com.belrovik.oneconference.content.media.MediaPhotoGalleryFragment;
import com.belrovik.oneconference.content.registration.RegistrationFormFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.view.TagEditText;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

/** Jobs J20-J30 of the activity feed (posts, likes, comments, tags, media), each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class FeedJobsTest {
	/**
	 * Permissions the composer and the post's media buttons ask for; grant gives all three at
	 * once.
	 */
	private static final String[] MEDIA = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};
	/**
	 * Replaced in every setUp, so each test starts with the seeded posts.
	 */
	private StubServer server;
	/**
	 * The storage folder shared by every test, so that folders cached by Constants still lie under
	 * the mounted storage.
	 */
	private File sdcard;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		// A mounted card, the same in every test (Constants keeps the folders of the first test that loaded it),
		// and FileProvider roots read afresh, as in a new app process.
		sdcard = new File(Constants.OneConferenceAlbumFolder).getParentFile();
		sdcard.mkdirs();
		// External storage is pointed at that folder, and then marked mounted.
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// FileProvider's static path cache is emptied, so its roots are read again against this
		// storage.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	// ---- helpers ------------------------------------------------------------------------------

	private static Fragment top(MainActivity main) { return main.getSupportFragmentManager().findFragmentById(R.id.main); }

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(MainActivity main, int id) {
		// The cast is unchecked; asking for the wrong view type fails with ClassCastException
		// where the result is assigned.
		return (T) top(main).getView().findViewById(id);
	}

	private static ListView feed(MainActivity main) {
		// The pull-to-refresh wrapper holds the ListView that the adapter is attached to.
		return ((PullToRefreshListView) find(main, R.id.activityfeed_listview)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// Header and footer rows are left out; the list must already have an adapter.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row of list showing text, built as the list builds it. */
	private static View row(ListView list, String text) {
		// A one-element array lets the lambda store the index it found.
		int[] i = {-1};
		AppDriver.waitFor(() -> (i[0] = AppDriver.rowWithText(list, text)) >= 0);
		assertTrue("no row with " + text, i[0] >= 0);
		// The row is built again, on its own, as the list would build it.
		return list.getAdapter().getView(i[0], null, list);
	}

	/**
	 * Joining with "|" lets tests check the order of a row's texts with startsWith or a regular
	 * expression.
	 */
	private static String texts(View v) { return String.join("|", AppDriver.visibleTextsAll(v)); }

	/**
	 * settle lets any request the click started finish.
	 */
	private static void tap(View row, int id) { row.findViewById(id).performClick(); AppDriver.settle(); }

	/** Taps the link showing text in tv and hands the VIEW intent it sends to MainActivity, as Android does. */
	private static String tapLink(MainActivity main, TextView tv, String text) {
		Spanned s = (Spanned) tv.getText();
		int at = s.toString().indexOf(text);
		assertTrue("no link " + text + " in " + s, at >= 0);
		// The first ClickableSpan over the text is clicked directly, without touch events.
		s.getSpans(at, at + text.length(), ClickableSpan.class)[0].onClick(tv);
		// The span starts an activity instead of handling the link itself, so the intent is read
		// from the shadow.
		Intent link = shadowOf(main).getNextStartedActivity();
		// onNewIntent is called directly, as Android does for a singleTop activity that is already
		// running.
		main.onNewIntent(link);
		AppDriver.settle();
		return link.getDataString();
	}

	/**
	 * The latest dialog may not be showing any more; callers use it straight after opening it.
	 */
	private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

	/** Taps item i of the list dialog on screen. */
	private static void choose(int i) { shadowOf(dialog()).clickOnItem(i); AppDriver.settle(); }

	/** The server's answer to a call by the signed-in member in event 1 (setup and checks only). */
	private JSONObject api(MainActivity main, String name, String query) throws Exception {
		// Each call is a GET with the signed-in member's session key and id and event 1, followed
		// by the caller's query.
		URL u = new URL(server.baseUrl() + "/api/" + name + "?sessionkey=" + main.getSessionKey() + "&m_id="
				+ main.getMyMemberInfo().id + "&event_id=1&" + query);
		try (InputStream in = u.openStream()) {
			// The whole body is read and parsed as one JSON object.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Types text at the cursor one key at a time, as the keyboard does. */
	private static void type(EditText et, String text) {
		// Focus and a cursor at the end make the inserts land where a keyboard would put them.
		et.requestFocus();
		et.setSelection(et.length());
		// One character per insert, so the field's text watchers see each key as typing; this is
		// what opens the @ and # pickers.
		for (char c : text.toCharArray()) et.getText().insert(et.getSelectionStart(), String.valueOf(c));
		AppDriver.settle();
	}

	/** Taps the picker row showing text. */
	private static void pick(ListView list, String text) {
		// A picker only counts as open when its list is visible.
		assertEquals(View.VISIBLE, list.getVisibility());
		int i = AppDriver.rowWithText(list, text);
		assertTrue("no choice " + text, i >= 0);
		// performItemClick is what a tap on the row does, so the list's item listener runs.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		AppDriver.settle();
	}

	/** Taps button (gallery, camera photo or video) of the composer's media dialog. */
	private static void media(MainActivity main, int button) {
		// The upload button opens the dialog with the gallery, camera photo and video choices.
		find(main, R.id.feed_newpost_upload).performClick();
		// The dialog's positive, negative and neutral buttons stand for the gallery, camera photo
		// and video.
		dialog().getButton(button).performClick();
		AppDriver.settle();
	}

	/** The other app the composer started hands back its result. */
	private static void answer(MainActivity main, ShadowActivity.IntentForResult started, Intent data) {
		// receiveResult passes RESULT_OK and the data on to the activity that started the intent.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
		AppDriver.settle();
	}

	/** A JPEG of w x h with the EXIF orientation given (0: none). */
	private static File jpeg(File f, int w, int h, int orientation) throws Exception {
		// Parent folders are created first so the output stream can be opened.
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			// An empty bitmap at 90 quality; only the size matters to the tests.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// With 0 the EXIF block is left as the encoder wrote it.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(f.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			// saveAttributes writes the orientation into the file on disk.
			exif.saveAttributes();
		}
		return f;
	}

	/** Stand-in for the gallery app's media provider: every item is the file at path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider itself; fromGallery sets it before each
		 * pick.
		 */
		static String path;
		/**
		 * Returning true means the provider is ready to be queried.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(cols);
			// The row holds path twice, so whatever two columns the app asks for both read the
			// file path.
			c.addRow(new Object[] {path, path});
			return c;
		}
		/**
		 * No type is reported, so the app has to judge the file in some other way.
		 */
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** In the gallery app opened by the composer, picks the file f. */
	private static void fromGallery(MainActivity main, File f) {
		// The pick intent the composer started is taken, and its action and types are checked.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertTrue(ClipDescription.compareMimeTypes("image/jpeg", started.intent.getType()));
		// The order of the list is checked as well as its members.
		assertEquals("[video/mp4, image/jpeg, image/png]", Arrays.toString(started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));
		Gallery.path = f.getPath();
		// Every media id resolves to Gallery.path, so the number at the end of the URI does not
		// matter.
		answer(main, started, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/**
	 * The grant goes to the application shadow, so later permission checks from any activity pass.
	 */
	private static void grant() { shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA); }

	// ---- jobs ---------------------------------------------------------------------------------

	/** J20: rows with author, time ago, media, links, liked-by line and counts; special post first; banner; paging. */
	@Test
	public void browseFeed() throws Exception {
		// Entering the event opens the feed first.
		MainActivity main = AppDriver.enterEvent();
		assertTrue(top(main) instanceof ActivityFeedFragment);
		ListView list = feed(main);
		// 8 rows is the seeded feed, the special post included.
		AppDriver.waitFor(() -> rows(list) == 8);
		// The drawing goes to a file so the feed's look can be checked by eye.
		AppDriver.screenshot(main, new File("target/feed.png"));
		assertEquals(View.VISIBLE, find(main, R.id.activityfeed_mini_expo_banner).getVisibility());
		assertEquals("Feed", ((TextView) find(main, R.id.activityfeed_title)).getText().toString());
		// The first data row comes right after the list's headers.
		int first = list.getHeaderViewsCount();
		// The special post comes before every member post.
		assertTrue(texts(list.getAdapter().getView(first, null, list)).startsWith("OneConference|Have a question for our speakers? Ask a question"));
		assertTrue(texts(list.getAdapter().getView(first + 1, null, list)).startsWith("Alice Chan|15 mins ago|"));
		String keynote = texts(row(list, "#Keynote"));
		// The liked-by line lists the viewer as "You", two names and the count of the rest,
		// followed by the comment count.
		assertTrue(keynote, keynote.matches("Bob Lee\\|5 hours ago\\|.*\\|You , Carol Wong , David \\w+ & 1 others liked this\\.\\|Comments ?\\|2"));
		// A video post shows the play button.
		assertEquals(View.VISIBLE, row(list, "#Demo").findViewById(R.id.post_item_play).getVisibility());
		assertEquals(View.VISIBLE, row(list, "Great insights").findViewById(R.id.post_item_image).getVisibility());
		// a row that showed a post from another event, reused for the special post, loses its share-from label
		SPManager.saveEventName(main, "Design Leaders Forum");
		// Saving another event name makes this post's row show its share-from label.
		View shared = row(list, "#Cloud");
		assertEquals(View.VISIBLE, shared.findViewById(R.id.post_item_member_shareFrom).getVisibility());
		// Passing the shared row as convertView checks that reuse clears the label instead of
		// leaving the other event's name.
		assertFalse(texts(list.getAdapter().getView(first, shared, list)).contains("Harbour Tech Summit"));
		// The real event name is put back for the rest of the test.
		SPManager.saveEventName(main, "Harbour Tech Summit");

		// 25 more posts: the first load holds 20, showing the last row fetches the ones after it
		for (int i = 1; i <= 25; i++) api(main, "addPosts", "title=&content=" + URLEncoder.encode("Paged post " + i, "UTF-8"));
		// Opening the feed again loads it from the first page.
		AppDriver.tapMenu(main, R.id.menu_activity_feed);
		ListView paged = feed(main);
		AppDriver.waitFor(() -> rows(paged) > 0);
		// The first page shows 21 rows.
		assertEquals(21, rows(paged));
		// the last row drawn twice before the answer comes: one request, no row twice
		paged.getAdapter().getView(paged.getHeaderViewsCount() + 20, null, paged);
		paged.getAdapter().getView(paged.getHeaderViewsCount() + 20, null, paged);
		// The wait ends once the next page arrives.
		AppDriver.waitFor(() -> rows(paged) > 21);
		AppDriver.settle();
		// 33 is the 8 seeded rows plus the 25 new posts: 12 more on the second page and none of
		// them twice.
		assertEquals(33, rows(paged));
		// a lone percent sign shows as written
		api(main, "addPosts", "title=&content=" + URLEncoder.encode("Up 50% today", "UTF-8"));
		AppDriver.tapMenu(main, R.id.menu_activity_feed);
		// A single '%' in the text has to show as written.
		assertTrue(texts(row(feed(main), "Up 50% today")).startsWith("Alice Chan|"));
	}

	/** J21 and J25: like and unlike a post; the "others" link lists everyone who liked it. */
	@Test
	public void likeAndWhoLiked() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		// The like area toggles; the row is built again after each change to read its new state.
		tap(row(feed(main), "#Cloud"), R.id.post_item_like_layout);
		// The change comes after the server answers, so the test waits for it.
		AppDriver.waitFor(() -> texts(row(feed(main), "#Cloud")).contains("You liked this."));
		// The like icon's selected state follows the like.
		assertTrue(row(feed(main), "#Cloud").findViewById(R.id.post_item_like_icon).isSelected());
		tap(row(feed(main), "#Cloud"), R.id.post_item_like_layout);
		// A second tap takes the like away.
		AppDriver.waitFor(() -> !texts(row(feed(main), "#Cloud")).contains("You liked this."));
		assertFalse(row(feed(main), "#Cloud").findViewById(R.id.post_item_like_icon).isSelected());

		TextView likedBy = row(feed(main), "#Keynote").findViewById(R.id.post_item_likeppl);
		// The "1 others" span sends an other_like link carrying the post id.
		assertEquals("oneconference://other_like?post_id=1", tapLink(main, likedBy, "1 others"));
		assertTrue(top(main) instanceof ActivityFeedLikePeopleFragment);
		ListView people = find(main, R.id.activityfeed_like_people_listview);
		// 4 is the 3 names on the line plus the 1 other.
		AppDriver.waitFor(() -> people.getAdapter().getCount() == 4);
		// The header count matches the list.
		assertEquals("4", ((TextView) find(main, R.id.activityfeed_like_people_count)).getText().toString());
	}

	/** J22: a post with an @member and a #tag from the pickers and a gallery photo, resized to 800x800 and turned upright. */
	@Test
	public void writePost() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		find(main, R.id.activityfeed_addnewpost).performClick();
		AppDriver.settle();
		assertTrue(top(main) instanceof ActivityFeedNewPostFragment);
		EditText text = find(main, R.id.feed_newpost_content);
		// "@Bo" after a space opens the member picker filtered by the typed letters.
		type(text, "Meet @Bo");
		// Picking replaces the partial "@Bo" with the full name.
		pick(find(main, R.id.feed_newpost_member_choice_listview), "Bob Lee");
		type(text, "at #Clo");
		pick(find(main, R.id.feed_newpost_tag_choice_listview), "#Cloud");
		// Each pick ends with a space, so typing goes on after it.
		assertEquals("Meet @Bob Lee at #Cloud ", text.getText().toString());
		// a space the keyboard hands over as styled text ends a #tag too; a field with no tag listener takes typing
		type(text, "#Fresh");
		// A space inserted as a SpannableString has to end the tag just as a plain character does.
		text.getText().insert(text.length(), new SpannableString(" "));
		// One URLSpan covers the text just before the space, so #Fresh became a tag.
		assertEquals(1, text.getText().getSpans(text.length() - 2, text.length() - 1, URLSpan.class).length);
		// A TagEditText with no tag listener set must accept typing without throwing.
		type(new TagEditText(main), "Hi #x");

		// no storage permission yet: the first tap asks, the grant goes on to the gallery
		media(main, AlertDialog.BUTTON_POSITIVE);
		// Without permission the button only asks; the request is kept to answer it below.
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		// No gallery pick started before the permission was granted.
		assertNotEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		grant();
		// 0 is PackageManager.PERMISSION_GRANTED; the result goes on to the gallery pick.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
		// 1600x1200 with a 90 degree rotation in EXIF.
		fromGallery(main, jpeg(new File(sdcard, "DCIM/IMG_1.jpg"), 1600, 1200, ExifInterface.ORIENTATION_ROTATE_90));
		// The preview area appears once a photo is chosen.
		assertEquals(View.VISIBLE, find(main, R.id.feed_newpost_upload_layout).getVisibility());

		find(main, R.id.feed_newpost_submit).performClick();
		AppDriver.waitFor(() -> top(main) instanceof ActivityFeedFragment);
		View mine = row(feed(main), "Meet @Bob Lee at #Cloud");
		// A new post shows "Just now" as its time.
		assertTrue(texts(mine), texts(mine).startsWith("Alice Chan|Just now|"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.post_item_image).getVisibility());
		// The @mention link carries the member's m_id and staff_id.
		assertEquals("oneconference://member?m_id=2&staff_id=1002", tapLink(main, mine.findViewById(R.id.post_item_content), "@Bob Lee"));
		// limit=1 returns the newest post, the one just sent.
		String image = api(main, "getPostsList", "limit=1").getJSONArray("posts_list").getJSONObject(0).getString("image");
		try (InputStream in = new URL(image).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			// 1600x1200 scaled to fit 800x800 gives 800x600, and the 90 degree turn makes it
			// 600x800.
			assertEquals("600x800", served.getWidth() + "x" + served.getHeight());
		}
	}

	/** J22 rules: nothing to post does nothing; other files are refused; camera photo and video come back as results. */
	@Test
	public void composerMediaRules() throws Exception {
		// Permissions are granted first, so every media button goes on without asking.
		grant();
		MainActivity main = AppDriver.enterEvent();
		find(main, R.id.activityfeed_addnewpost).performClick();
		AppDriver.settle();
		TextView submit = find(main, R.id.feed_newpost_submit);
		// An alpha of 0.3 is how the submit button looks with nothing to post.
		assertEquals(0.3f, submit.getAlpha(), 0.01);
		// The tap does nothing, and the composer stays open.
		submit.performClick();
		AppDriver.settle();
		assertTrue(top(main) instanceof ActivityFeedNewPostFragment);
		// only spaces: the server refuses the post and the app shows why
		EditText text = find(main, R.id.feed_newpost_content);
		// Spaces make the button usable, but the server refuses the post.
		type(text, "   ");
		submit.performClick();
		assertTrue(AppDriver.waitFor(() -> "Please write something or add a photo or video.".equals(AppDriver.dialogMessage())));
		assertTrue(top(main) instanceof ActivityFeedNewPostFragment);
		// The field is emptied so the media checks start from an empty post.
		text.setText("");

		media(main, AlertDialog.BUTTON_POSITIVE);
		// The file's extension makes the composer refuse it.
		fromGallery(main, new File(sdcard, "Download/agenda.pdf"));
		assertEquals("This file type is not supported.", AppDriver.dialogMessage());
		// A refused file leaves the preview hidden.
		assertEquals(View.GONE, find(main, R.id.feed_newpost_upload_layout).getVisibility());

		// the camera app writes into the file it is handed
		ResolveInfo camera = new ResolveInfo();
		// Registering a handler for both capture actions lets the composer find a camera app for
		// photo and video.
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
		// The negative button is the camera photo.
		media(main, AlertDialog.BUTTON_NEGATIVE);
		ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
		// The composer hands the camera a content URI to write into.
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// It comes from the composer's fileprovider authority.
		assertEquals("com.belrovik.oneconference.fileprovider", out.getAuthority());
		// The write goes through the content resolver, as the camera app would write through the
		// URI it was given.
		try (OutputStream o = main.getContentResolver().openOutputStream(out)) {
			o.write(java.nio.file.Files.readAllBytes(jpeg(new File(sdcard, "shot.jpg"), 1200, 1600, 0).toPath()));
		}
		// The result has no data, because the photo is already in the file the composer handed
		// over.
		answer(main, shot, null);
		// Media alone makes the post ready to send.
		assertEquals(1.0f, submit.getAlpha(), 0.01);
		// A photo shows no play icon.
		assertEquals(View.INVISIBLE, find(main, R.id.feed_newpost_upload_media_play).getVisibility());

		// The photo is removed before a video is taken.
		find(main, R.id.feed_newpost_upload_media_remove).performClick();
		// The neutral button is video.
		media(main, AlertDialog.BUTTON_NEUTRAL);
		ShadowActivity.IntentForResult video = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
		try (OutputStream o = main.getContentResolver().openOutputStream((Uri) video.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			o.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		}
		// As with the photo, the file is already written.
		answer(main, video, null);
		// A video shows the play icon.
		assertEquals(View.VISIBLE, find(main, R.id.feed_newpost_upload_media_play).getVisibility());
		submit.performClick();
		AppDriver.waitFor(() -> top(main) instanceof ActivityFeedFragment);
		JSONObject post = api(main, "getPostsList", "limit=1").getJSONArray("posts_list").getJSONObject(0);
		// The server saved the upload as a video with the .mp4 extension.
		assertTrue(post.toString(), post.getString("video").endsWith(".mp4"));
	}

	/** J23: only my posts have the down arrow: Edit keeps the @mention and the photo, Delete removes the post. */
	@Test
	public void editAndDeleteOwnPost() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		// Another member's post has no menu arrow.
		assertEquals(View.GONE, row(feed(main), "#Cloud").findViewById(R.id.post_item_down_arrow).getVisibility());
		tap(row(feed(main), "Who is joining"), R.id.post_item_down_arrow);
		// Item 0 of the post menu is Edit.
		choose(0);
		assertTrue(top(main) instanceof ActivityFeedNewPostFragment);
		assertEquals("Edit post", ((TextView) find(main, R.id.feed_newpost_actionbar_title)).getText().toString());
		EditText text = find(main, R.id.feed_newpost_content);
		// The saved @mention link is shown in the editor as plain text.
		assertEquals("Who is joining the networking reception tonight? @Bob Lee", text.getText().toString());
		// type adds at the end, after the mention.
		type(text, " from 7pm");
		find(main, R.id.feed_newpost_submit).performClick();
		AppDriver.waitFor(() -> top(main) instanceof ActivityFeedFragment);
		View edited = row(feed(main), "@Bob Lee from 7pm");
		// The edited post still links the mention to the same member.
		assertEquals("oneconference://member?m_id=2&staff_id=1002", tapLink(main, edited.findViewById(R.id.post_item_content), "@Bob Lee"));

		// The feed is opened again so it holds the edited post.
		AppDriver.tapMenu(main, R.id.menu_activity_feed);
		tap(row(feed(main), "What a view"), R.id.post_item_down_arrow);
		choose(0);
		// Editing a photo post keeps the photo in the preview.
		assertEquals(View.VISIBLE, find(main, R.id.feed_newpost_upload_layout).getVisibility());
		type(find(main, R.id.feed_newpost_content), " at sunset");
		find(main, R.id.feed_newpost_submit).performClick();
		AppDriver.waitFor(() -> top(main) instanceof ActivityFeedFragment);
		// The edited post still has its photo.
		assertEquals(View.VISIBLE, row(feed(main), "today! at sunset").findViewById(R.id.post_item_image).getVisibility());

		tap(row(feed(main), "at sunset"), R.id.post_item_down_arrow);
		// Item 1 of the post menu is Delete.
		choose(1);
		ListView list = feed(main);
		// The row goes once the server confirms the delete.
		AppDriver.waitFor(() -> AppDriver.rowWithText(list, "at sunset") < 0);
		assertEquals(-1, AppDriver.rowWithText(list, "at sunset"));

		// a tag whose text starts an earlier, longer tag gets its own place and link
		api(main, "addPosts", "title=&content=" + URLEncoder.encode("<a href=\"oneconference://hashtag?tag=Cloud Native\">#Cloud Native</a> "
				+ "then <a href=\"oneconference://hashtag?tag=Cloud\">#Cloud</a>", "UTF-8"));
		AppDriver.tapMenu(main, R.id.menu_activity_feed);
		tap(row(feed(main), "#Cloud Native then"), R.id.post_item_down_arrow);
		choose(0);
		Spanned tags = ((EditText) find(main, R.id.feed_newpost_content)).getText();
		// The links are shown in the editor as their text only.
		assertEquals("#Cloud Native then #Cloud", tags.toString());
		// "#Cloud Native then " is 13 + 6 = 19 characters, so the second "#Cloud" covers 19 to 25
		// and its span has to start there, not at the earlier tag.
		assertEquals(19, tags.getSpanStart(tags.getSpans(19, 25, URLSpan.class)[0]));
	}

	/** J24: comments are listed; one with an @mention is added, edited (emoji codes shown as emoji) and deleted. */
	@Test
	public void comments() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		tap(row(feed(main), "#Keynote"), R.id.post_item_comment_layout);
		assertTrue(top(main) instanceof ActivityFeedCommentsFragment);
		ListView list = find(main, R.id.feed_comment_listview);
		// The post starts with 2 comments.
		AppDriver.waitFor(() -> list.getAdapter().getCount() == 2);
		TextView post = find(main, R.id.feed_comment_post);
		// The post button looks disabled while the field is empty.
		assertEquals(0.3f, post.getAlpha(), 0.01);
		type(find(main, R.id.feed_comment_edittext), "  ");
		post.performClick();
		// Only spaces make the app show a dialog instead of sending.
		assertTrue(AppDriver.waitFor(() -> "Please write a comment.".equals(AppDriver.dialogMessage())));
		((EditText) find(main, R.id.feed_comment_edittext)).setText("");
		// ":+1:" is sent as written; the editor later shows it as an emoji.
		type(find(main, R.id.feed_comment_edittext), "Great :+1: @Ca");
		// The picker opened by "@Ca" completes the name.
		pick(find(main, R.id.feed_comment_member_choice_listview), "Carol Wong");
		post.performClick();
		// The new comment makes 3.
		AppDriver.waitFor(() -> list.getAdapter().getCount() == 3);
		View mine = row(list, "Great :+1: @Carol Wong");
		// Another member's comment has no edit icon.
		assertEquals(View.GONE, row(list, "See you there.").findViewById(R.id.iv_edit).getVisibility());

		tap(mine, R.id.iv_edit);
		// Item 0 of the comment menu is Edit.
		choose(0);
		EditText edit = find(main, R.id.feed_comment_edit_edittext);
		// In the editor, the code is replaced by its emoji and the mention is plain text with a
		// trailing space.
		assertEquals("Great \uD83D\uDC4D @Carol Wong ", edit.getText().toString());
		// Typing after the trailing space adds text after the mention.
		type(edit, "see you");
		find(main, R.id.feed_comment_save).performClick();
		AppDriver.waitFor(() -> AppDriver.rowWithText(list, "see you") >= 0);
		TextView edited = row(list, "@Carol Wong see you").findViewById(R.id.feed_comment_item_content);
		// A comment mention carries only m_id.
		assertEquals("oneconference://member?m_id=3", tapLink(main, edited, "@Carol Wong"));
		// Back leaves the member screen the link opened and returns to the comments.
		main.onBackPressed();
		tap(row(list, "see you"), R.id.iv_edit);
		// Item 1 of the comment menu is Delete.
		choose(1);
		// The comment count drops back to 2.
		AppDriver.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(-1, AppDriver.rowWithText(list, "see you"));

		// a comment from another event; '#' and '@' in plain text; a tag that starts an earlier, longer one
		api(main, "addPostsComment", "posts_id=4&event_id=3&comment=" + URLEncoder.encode("Room #3, mail bob@x.com to "
				+ "<a href=\"oneconference://member?m_id=3\">@Carol Wong</a> <a href=\"oneconference://hashtag?tag=Expo Hall\">#Expo Hall</a> "
				+ "<a href=\"oneconference://hashtag?tag=Expo\">#Expo</a>", "UTF-8"));
		// Back returns to the feed.
		main.onBackPressed();
		AppDriver.settle();
		tap(row(feed(main), "booth B12"), R.id.post_item_comment_layout);
		ListView other = find(main, R.id.feed_comment_listview);
		// The comment from event 3 shows the name of its event.
		View far = row(other, "Cloud Builders Conference");
		// Reusing that row for a comment of this event has to clear the other event's name.
		assertFalse(texts(other.getAdapter().getView(AppDriver.rowWithText(other, "On my way"), far, other)).contains("Cloud Builders"));
		tap(row(other, "Room #3"), R.id.iv_edit);
		choose(0);
		// '#' and '@' in plain text stay as they are, and each link shows as its text.
		assertEquals("Room #3, mail bob@x.com to @Carol Wong #Expo Hall #Expo",
				((EditText) find(main, R.id.feed_comment_edit_edittext)).getText().toString());
	}

	/** J26: a #tag link opens that tag's feed (title, back button); a post from there gets the tag; no posts: empty label. */
	@Test
	public void postsByHashtag() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		TextView content = row(feed(main), "#Cloud").findViewById(R.id.post_item_content);
		// The #Cloud span sends a hashtag link with the tag name.
		assertEquals("oneconference://hashtag?tag=Cloud", tapLink(main, content, "#Cloud"));
		// The title is the tag, without the '#'.
		assertEquals("Cloud", ((TextView) find(main, R.id.activityfeed_title)).getText().toString());
		// A tag feed has a back button.
		assertEquals(View.VISIBLE, find(main, R.id.navi_back_button).getVisibility());
		ListView list = feed(main);
		// One seeded post has the tag.
		AppDriver.waitFor(() -> rows(list) == 1);
		assertTrue(texts(row(list, "#Cloud")).startsWith("Grace Lin|"));

		find(main, R.id.activityfeed_addnewpost).performClick();
		AppDriver.settle();
		type(find(main, R.id.feed_newpost_content), "Room 3 is full");
		find(main, R.id.feed_newpost_submit).performClick();
		AppDriver.waitFor(() -> top(main) instanceof ActivityFeedFragment);
		// A post written from a tag's feed gets that tag added at its end.
		assertTrue(texts(row(feed(main), "Room 3 is full")).contains("Room 3 is full #Cloud"));

		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("oneconference://hashtag?tag=Networking")));
		// A tag with no posts shows the empty label.
		AppDriver.waitFor(() -> find(main, R.id.activityfeed_listview_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, find(main, R.id.activityfeed_listview_empty).getVisibility());
	}

	/** J27: a push for a post opens it alone; liked there, then deleted, it says acitvityfeed_post_removed and goes back. */
	@Test
	public void onePostById() throws Exception {
		// Entering the event saves the session and the event before the push is opened.
		AppDriver.enterEvent();
		// The push intent is built by hand with the extras the notification tap carries.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("openNotification", true).putExtra("eventID", "1").putExtra("posts_id", "2");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, push).setup().get();
		// The tap passes through the event screen to MainActivity.
		MainActivity main = AppDriver.next(AppDriver.next(login, EventActivity.class), MainActivity.class);
		assertTrue(AppDriver.waitFor(() -> top(main) instanceof ActivityFeedPostFragment));
		ListView list = feed(main);
		AppDriver.waitFor(() -> rows(list) == 1);
		// The post opens alone, with its author and time.
		assertTrue(texts(row(list, "What a view")).startsWith("Alice Chan|4 hours ago|"));
		// The composer button is hidden on a single post.
		assertEquals(View.INVISIBLE, find(main, R.id.activityfeed_addnewpost).getVisibility());

		tap(row(list, "What a view"), R.id.post_item_like_layout);
		// The like is shown on the single post as well.
		AppDriver.waitFor(() -> texts(row(list, "What a view")).contains("You , Bob Lee liked this."));
		tap(row(list, "What a view"), R.id.post_item_down_arrow);
		// Item 1 is Delete.
		choose(1);
		AppDriver.waitFor(() -> AppDriver.dialogMessage() != null);
		// Once the post is gone, the screen shows the removed message.
		assertEquals("This post has been removed.", AppDriver.dialogMessage());
		// OK on the message goes back to the feed.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertTrue(top(main) instanceof ActivityFeedFragment);
	}

	/** J28 and J29: a video plays in a player once storage is allowed; a photo opens the gallery, saved and shared through the provider. */
	@Test
	public void postMedia() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		View demo = row(feed(main), "#Demo");
		demo.findViewById(R.id.post_item_play).performClick();
		// Without permission the play button only asks, with request code 21.
		assertEquals(21, shadowOf(main).getLastRequestedPermission().requestCode);
		// No player started.
		assertNotEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		grant();
		// After the grant the same tap starts the player.
		demo.findViewById(R.id.post_item_play).performClick();
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());
		// The URL points at this test's server.
		assertTrue(player.getDataString(), player.getDataString().startsWith(server.baseUrl()) && player.getDataString().endsWith("demo_reel.mp4"));

		tap(row(feed(main), "Great insights"), R.id.post_item_image);
		assertTrue(top(main) instanceof MediaPhotoGalleryFragment);
		// A post with one photo shows "1 / 1".
		assertEquals("1 / 1", ((TextView) find(main, R.id.media_photo_gallery_title)).getText().toString());
		File album = new File(Constants.OneConferenceAlbumFolder);
		// The album may not exist yet, so the count of saved photos starts at 0.
		int saved = album.exists() ? album.list().length : 0;
		find(main, R.id.media_photo_gallery_more).performClick();
		// Item 0 of the more menu is Save.
		choose(0);
		AppDriver.waitFor(() -> AppDriver.dialogMessage() != null);
		assertEquals("Saved", AppDriver.dialogMessage());
		// Saving adds one file to the album.
		assertEquals(saved + 1, album.list().length);

		find(main, R.id.media_photo_gallery_more).performClick();
		// Item 1 is Share.
		choose(1);
		Intent[] chooser = {null};
		AppDriver.waitFor(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
		// The share goes through a chooser, whose EXTRA_INTENT holds the SEND intent.
		Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " image/*", share.getAction() + " " + share.getType());
		Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared photo is served by the app's provider authority.
		assertEquals("com.belrovik.oneconference.provider", shared.getAuthority());
		// Reading the URI back through the resolver has to give a decodable image.
		try (InputStream in = main.getContentResolver().openInputStream(shared)) {
			assertNotNull(BitmapFactory.decodeStream(in));
		}
	}

	/** J30: the registration prompt shows once when the feed opens; its Yes button opens the form. */
	@Test
	public void registrationPromptOnce() throws Exception {
		MainActivity main = AppDriver.enterEvent();
		// The prompt shows as soon as the feed opens.
		assertEquals("Registration for Harbour Tech Summit is open. Tap Register on the agenda page to sign up.",
				AppDriver.dialogMessage());
		// Here the negative button is the one that opens the form.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		// The form replaces the feed.
		assertTrue(top(main) instanceof RegistrationFormFragment);
		AppDriver.tapMenu(main, R.id.menu_activity_feed);
		assertTrue(top(main) instanceof ActivityFeedFragment);
		// Opening the feed again shows no prompt.
		assertNull(AppDriver.dialogMessage());
	}
}
