package com.belrovik.oneconference;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: opens the app's launcher screen (LoginActivity) under Robolectric against the stand-in
 * API server, prints the texts it shows and writes its screenshot to target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		String url = AppDriver.startServer().baseUrl();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppDriver.settle();
		assertNotNull(login.findViewById(R.id.login_email));
		assertNotNull(login.findViewById(R.id.login_password));
		assertNotNull((TextView) login.findViewById(R.id.login_login));
		View root = login.getWindow().getDecorView();
		System.out.println("== Login screen (server " + url + ")");
		for (String text : AppDriver.visibleTexts(root)) System.out.println("  " + text);
		File png = new File("target/login-screen.png");
		AppDriver.screenshot(login, png);
		System.out.println("== Screenshot: " + png.getAbsolutePath());
	}
}
