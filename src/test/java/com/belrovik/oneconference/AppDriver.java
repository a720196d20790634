package com.belrovik.oneconference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: runs the stand-in API server and drives the app from its start as a user would. */
public final class AppDriver {
	/** Runs the main looper, where Volley delivers answers, until cond holds; false after 10 s. */
	public static boolean waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return true;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
		return false;
	}

	/** Lets pending requests finish for a short while. */
	public static void settle() {
		long end = System.currentTimeMillis() + 600;
		waitFor(() -> System.currentTimeMillis() > end);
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
