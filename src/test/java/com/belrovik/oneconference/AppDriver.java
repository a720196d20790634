package com.belrovik.oneconference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helper: runs the stand-in API server and drives the app from its start as a user would. */
public final class AppDriver {
	private static StubServer server;

	/** A fresh stand-in server (store reloaded from its seed); the app is pointed at it through the oneconference.server setting. */
	public static StubServer startServer() throws Exception {
		if (server != null) server.stop();
		server = StubServer.start(0);
		System.setProperty("oneconference.server", server.baseUrl());
		return server;
	}

	/** Runs the main looper, where Volley delivers answers, until cond holds; false after 20 s. */
	public static boolean waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return true;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
		return false;
	}

	/** The first result a callback logged under tag ("onResponse: ..." or "onError: ..."), once it came; null after 20 s. */
	public static String resultLogged(String tag) {
		String[] msg = {null};
		waitFor(() -> (msg[0] = ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg)
				.filter(m -> m.startsWith("onResponse") || m.startsWith("onError")).findFirst().orElse(null)) != null);
		return msg[0];
	}

	/** Lets pending requests finish for a short while. */
	public static void settle() {
		long end = System.currentTimeMillis() + 600;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Drags the view down from its top, as a finger pulls a list to refresh it. */
	public static void drag(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		for (int y = 160; y <= 800; y += 160) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 8, MotionEvent.ACTION_MOVE, 200, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, 800, 0));
		settle();
	}

	/** Starts, as Android would, the activity that from asked for, once it has asked. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (started[0] == null || !type.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + started[0]);
		}
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Opens the app from its launcher screen, types the credentials and taps Log in; returns the event list it opens. */
	public static EventActivity login(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		((TextView) login.findViewById(R.id.login_email)).setText(email);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login).performClick();
		return next(login, EventActivity.class);
	}

	/** Taps the event of that title in the event list; returns the main screen it opens. */
	public static MainActivity chooseEvent(EventActivity events, String title) {
		ListView list = (ListView) events.findViewById(R.id.event_listview);
		int[] row = {-1};
		waitFor(() -> (row[0] = rowWithText(list, title)) >= 0);
		list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], 0);
		MainActivity main = next(events, MainActivity.class);
		settle();
		return main;
	}

	/** Logs in as the seeded member Alice and enters the current event "Harbour Tech Summit". */
	public static MainActivity enterEvent() {
		return chooseEvent(login("alice@example.com", "secret1"), "Harbour Tech Summit");
	}

	/** Opens the side menu and taps the item with that id, as a user does. */
	public static void tapMenu(MainActivity main, int itemId) {
		main.findViewById(R.id.navi_menu_button).performClick();
		settle();
		main.findViewById(itemId).performClick();
		settle();
	}

	/** Index of the first row of list whose texts contain text, or -1. */
	public static int rowWithText(ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (String.join("|", visibleTextsAll(row)).contains(text)) return i;
		}
		return -1;
	}

	/** The texts of a view tree, shown or not (rows that are not attached to a window). */
	public static List<String> visibleTextsAll(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(visibleTextsAll(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** The message of the dialog on screen, or null. */
	public static String dialogMessage() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return null;
		TextView m = (TextView) d.findViewById(android.R.id.message);
		return m == null ? null : m.getText().toString();
	}

	/** The texts a user sees: every shown TextView's text or, when empty, its hint. */
	public static List<String> visibleTexts(View v) {
		List<String> out = new ArrayList<>();
		if (!v.isShown()) return out;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0) t = ((TextView) v).getHint();
			if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(visibleTexts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** Draws the activity's window to a PNG file. */
	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
