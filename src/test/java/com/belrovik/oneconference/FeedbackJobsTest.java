/*
 * Drives the app through its feedback screens: live polls, the event survey and the question
 * lists, including asking speakers a question. Each test signs in, picks an event and opens the
 * survey menu through openFeedback, then works the screens only by taps, typed text and list
 * clicks against a local server it can tell to expire sessions or fail the next call. The helpers
 * find views by shown text or id, climbing to the nearest clickable parent as a finger would, and
 * wait for lists, dialogs and fragments to settle before asserting. Static fields that the survey
 * screens use to pass state between each other are reset before and after every test, so no test
 * sees another's leftovers.
 */
package com.belrovik.oneconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belrovik.oneconference.content.activityfeed.ActivityFeedFragment;
import com.belrovik.oneconference.content.agenda.AgendaDetailsFragment;
import com.belrovik.oneconference.content.survey.SurveyAskQuestionDetailFragment;
import com.belrovik.oneconference.content.survey.SurveyFragment;
import com.belrovik.oneconference.content.survey.SurveyQuestionFragment;
import com.belrovik.oneconference.content.survey.TimeFilterFragment;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Jobs J45-J48 (live polls, event survey, questions), run from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class FeedbackJobsTest {
	/**
	 * Kept per test so a test can expire sessions or make the next call of one list type fail.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		// Also run before each test, so statics left set by any earlier test in the same process
		// are cleared before the first screen opens.
		freshStatics();
	}

	/** The survey screens hand state over in static fields; a new app process starts with them unset. */
	@After
	public void freshStatics() {
		SurveyQuestionFragment.agenda_id = null;
		SurveyQuestionFragment.setToAll = false;
		SurveyFragment.goToAskQuestion = false;
		SurveyFragment.currentQuestionSubSection = -1;
		SurveyFragment.mGetAgendaSpeakerListResponse = null;
		SurveyAskQuestionDetailFragment.temp_agendaID = null;
		ActivityFeedFragment.backToQuestion = false;
		AgendaDetailsFragment.formAgendaDetail = false;
	}

	@Test
	public void answersALivePoll() throws Exception {
		MainActivity main = openFeedback("alice@example.com", "secret1", "Harbour Tech Summit");
		ListView list = (ListView) screen(main).findViewById(R.id.survey_polling_listview);
		// Waits for all three polls, so the row read next exists before its adapter view is built.
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 3));
		// Poll 1 opened two hours ago (event time, Hong Kong); the row shows it in device time.
		String time = AppDriver.visibleTextsAll(list.getAdapter().getView(0, null, list)).get(0);
		// Only the part before " - " is the opening time; SimpleDateFormat parses it in the
		// device's default zone, which is the zone the row is shown in.
		long start = new SimpleDateFormat("dd/MMM/yyyy h:mma", Locale.ENGLISH).parse(time.split(" - ")[0]).getTime();
		// 120 * 60000 ms is two hours; the parsed start must lie within 120000 ms, two minutes, of
		// now minus that, to allow for minute rounding and test run time.
		assertTrue(time, Math.abs(System.currentTimeMillis() - 120 * 60000L - start) < 120000);
		tapRow(list, "Which session are you most excited about?");
		View submit = screen(main).findViewById(R.id.pollingdetails_submit);
		// Half alpha is the dimmed Submit shown while no option is chosen; choosing one brings it
		// to full alpha.
		assertEquals(0.5f, submit.getAlpha(), 0);
		List<String> texts = AppDriver.visibleTexts(screen(main));
		assertTrue(texts.contains("D: Panel: The Future of Events"));
		// The poll has four options, A to D, matching the four percentages checked below, so no
		// fifth letter may appear.
		assertFalse(String.join("|", texts).contains("E: "));
		tap(screen(main), "B: Building Mobile Apps at Scale");
		assertEquals(1f, submit.getAlpha(), 0);
		tap(screen(main), "Submit");
		assertDialog("Thanks for voting!");
		// Seeded votes A, B, B plus mine: B.
		assertResults(main, "B", "4", "25%", "75%", "0%", "0%");
		// After voting, the poll shows results only, so Submit is hidden.
		assertFalse(submit.isShown());
	}

	@Test
	public void pollRulesAndErrors() throws Exception {
		MainActivity main = openFeedback("alice@example.com", "secret1", "Harbour Tech Summit");
		// Voted before (A): opens on its results, rounded (2 of 3 and 1 of 3), my choice ticked, nothing to press.
		tapRow((ListView) screen(main).findViewById(R.id.survey_polling_listview), "How would you rate the venue?");
		assertResults(main, "A", "3", "67%", "33%", "0%", "0%");
		assertFalse(screen(main).findViewById(R.id.pollingdetails_submit).isShown());
		// The chosen answer's row is disabled, so a finger tap would not change the earlier vote.
		assertFalse(row(screen(main), "B: Good").isEnabled());
		back(main);
		// Not open yet: the server's message, and the question stays open for voting.
		tapRow((ListView) screen(main).findViewById(R.id.survey_polling_listview), "Which topic should we cover next year?");
		tap(screen(main), "A: AI");
		tap(screen(main), "Submit");
		assertDialog("Voting for this poll has not started yet.");
		// The refused vote leaves the poll open: Submit is still shown, so the user can try again
		// later.
		assertTrue(screen(main).findViewById(R.id.pollingdetails_submit).isShown());
		back(main);
		// With nothing chosen, the dimmed Submit cannot be pressed: no empty answer is sent.
		dismissDialog();
		tapRow((ListView) screen(main).findViewById(R.id.survey_polling_listview), "Which session are you most excited about?");
		tap(screen(main), "Submit");
		// tap skips disabled or unclickable views, so pressing the dimmed Submit sends nothing and
		// no dialog appears.
		assertNull(AppDriver.dialogMessage());
		// An expired session: the sign-in-again dialog.
		server.expireSessions();
		// The session expires only after the poll is already open, so the error comes from the
		// vote request itself.
		tap(screen(main), "C: Cloud Native Workshop");
		tap(screen(main), "Submit");
		assertDialog(main.getString(R.string.token_expired));
	}

	@Test
	public void fillsInTheSurvey() throws Exception {
		MainActivity main = openFeedback("alice@example.com", "secret1", "Harbour Tech Summit");
		tap(screen(main), "Survey");
		// The third question's number shows once the whole survey has loaded.
		assertTrue(AppDriver.waitFor(() -> find(screen(main), "3.") != null));
		View submit = screen(main).findViewById(R.id.survey_survey_submit);
		tap(screen(main), "Satisfied");
		tap(screen(main), "Maybe");
		// Two choices are made but the open question is still empty, so Submit stays disabled.
		assertFalse(submit.isEnabled());
		TextView answer = (TextView) shown(screen(main), R.id.survey_list_item_open_question_answerbox);
		answer.setText("More coffee & tea");
		assertTrue(submit.isEnabled());
		tap(screen(main), "Answer anonymously");
		tap(screen(main), "Submit");
		assertDialog("Thank you for your feedback!");
		dismissDialog();
		// The server keeps what data carried; opened again, the survey shows it read-only.
		AppDriver.tapMenu(main, R.id.menu_survey);
		tap(screen(main), "Survey");
		assertTrue(AppDriver.waitFor(() -> find(screen(main), "More coffee & tea") != null));
		assertSurveyLocked(main, "Satisfied", "Maybe");
		CheckBox anonymous = (CheckBox) screen(main).findViewById(R.id.survey_survey_anonymous_checkbox);
		assertTrue(anonymous.isChecked());
		// The anonymity choice is kept ticked but cannot be changed once submitted.
		assertFalse(anonymous.isEnabled());
	}

	@Test
	public void surveyChoicesAndServerCheck() throws Exception {
		MainActivity main = openFeedback("alice@example.com", "secret1", "Harbour Tech Summit");
		tap(screen(main), "Survey");
		assertTrue(AppDriver.waitFor(() -> find(screen(main), "3.") != null));
		View submit = screen(main).findViewById(R.id.survey_survey_submit);
		// Single choice: a second tap moves the tick.
		tap(screen(main), "Very satisfied");
		tap(screen(main), "Neutral");
		// tick reads the selected state of the row's tick box, so exactly one option of the
		// question is selected.
		assertFalse(tick(screen(main), "Very satisfied"));
		assertTrue(tick(screen(main), "Neutral"));
		tap(screen(main), "No");
		TextView answer = (TextView) shown(screen(main), R.id.survey_list_item_open_question_answerbox);
		answer.setText("Longer breaks");
		assertTrue(submit.isEnabled());
		answer.setText("");
		// Clearing the text disables Submit again, so the rule is re-checked on each change and
		// not only once.
		assertFalse(submit.isEnabled());
		// Blanks count as an answer here; the server refuses them and the survey stays open.
		answer.setText("   ");
		tap(screen(main), "Submit");
		assertDialog("Please answer every question: What could we improve?");
		// After the refusal both Submit and the answer box stay enabled, so the user can correct
		// the answer.
		assertTrue(submit.isEnabled());
		assertTrue(answer.isEnabled());
	}

	@Test
	public void browsesQuestionsAsASpeaker() throws Exception {
		MainActivity main = openFeedback("bob@example.com", "speaker1", "Harbour Tech Summit");
		tap(screen(main), "Q&A");
		// The same two questions appear both under questions to this speaker and under event
		// questions, so duplicates across groups are expected.
		List<String> all = List.of("Questions to me", "What skills should junior engineers learn first?",
				"How do you test mobile apps at scale?", "My questions", "No questions yet.", "Event questions",
				"Will the workshop material be shared afterwards?", "What skills should junior engineers learn first?",
				"How do you test mobile apps at scale?");
		assertQuestions(main, all);
		filter(main, "Building Mobile Apps at Scale");
		// Filtering by session keeps every group header, and a group with no match shows its empty
		// text.
		assertQuestions(main, List.of("Questions to me", "How do you test mobile apps at scale?", "My questions",
				"No questions yet.", "Event questions", "How do you test mobile apps at scale?"));
		filter(main, "All sessions");
		assertQuestions(main, all);
		// A list that fails as the last answer of a pull-to-refresh still ends the refresh.
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) screen(main).findViewById(R.id.survey_question_list);
		// One failure per list type; each pass drags to refresh, sees the error dialog and then
		// expects the spinner to stop, so a failure in any of the three lists ends the refresh.
		for (String type : new String[] {"mq", "eq", "qtm"}) {
			server.failNext("getQuestionList", type);
			AppDriver.drag(pull);
			assertDialog("The list could not be loaded.");
			// The type is the assertion message, so a failure names which list left the refresh
			// running.
			assertTrue(type, AppDriver.waitFor(() -> !pull.isRefreshing()));
			dismissDialog();
		}
	}

	@Test
	public void timeFilterEmptySessionAndLeaving() throws Exception {
		MainActivity main = openFeedback("alice@example.com", "secret1", "Harbour Tech Summit");
		tap(screen(main), "Q&A");
		// More than five texts means the lists have loaded, so the filter below acts on a full
		// screen.
		assertTrue(AppDriver.waitFor(() -> questionList(main).size() > 5));
		// A session nobody asked about: the "no question" view instead of the list.
		filter(main, "Networking Reception");
		assertTrue(AppDriver.waitFor(() -> screen(main).findViewById(R.id.survey_no_question).isShown()));
		assertFalse(screen(main).findViewById(R.id.survey_question_list).isShown());
		filter(main, "All sessions");
		// Choosing all sessions again brings the list back in place of the empty view.
		assertTrue(AppDriver.waitFor(() -> screen(main).findViewById(R.id.survey_question_list).isShown()));
		// Then the feed from the menu: a screen opened over it and closed leaves the feed showing.
		AppDriver.tapMenu(main, R.id.menu_activity_feed);
		// Opens a screen over the feed; pressing back below must return to the feed, not to the
		// survey screens opened before it.
		screen(main).findViewById(R.id.activityfeed_addnewpost).performClick();
		AppDriver.settle();
		main.onBackPressed();
		AppDriver.settle();
		assertTrue(top(main) instanceof ActivityFeedFragment);
	}

	@Test
	public void asksAQuestionFromTheTabAndFromTheFeed() throws Exception {
		MainActivity main = openFeedback("alice@example.com", "secret1", "Harbour Tech Summit");
		tap(screen(main), "Q&A");
		tap(screen(main), "Ask a question");
		ListView speakers = (ListView) screen(main).findViewById(R.id.survey_ask_question_listview);
		tapRow(speakers, "Grace Lin");
		// Position 1 is where the tapped speaker's row is expected to sit; the tap checks it in
		// the list's choice state.
		assertTrue(speakers.isItemChecked(1));
		type(main, "Is there a recording?");
		tap(screen(main), "Submit");
		assertTrue(AppDriver.waitFor(() -> questionList(main).contains("Is there a recording?")));
		// The header just above a question's text names who it was asked of.
		assertEquals("You asked Grace Lin", questionList(main).get(questionList(main).indexOf("Is there a recording?") - 1));
		// From the special post's "Ask a question" link.
		AppDriver.tapMenu(main, R.id.menu_activity_feed);
		askFromFeed(main);
		type(main, "Where are the slides?");
		tap(screen(main), "Submit");
		assertTrue(AppDriver.waitFor(() -> questionList(main).contains("Where are the slides?")));
		// The question tab ends up selected after asking from the feed, so the new question is
		// shown in its tab.
		assertTrue(screen(main).findViewById(R.id.survey_container_question).isSelected());
	}

	@Test
	public void askQuestionChecks() throws Exception {
		MainActivity main = openFeedback("alice@example.com", "secret1", "Harbour Tech Summit");
		tap(screen(main), "Q&A");
		tap(screen(main), "Ask a question");
		// Blank or spaces: Submit cannot be pressed.
		View submit = screen(main).findViewById(R.id.survey_ask_question_submit);
		// Submit is unclickable on an empty box, and spaces only do not make it clickable.
		assertFalse(submit.isClickable());
		type(main, "   ");
		assertFalse(submit.isClickable());
		assertEquals(0.5f, submit.getAlpha(), 0);
		// A session picked on this screen ticks its speakers.
		screen(main).findViewById(R.id.ll_time).performClick();
		AppDriver.settle();
		tap(screen(main), "Panel: The Future of Events");
		ListView speakers = (ListView) screen(main).findViewById(R.id.survey_ask_question_listview);
		// Picking a session ticks all three of its speakers.
		assertTrue(AppDriver.waitFor(() -> speakers.getCheckedItemCount() == 3));
		// Tapping a ticked speaker clears its tick, so the question goes to the other two, as the
		// header checked next shows.
		tapRow(speakers, "Henry Park");
		type(main, "What comes after hybrid events?");
		tap(screen(main), "Submit");
		assertTrue(AppDriver.waitFor(() -> questionList(main).contains("You asked Bob Lee , Grace Lin")));
		// Nobody ticked: the question goes to every listed speaker.
		tap(screen(main), "Ask a question");
		type(main, "Any book tips?");
		tap(screen(main), "Submit");
		assertTrue(AppDriver.waitFor(() -> questionList(main).contains("You asked Bob Lee , Grace Lin , Henry Park")));
		// From the feed link and back without posting: the feed again.
		AppDriver.tapMenu(main, R.id.menu_activity_feed);
		askFromFeed(main);
		back(main);
		assertTrue(top(main) instanceof ActivityFeedFragment);
	}

	@Test
	public void askWithoutSpeakers() throws Exception {
		// An upcoming event without speakers, picked from the "upcoming" list.
		EventActivity events = AppDriver.login("alice@example.com", "secret1");
		events.findViewById(R.id.event_choice_spinner).performClick();
		// Item 2 of the spinner's dialog switches the event choice to the upcoming events.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		AppDriver.settle();
		MainActivity main = AppDriver.chooseEvent(events, "Data Science Day");
		AppDriver.tapMenu(main, R.id.menu_survey);
		tap(screen(main), "Q&A");
		tap(screen(main), "Ask a question");
		type(main, "Hello?");
		tap(screen(main), "Submit");
		// With no speakers to ask, Submit shows this message instead of sending.
		assertDialog(main.getString(R.string.survey_ask_question_no_speaker));
	}

	// ---- helpers ----------------------------------------------------------------------------------

	private static MainActivity openFeedback(String email, String password, String event) {
		// Login returns the event chooser; the chosen event opens the main screen, and the survey
		// menu item shows the feedback tabs.
		MainActivity main = AppDriver.chooseEvent(AppDriver.login(email, password), event);
		AppDriver.tapMenu(main, R.id.menu_survey);
		return main;
	}

	private static Fragment top(MainActivity main) {
		// The fragment shown in the main container, which the helpers treat as the current screen.
		return main.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	private static Fragment child(MainActivity main) {
		// The fragment nested in the current screen's sub container, such as the ask-question
		// detail inside the survey screen.
		return top(main).getChildFragmentManager().findFragmentById(R.id.sub);
	}

	private static View screen(MainActivity main) {
		// Root view of the current screen; helpers read it again after each step because a tap can
		// replace the fragment.
		return top(main).getView();
	}

	/** Taps the shown view with that text (its nearest clickable parent), as a finger does: not when disabled. */
	private static void tap(View root, String text) {
		View v = row(root, text);
		assertNotNull("nothing shows " + text, v);
		// A disabled or unclickable view is not clicked and no error is raised, so tests can tap a
		// dimmed button and then assert that nothing happened.
		if (v.isEnabled() && v.isClickable()) v.performClick();
		AppDriver.settle();
	}

	private static View row(View root, String text) {
		View v = find(root, text);
		while (v != null && !v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		return v;
	}

	private static View find(View v, String text) {
		// isShown also checks every ancestor, so hidden branches are skipped whole; the search is
		// depth first and returns the first exact match.
		if (!v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/**
	 * Like find but by id, skipping hidden views, so of several views with the same id in list
	 * rows only a shown one is returned.
	 */
	private static View shown(View v, int id) {
		if (!v.isShown()) return null;
		if (v.getId() == id) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), id);
			if (f != null) return f;
		}
		return null;
	}

	private static void tapRow(ListView list, String text) {
		int[] row = {-1};
		// The one-item array lets the lambda keep the last found position; the wait ends once the
		// row's adapter position is known.
		assertTrue(text, AppDriver.waitFor(() -> (row[0] = AppDriver.rowWithText(list, text)) >= 0));
		// The adapter position less the first visible position gives the child index, so the row
		// must be on screen when clicked.
		list.performItemClick(list.getChildAt(row[0] - list.getFirstVisiblePosition()), row[0], list.getItemIdAtPosition(row[0]));
		AppDriver.settle();
	}

	private static void type(MainActivity main, String text) {
		((TextView) screen(main).findViewById(R.id.survey_ask_question_content)).setText(text);
	}

	private static void back(MainActivity main) {
		screen(main).findViewById(R.id.navi_back_button).performClick();
		AppDriver.settle();
	}

	private static void assertDialog(String message) {
		// The wait's result is ignored; the assertion below then reports the actual message if it
		// never matched.
		AppDriver.waitFor(() -> message.equals(AppDriver.dialogMessage()));
		assertEquals(message, AppDriver.dialogMessage());
	}

	private static void dismissDialog() {
		// Only the latest dialog is closed; earlier ones are left alone.
		if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
	}

	/** Whether the tick box of the answer row with that text is ticked. */
	private static boolean tick(View root, String text) {
		// The tick box is looked up inside the clickable row found for the text, and its selected
		// state, not a checked state, marks the choice.
		return row(root, text).findViewById(R.id.pollingdetails_answer_tickbox).isSelected();
	}

	/** Result bars: letter, percentage and colour by option, the total, and the one ticked answer. */
	private static void assertResults(MainActivity main, String mine, String total, String... percents) {
		ViewGroup bars = (ViewGroup) screen(main).findViewById(R.id.pollingdetails_result_layout);
		// Waits until the bars are shown with one child per expected percentage, so each index
		// below has a bar.
		assertTrue(AppDriver.waitFor(() -> bars.isShown() && bars.getChildCount() == percents.length));
		TypedArray colors = main.getResources().obtainTypedArray(R.array.polling_option_color);
		for (int i = 0; i < percents.length; i++) {
			// Bars are lettered from A by index: 0 gives A, 3 gives D.
			String letter = String.valueOf((char) ('A' + i));
			TextView bar = (TextView) bars.getChildAt(i).findViewById(R.id.pollingdetails_result_bar);
			assertEquals(letter, bar.getText().toString());
			// Each bar's fill must be the colour at the same index in the option colour array; 0
			// is the default if the entry is missing.
			assertEquals(colors.getColor(i, 0), ((ColorDrawable) bar.getBackground()).getColor());
			assertEquals(percents[i], ((TextView) bars.getChildAt(i).findViewById(R.id.pollingdetails_result_bar_percentage)).getText().toString());
			View answerRow = ((ViewGroup) screen(main).findViewById(R.id.pollingdetails_question_layout)).getChildAt(i);
			// Only the row whose letter equals mine may be ticked; the letter is the failure
			// message.
			assertEquals(letter, letter.equals(mine), answerRow.findViewById(R.id.pollingdetails_answer_tickbox).isSelected());
		}
		TextView totalTV = (TextView) screen(main).findViewById(R.id.pollingdetails_result_total);
		assertTrue(totalTV.isShown());
		assertEquals(total, totalTV.getText().toString());
	}

	private static void assertSurveyLocked(MainActivity main, String... chosen) {
		for (String answer : chosen) {
			assertTrue(answer, tick(screen(main), answer));
			assertFalse(answer, row(screen(main), answer).isEnabled());
		}
		// The open answer box is disabled once the survey has been sent.
		assertFalse(shown(screen(main), R.id.survey_list_item_open_question_answerbox).isEnabled());
		assertFalse(screen(main).findViewById(R.id.survey_survey_submit).isEnabled());
	}

	/** The texts of the question groups as shown (headers, then question texts), after the lists have loaded. */
	private static List<String> questionList(MainActivity main) {
		List<String> out = AppDriver.visibleTexts(screen(main).findViewById(R.id.survey_question_list));
		// Removes lines beginning like 12/Mar/2024, the question timestamps, so the list compares
		// equal whatever time the questions were asked.
		out.removeIf(t -> t.matches("\\d\\d/\\w{3}/\\d{4} .*"));
		return out;
	}

	private static void assertQuestions(MainActivity main, List<String> expected) {
		// As in assertDialog, the wait lets the lists load, and the assertion afterwards shows
		// both lists on a mismatch.
		AppDriver.waitFor(() -> questionList(main).equals(expected));
		assertEquals(expected, questionList(main));
	}

	/** Opens the time row's session filter and picks that row. */
	private static void filter(MainActivity main, String session) {
		screen(main).findViewById(R.id.ll_time).performClick();
		AppDriver.settle();
		// Tapping the time row replaces the current screen with the filter; picking a session
		// brings the survey screen back.
		assertTrue(top(main) instanceof TimeFilterFragment);
		tap(screen(main), session);
		assertTrue(top(main) instanceof SurveyFragment);
	}

	/** Taps the "Ask a question" link of the special feed post; Android hands the link back to MainActivity. */
	private static void askFromFeed(MainActivity main) {
		ListView list = ((PullToRefreshListView) screen(main).findViewById(R.id.activityfeed_listview)).getRefreshableView();
		int[] row = {-1};
		assertTrue(AppDriver.waitFor(() -> (row[0] = AppDriver.rowWithText(list, "Have a question for our speakers?")) >= 0));
		// Scrolling to the row makes it a child of the list, so the child index computed below is
		// valid.
		list.setSelection(row[0]);
		AppDriver.settle();
		TextView content = (TextView) list.getChildAt(row[0] - list.getFirstVisiblePosition()).findViewById(R.id.post_item_content);
		URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
		// The first link in the post's text is the ask link; clicking it starts an activity, which
		// the test runner records instead of launching.
		links[0].onClick(content);
		// The recorded intent is handed to the running MainActivity as a new intent, which is how
		// the link reaches the app.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(main).getNextStartedActivity());
		AppDriver.settle();
		// The link must open the survey screen with the ask-question detail nested inside it.
		assertTrue(AppDriver.waitFor(() -> top(main) instanceof SurveyFragment && child(main) instanceof SurveyAskQuestionDetailFragment));
	}
}
