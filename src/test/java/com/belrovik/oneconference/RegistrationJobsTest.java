/*
 * Drives the registration screens end to end under Robolectric. Each test enters an event through
 * AppDriver, opens registration from the Agenda and acts on the views as a user would. It then
 * checks both what the screen shows and what the server recorded. A fresh StubServer is started
 * before each test, and reg and answers read its registration store by reflection to confirm
 * submitted answers and flags. Files to attach are made in a per-test temporary folder and handed
 * back through the Picker provider. The view helpers search the fragment currently in R.id.main,
 * so every lookup follows the screen the last action left showing.
 */
package com.belrovik.oneconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.belrovik.oneconference.content.agenda.AgendaFragment;
import com.belrovik.oneconference.content.registration.RegistrationFormFragment;
import com.belrovik.oneconference.content.registration.RegistrationFragment;
import com.belrovik.oneconference.helper.SPManager;

import stubserver.StubServer;

/** Registration jobs J49-J54 from the app's start: open, fill and submit, attach, review and edit, cancel and redo, badge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class RegistrationJobsTest {
	/**
	 * Shown by the badge tab when the member has no active registration; j53 and j54 wait for it
	 * after a cancel.
	 */
	private static final String NOT_REGISTERED = "You have not registered for this event yet.";
	/**
	 * Confirmation text of a successful submit, expected both after the form's Submit and after
	 * the summary's own submit button.
	 */
	private static final String THANKS = "Thank you! Your registration for Harbour Tech Summit is confirmed.";
	/**
	 * Holds the files made by file(); JUnit creates a new folder for each test and deletes it
	 * afterwards, so names need only be unique within one test, since newFile refuses a name that
	 * already exists.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started anew in setUp; reg and answers read its store by reflection, and j52 makes one of
	 * its calls fail through failApi.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		Robolectric.setupContentProvider(Picker.class, "picker");
	}

	/**
	 * Checks where the Agenda's registration button leads for three cases: a form for the
	 * unregistered member, the summary tab for the registered one, and, for an event past its
	 * deadline, only an alert with the Agenda left on top.
	 */
	@Test
	public void j49OpenRegistrationInTheRightStateFromEachEntry() {
		// Not registered (Alice): the form, from the feed prompt's Yes (FeedJobsTest), the register link
		// (EntryPointsJobsTest) and the Agenda button.
		MainActivity main = AppDriver.enterEvent();
		openRegistrationFromAgenda(main);
		assertTrue(top(main) instanceof RegistrationFormFragment);
		assertTrue(AppDriver.waitFor(() -> texts(main).contains("You have not registered yet.")));
		// Called before logging in as the next member, between each of the three cases.
		SPManager.clearMyMemberInfo(main);
		// Registered (Carol): the summary tab.
		MainActivity carol = AppDriver.chooseEvent(AppDriver.login("carol@example.com", "exhibit1"), "Harbour Tech Summit");
		openRegistrationFromAgenda(carol);
		assertTrue(top(carol) instanceof RegistrationFragment);
		assertTrue(view(carol, R.id.reg_container_summary).isSelected());
		SPManager.clearMyMemberInfo(carol);
		// Past the deadline (the forum lands on its agenda): only the closed message.
		MainActivity forum = AppDriver.chooseEvent(AppDriver.login("alice@example.com", "secret1"), "Design Leaders Forum");
		assertTrue(AppDriver.waitFor(() -> view(forum, R.id.agenda_registration).isShown()));
		view(forum, R.id.agenda_registration).performClick();
		AppDriver.settle();
		assertEquals("Registration for the forum closed yesterday.", AppDriver.dialogMessage());
		assertTrue(top(forum) instanceof AgendaFragment);
	}

	/**
	 * Fills both form steps with one question of each input type. It checks when Next and Submit
	 * become enabled, the answers map the server received, and the summary shown after confirming.
	 */
	@Test
	public void j50FillEveryQuestionTypeAndSubmit() throws Exception {
		MainActivity main = openAlicesForm();
		View next = view(main, R.id.reg_form_topbar_action);
		assertEquals("Next", ((TextView) next).getText().toString());
		// Next stays disabled until every required question on step 1 has an answer; the name
		// alone is not enough.
		assertEnabled(next, false);
		field(item(main, "Name on badge"), R.id.reg_form_edittext).setText("Alice C.");
		assertEnabled(next, false);
		// Choosing Other enables the free-text field beside it, which is looked up in the radio
		// button's parent row.
		View other = withText(item(main, "Dietary requirement"), "Other");
		other.performClick();
		field((View) other.getParent(), R.id.reg_form_radio_btn_edittext).setText("Gluten free");
		withText(item(main, "Will you attend"), "Yes, I will attend").performClick();
		// The month argument is zero-based, as CalendarView reports it, so month 5 appears as 06
		// in the field text checked next.
		pickDate(item(main, "Arrival date"), 2026, 5, 20);
		assertEquals("2026-06-20", field(item(main, "Arrival date"), R.id.reg_form_picker_date_time).getText().toString());
		assertEnabled(next, true);
		tap(next);
		assertEquals("2/2", text(main, R.id.reg_form_topbar_step));
		assertEquals("Sessions", text(main, R.id.reg_form_header));
		View submit = view(main, R.id.reg_form_topbar_action);
		assertEquals("Submit", ((TextView) submit).getText().toString());
		assertEnabled(submit, false);
		withText(item(main, "Workshops"), "Cloud Native Workshop").performClick();
		View otherWorkshop = withText(item(main, "Workshops"), "Other");
		otherWorkshop.performClick();
		field((View) otherWorkshop.getParent(), R.id.reg_form_checkbox_edittext).setText("AI, ML: intro");
		pickChoice(item(main, "T-shirt size"), "L");
		View time = item(main, "Expected arrival time");
		// Clicking the field shows the time picker; setting hour and minute updates the field,
		// which shows a 12-hour time while the server receives the 24-hour form with seconds.
		time.findViewById(R.id.reg_form_picker_date_time).performClick();
		((TimePicker) time.findViewById(R.id.reg_form_time_picker)).setHour(9);
		((TimePicker) time.findViewById(R.id.reg_form_time_picker)).setMinute(30);
		assertEquals("9:30 AM", field(time, R.id.reg_form_picker_date_time).getText().toString());
		field(item(main, "Anything else"), R.id.reg_form_edittext).setText("Wheelchair access");
		attach(main, item(main, "Business card"), file("card.pdf", 2048));
		assertEnabled(submit, true);
		tap(submit);
		// setWebRegistration, the upload, SubmitWebRegistration, then the alert over the summary.
		assertTrue(AppDriver.waitFor(() -> top(main) instanceof RegistrationFragment));
		assertEquals(THANKS, AppDriver.dialogMessage());
		// startsWith and endsWith are used because answer 25 holds the uploaded file's path, which
		// lies inside the temporary folder and changes with each run; only its card.pdf ending is
		// fixed.
		String sent = answers("1:1").toString();
		assertTrue(sent, sent.startsWith("{11=Alice C., 12={\"v\":\"3\",\"text\":\"Gluten free\"}, 13=2026-06-20, "
				+ "15={\"v\":\"10\",\"text\":\"\"}, 21={\"4\":\"\",\"6\":\"AI, ML: intro\"}, 22=223, 23=09:30:00, 24=Wheelchair access, 25=") && sent.endsWith("card.pdf}"));
		assertEquals(Boolean.TRUE, reg("1:1").get("register"));
		dialogButton("OK");
		// Waits until the summary lists the Other answer, shown as "Other - " followed by its
		// typed text.
		assertTrue(AppDriver.waitFor(() -> summary(main).contains("Other - Gluten free")));
		String s = summary(main);
		// Checkbox answers share one row, one choice per line; "|L|" matches only a row whose
		// whole text is L, since summary wraps every text in bars.
		for (String t : new String[] {"Alice C.", "2026-06-20", "Cloud Native Workshop\nOther - AI, ML: intro", "|L|", "9:30 AM", "Wheelchair access", "You are registered."})
			assertTrue(t + " in " + s, s.contains(t));
		// Back from the summary the form opened goes to the Agenda.
		main.onBackPressed();
		AppDriver.settle();
		assertTrue(top(main) instanceof AgendaFragment);
	}

	/**
	 * Checks the required marks and reminder, the attendance question whose No answer disables the
	 * others, the reset button, and a submit that carries only that answer.
	 */
	@Test
	public void requiredMarksMasterQuestionAndReset() {
		MainActivity main = openAlicesForm();
		// The reminder heads the master question's section; optional questions carry no mark.
		assertTrue(texts(main).contains("Fields marked * are required"));
		assertTrue(texts(main).contains("Arrival date"));
		View next = view(main, R.id.reg_form_topbar_action);
		TextView name = field(item(main, "Name on badge"), R.id.reg_form_edittext);
		View attend = item(main, "Will you attend");
		name.setText("Alice");
		withText(item(main, "Dietary requirement"), "Vegetarian").performClick();
		withText(attend, "Yes, I will attend").performClick();
		assertEnabled(next, true);
		// Clearing a required field disables Next again.
		name.setText("");
		assertEnabled(next, false);
		// Not attending greys out the other questions and skips the required checks, here and on the next step.
		withText(attend, "No, I cannot attend").performClick();
		// The attendance question's own buttons stay enabled so the answer can be switched back.
		assertFalse(name.isEnabled());
		assertTrue(withText(attend, "Yes, I will attend").isEnabled());
		assertEnabled(next, true);
		withText(attend, "Yes, I will attend").performClick();
		assertTrue(name.isEnabled());
		assertEnabled(next, false);
		withText(attend, "No, I cannot attend").performClick();
		// With No chosen, Next is accepted even though the name is empty.
		tap(next);
		assertEquals("2/2", text(main, R.id.reg_form_topbar_step));
		// Uses waitFor, which polls until the condition holds, so the step-2 rows have time to be
		// disabled after the step switch.
		assertTrue(AppDriver.waitFor(() -> !item(main, "T-shirt size").findViewById(R.id.reg_form_choice_spinner).isEnabled()));
		assertEnabled(view(main, R.id.reg_form_topbar_action), true);
		// Reset on the last step starts again from a blank step 1.
		tap(view(main, R.id.resetBtn));
		// Reset is complete once the step counter is back to 1/2 and the name question carries its
		// required mark again.
		assertTrue(AppDriver.waitFor(() -> "1/2".equals(text(main, R.id.reg_form_topbar_step)) && texts(main).contains("Name on badge*")));
		assertFalse(((CompoundButton) withText(item(main, "Will you attend"), "No, I cannot attend")).isChecked());
		assertEquals("", field(item(main, "Name on badge"), R.id.reg_form_edittext).getText().toString());
		// Submitting as not attending sends the master answer alone.
		withText(item(main, "Will you attend"), "No, I cannot attend").performClick();
		// The first tap is Next on step 1; the second is Submit on step 2.
		tap(view(main, R.id.reg_form_topbar_action));
		tap(view(main, R.id.reg_form_topbar_action));
		assertTrue(AppDriver.waitFor(() -> top(main) instanceof RegistrationFragment));
		// Only one entry is sent, so the map's text is compared whole.
		assertEquals("{15={\"v\":\"11\",\"text\":\"\"}}", answers("1:1").toString());
		assertEquals(Boolean.TRUE, reg("1:1").get("register"));
	}

	/**
	 * Refused files leave the row unchanged behind an alert; an accepted one shows its name and a
	 * remove control that clears it again.
	 */
	@Test
	public void j51AttachFileWithTypeAndSizeChecks() throws Exception {
		MainActivity main = openAlicesForm();
		toStep2(main);
		View card = item(main, "Business card");
		TextView fileName = field(card, R.id.reg_form_upload_filename);
		View remove = card.findViewById(R.id.reg_form_upload_remove);
		// Each row holds a name, a size in bytes and the expected alert. At the limit, 20 * 1024 *
		// 1024 = 20971520 bytes is refused, while the 20971519 bytes below are taken.
		String[][] refused = {{"notes.txt", "10", "This file type is not supported."},
				{"big.pdf", "" + 20 * 1024 * 1024, "This file is too large."}, {null, "0", "This file type is not supported."}};
		for (String[] r : refused) {
			// A null name passes a null file, so attach builds a URI with no path parameter and
			// Picker returns no DATA column.
			attach(main, card, r[0] == null ? null : file(r[0], Long.parseLong(r[1])));
			assertEquals(r[2], AppDriver.dialogMessage());
			dialogButton("OK");
			assertEquals("Choose file", fileName.getText().toString());
		}
		// One byte under the refused size, with an upper-case extension, is accepted.
		attach(main, card, file("slides.PPTX", 20 * 1024 * 1024 - 1));
		assertEquals("slides.PPTX", fileName.getText().toString());
		assertTrue(remove.isShown());
		remove.performClick();
		assertEquals("Choose file", fileName.getText().toString());
		assertFalse(remove.isShown());
	}

	/**
	 * Starts from the registered member's summary, edits one section through its pencil, saves,
	 * then submits from the summary; the submit button's alpha shows whether it is active.
	 */
	@Test
	public void j52ReviewEditASectionAndSubmitFromTheSummary() {
		MainActivity main = openCarolsRegistration();
		String s = summary(main);
		for (String t : new String[] {"Carol Wong", "You are registered.", "Personal details", "Vegetarian", "Sessions", "|M|", "card_carol.pdf"})
			assertTrue(t + " in " + s, s.contains(t));
		View submit = view(main, R.id.reg_topbar_submit);
		assertEquals(0.5f, submit.getAlpha(), 0.01f);
		// performClick returns false when no click listener ran, so the button does nothing until
		// an edit has been saved, as the later check shows.
		assertFalse(submit.performClick());
		// The pencil under the last row of "Personal details".
		ExpandableListView list = (ExpandableListView) view(main, R.id.reg_summary_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Builds the group's last child view from the adapter with isLastChild true and looks for
		// the edit control in it.
		View pencil = a.getChildView(0, a.getChildrenCount(0) - 1, true, null, list).findViewById(R.id.reg_summary_edit_layout);
		assertEquals(View.VISIBLE, pencil.getVisibility());
		pencil.performClick();
		AppDriver.settle();
		assertTrue(top(main) instanceof RegistrationFormFragment);
		assertEquals("Edit registration", text(main, R.id.reg_form_topbar_title));
		assertEquals("Save", text(main, R.id.reg_form_topbar_action));
		// In edit mode the step counter and the personal info header are hidden.
		assertFalse(view(main, R.id.reg_form_topbar_step).isShown());
		assertFalse(view(main, R.id.reg_form_personal_info).isShown());
		TextView name = field(item(main, "Name on badge"), R.id.reg_form_edittext);
		assertEquals("Carol Wong", name.getText().toString());
		name.setText("Carol W.");
		tap(view(main, R.id.reg_form_topbar_action));
		assertTrue(AppDriver.waitFor(() -> top(main) instanceof RegistrationFragment && summary(main).contains("|Carol W.|")));
		// Only the edited answer changed; answer 22 keeps the value it had before.
		assertEquals("Carol W.", answers("1:3").get("11"));
		assertEquals("222", answers("1:3").get("22"));
		assertEquals(1f, submit.getAlpha(), 0.01f);
		assertTrue(submit.performClick());
		assertTrue(AppDriver.waitFor(() -> THANKS.equals(AppDriver.dialogMessage())));
		// After the submit the button greys out again.
		assertEquals(0.5f, submit.getAlpha(), 0.01f);
		// A failed check leaves the summary without its list; a screen opened over it and closed keeps it working.
		server.failApi("CheckEventRegistration", "Please try again later.");
		view(main, R.id.reg_container_badge).performClick();
		AppDriver.settle();
		view(main, R.id.reg_container_summary).performClick();
		assertTrue(AppDriver.waitFor(() -> "Please try again later.".equals(AppDriver.dialogMessage())));
		// A deep link built from the app's URL scheme opens another screen over registration; Back
		// must return to the registration fragment with the summary tab still selected.
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.url_scheme_prefix) + "://member?m_id=2")));
		AppDriver.settle();
		main.onBackPressed();
		AppDriver.settle();
		assertTrue(top(main) instanceof RegistrationFragment && view(main, R.id.reg_container_summary).isSelected());
	}

	/**
	 * Cancels and re-registers the registered member. No on the confirmation keeps the
	 * registration, while Yes swaps Cancel for re-register, and the new form's answers replace the
	 * earlier record.
	 */
	@Test
	public void j53CancelWithConfirmationThenRegisterAgain() {
		MainActivity main = openCarolsRegistration();
		cancelRegistration(main, "No");
		// The server record is unchanged after No.
		assertEquals(Boolean.TRUE, reg("1:3").get("register"));
		assertTrue(view(main, R.id.cancelBtn).isShown());
		cancelRegistration(main, "Yes");
		assertTrue(AppDriver.waitFor(() -> view(main, R.id.reRegBtn).isShown()));
		assertFalse(view(main, R.id.cancelBtn).isShown());
		assertFalse(view(main, R.id.reg_topbar_submit).isShown());
		// The edit links leave the summary once the registration is cancelled.
		assertFalse(summary(main).contains("Edit"));
		assertEquals(Boolean.TRUE, reg("1:3").get("cancel"));
		// The badge now answers -6; its Yes reloads the summary, which shows the cancelled state on load.
		view(main, R.id.reg_container_badge).performClick();
		assertTrue(AppDriver.waitFor(() -> NOT_REGISTERED.equals(AppDriver.dialogMessage())));
		dialogButton("Yes");
		assertTrue(AppDriver.waitFor(() -> view(main, R.id.reg_container_summary).isSelected() && view(main, R.id.reRegBtn).isShown()));
		assertFalse(view(main, R.id.cancelBtn).isShown());
		// Register again: a blank form whose answers replace the old ones (is_reregistration drops the card).
		view(main, R.id.reRegBtn).performClick();
		AppDriver.settle();
		assertTrue(top(main) instanceof RegistrationFormFragment);
		toStep2(main);
		pickChoice(item(main, "T-shirt size"), "S");
		tap(view(main, R.id.reg_form_topbar_action));
		assertTrue(AppDriver.waitFor(() -> top(main) instanceof RegistrationFragment));
		assertEquals(Boolean.TRUE, reg("1:3").get("register"));
		// The name is the one toStep2 typed into the blank form.
		assertEquals("Badge Name", answers("1:3").get("11"));
		assertFalse(answers("1:3").containsKey("25"));
		// On the screen the submit opened, the badge's No leaves as Back does there: to the Agenda.
		dialogButton("OK");
		assertTrue(AppDriver.waitFor(() -> view(main, R.id.cancelBtn).isShown()));
		cancelRegistration(main, "Yes");
		assertTrue(AppDriver.waitFor(() -> view(main, R.id.reRegBtn).isShown()));
		view(main, R.id.reg_container_badge).performClick();
		assertTrue(AppDriver.waitFor(() -> NOT_REGISTERED.equals(AppDriver.dialogMessage())));
		dialogButton("No");
		assertTrue(top(main) instanceof AgendaFragment);
	}

	/**
	 * Checks the badge tab's member details and decodes its QR image, then cancels and checks
	 * where the badge tab's No leads.
	 */
	@Test
	public void j54BadgeShowsMyDetailsAndQr() throws Exception {
		MainActivity main = openCarolsRegistration();
		view(main, R.id.reg_container_badge).performClick();
		assertTrue(AppDriver.waitFor(() -> texts(main).contains("Sales Director")));
		List<String> t = texts(main);
		for (String x : new String[] {"Carol Wong", "Contoso Robotics", "Booth B12", "Harbour Tech Summit"}) assertTrue(x + " in " + t, t.contains(x));
		assertTrue(view(main, R.id.reg_container_badge).isSelected());
		assertFalse(view(main, R.id.reg_topbar_submit).isShown());
		// Takes the bitmap behind the image and copies its pixels into an int array in ARGB order,
		// the form RGBLuminanceSource reads.
		Bitmap b = ((BitmapDrawable) ((ImageView) view(main, R.id.reg_badge_qrcode_image)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// ZXing binarizes the pixels and reads the QR code; its text must equal the event and
		// member query string.
		assertEquals("event_id=1&mp_id=3", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
		// Not registered (-6): No closes the registration screen.
		view(main, R.id.reg_container_summary).performClick();
		assertTrue(AppDriver.waitFor(() -> view(main, R.id.cancelBtn).isShown()));
		cancelRegistration(main, "Yes");
		assertTrue(AppDriver.waitFor(() -> view(main, R.id.reRegBtn).isShown()));
		view(main, R.id.reg_container_badge).performClick();
		assertTrue(AppDriver.waitFor(() -> NOT_REGISTERED.equals(AppDriver.dialogMessage())));
		dialogButton("No");
		assertTrue(top(main) instanceof AgendaFragment);
	}

	// ---- helpers ----

	/** Stands in for the file manager's provider: DATA holds the URI's path parameter (no parameter: no DATA column). */
	public static class Picker extends ContentProvider {
		/**
		 * Returns one row. With a path parameter it has a DATA column holding that path; without
		 * one it has only a _display_name column holding "doc". For example, ?path=%2Fx%2Fa.pdf
		 * yields DATA /x/a.pdf, because getQueryParameter decodes it.
		 */
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			String path = uri.getQueryParameter("path");
			MatrixCursor c = new MatrixCursor(new String[] {path == null ? "_display_name" : MediaStore.MediaColumns.DATA});
			c.addRow(new Object[] {path == null ? "doc" : path});
			return c;
		}

		/**
		 * Only query is reached through attach; these return fixed values.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Makes a file of exactly size bytes; setLength extends it without the test writing any bytes.
	 */
	private File file(String name, long size) throws Exception {
		File f = tmp.newFile(name);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(size);
		}
		return f;
	}

	/** Taps the file row, then hands back, as an activity result, what the file manager picked (null: an unreadable pick). */
	private static void attach(MainActivity main, View item, File f) {
		// Opens the picker; the two asserts check that the app asked for ACTION_GET_CONTENT with
		// any type before the result is delivered.
		item.findViewById(R.id.reg_form_upload).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		assertEquals("*/*", asked.intent.getType());
		// Uri.encode escapes the absolute path so it comes back whole from getQueryParameter; a
		// null file gives a URI without the parameter.
		Uri picked = Uri.parse("content://picker/document/1" + (f == null ? "" : "?path=" + Uri.encode(f.getAbsolutePath())));
		// receiveResult delivers RESULT_OK, with the picked URI, to the request the app started.
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
		AppDriver.settle();
	}

	/** Shows the date picker and taps a day of its calendar (the calendar's day-tap callback). */
	private static void pickDate(View item, int year, int month, int day) {
		// The click shows the date picker first. Its day-tap listener is read from CalendarView's
		// private mDelegate and mOnDateChangeListener fields, so this depends on those framework
		// field names under Robolectric.
		item.findViewById(R.id.reg_form_picker_date_time).performClick();
		CalendarView cal = ((DatePicker) item.findViewById(R.id.reg_form_date_picker)).getCalendarView();
		CalendarView.OnDateChangeListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(cal, "mDelegate"), "mOnDateChangeListener");
		l.onSelectedDayChange(cal, year, month, day);
	}

	/** Opens the drop-down and taps the entry with that text. */
	private static void pickChoice(View item, String choice) {
		// The spinner opens as an alert dialog, so its list view is taken from the latest alert.
		item.findViewById(R.id.reg_form_choice_spinner).performClick();
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		int row = AppDriver.rowWithText(list, choice);
		// performItemClick needs a row view, so one is built from the adapter for the found
		// position; the position is also passed as the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppDriver.settle();
	}

	private static void openRegistrationFromAgenda(MainActivity main) {
		AppDriver.tapMenu(main, R.id.menu_agenda);
		// Waits until the button is both shown and enabled, so the click reaches it in its final
		// state.
		assertTrue(AppDriver.waitFor(() -> view(main, R.id.agenda_registration).isShown() && view(main, R.id.agenda_registration).isEnabled()));
		view(main, R.id.agenda_registration).performClick();
		AppDriver.settle();
	}

	/** Alice dismisses the feed's registration prompt and opens the form from the Agenda. */
	private static MainActivity openAlicesForm() {
		MainActivity main = AppDriver.enterEvent();
		dialogButton("No");
		openRegistrationFromAgenda(main);
		// The starred title appears once the form's questions have loaded.
		assertTrue(AppDriver.waitFor(() -> texts(main).contains("Name on badge*")));
		return main;
	}

	/** Carol opens her registration from the Agenda; returns once the summary has loaded. */
	private static MainActivity openCarolsRegistration() {
		MainActivity main = AppDriver.chooseEvent(AppDriver.login("carol@example.com", "exhibit1"), "Harbour Tech Summit");
		openRegistrationFromAgenda(main);
		assertTrue(AppDriver.waitFor(() -> summary(main).contains("Booth B12 set-up crew")));
		return main;
	}

	/** Answers step 1's required questions and goes on to step 2. */
	private static void toStep2(MainActivity main) {
		// Waits for the form first, since toStep2 is also called right after the re-register
		// button opens a new form.
		assertTrue(AppDriver.waitFor(() -> texts(main).contains("Name on badge*")));
		field(item(main, "Name on badge"), R.id.reg_form_edittext).setText("Badge Name");
		withText(item(main, "Dietary requirement"), "Vegetarian").performClick();
		withText(item(main, "Will you attend"), "Yes, I will attend").performClick();
		tap(view(main, R.id.reg_form_topbar_action));
		assertEquals("2/2", text(main, R.id.reg_form_topbar_step));
	}

	/** Taps Cancel on the summary and answers its confirmation, which cannot be dismissed otherwise. */
	private static void cancelRegistration(MainActivity main, String answer) {
		view(main, R.id.cancelBtn).performClick();
		assertEquals("Are you sure you want to cancel your registration?", AppDriver.dialogMessage());
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		dialogButton(answer);
	}

	/**
	 * The fragment in R.id.main; every view lookup goes through it and so follows the screen on
	 * top after each action.
	 */
	private static Fragment top(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	private static View view(MainActivity main, int id) {
		// Searches only inside the top fragment's view; an id belonging to another screen gives
		// null.
		return top(main).getView().findViewById(id);
	}

	private static TextView field(View parent, int id) {
		return (TextView) parent.findViewById(id);
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) view(main, id)).getText().toString();
	}

	private static List<String> texts(MainActivity main) {
		return AppDriver.visibleTextsAll(top(main).getView());
	}

	/** The question row of the form on top whose title starts with title. */
	private static View item(MainActivity main, String title) {
		// Matches by prefix so a title with a required mark still matches: "Name on badge" finds
		// "Name on badge*". Rows without a question text are skipped, and no match fails the test.
		ViewGroup form = (ViewGroup) view(main, R.id.reg_form_container);
		for (int i = 0; i < form.getChildCount(); i++) {
			TextView q = field(form.getChildAt(i), R.id.reg_form_item_question);
			if (q != null && q.getText().toString().startsWith(title)) return form.getChildAt(i);
		}
		throw new AssertionError("no question " + title);
	}

	private static View withText(View v, String text) {
		// Depth-first search for the first TextView whose whole text equals text; it gives null
		// when none matches, and the caller's next call then throws.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The header, group and row texts of the registration summary, joined by "|". */
	private static String summary(MainActivity main) {
		// Takes the texts of the list's first child view, then builds each group and child view
		// from the adapter, so rows scrolled off screen are included. For texts A and B the result
		// is "|A|B|".
		ExpandableListView list = (ExpandableListView) view(main, R.id.reg_summary_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// An empty list adds no header texts, and a null adapter skips the groups.
		List<String> out = new ArrayList<>(list.getChildCount() > 0 ? AppDriver.visibleTextsAll(list.getChildAt(0)) : new ArrayList<>());
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			out.addAll(AppDriver.visibleTextsAll(a.getGroupView(g, true, null, list)));
			for (int c = 0; c < a.getChildrenCount(g); c++)
				out.addAll(AppDriver.visibleTextsAll(a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, list)));
		}
		return "|" + String.join("|", out) + "|";
	}

	private static void assertEnabled(View action, boolean enabled) {
		// An action counts as enabled when clickable with alpha 1, and as disabled when not
		// clickable with alpha 0.5; isEnabled is not checked.
		assertEquals(enabled, action.isClickable());
		assertEquals(enabled ? 1f : 0.5f, action.getAlpha(), 0.01f);
	}

	/** A user's tap: only a clickable view takes it. */
	private static void tap(View v) {
		// performClick runs the listener even on a view that is not clickable, so this assert
		// keeps a test from tapping an action a user could not.
		assertTrue(v.isClickable());
		v.performClick();
		AppDriver.settle();
	}

	/** Taps the button with that label on the alert on screen. */
	private static void dialogButton(String label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive and negative buttons are searched, positive first; the first whose
		// label matches is clicked.
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			if (d != null && d.getButton(which) != null && label.equals(d.getButton(which).getText().toString())) {
				d.getButton(which).performClick();
				AppDriver.settle();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** The stand-in server's record of a registration ("event:member"). */
	private Map<String, Object> reg(String key) {
		// Reads the server's private store and its regs map by reflection; a key with no record
		// gives null, and answers would then throw.
		Map<String, Map<String, Object>> regs = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "regs");
		return regs.get(key);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> answers(String key) {
		return (Map<String, Object>) reg(key).get("answers");
	}
}
