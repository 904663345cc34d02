package com.quatevik.musicbox;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host from the launcher, as a device would, printing each screen
 * and drawing it to target/screens/, until the app waits for the user. With -DsignIn="D/M/YYYY
 * password" it signs that couple in on the sign-in page and goes on to the home menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicBoxStart {

	@Test
	public void start() throws Exception {
		Device.waitForServer();
		Device.setUp();
		String signIn = System.getProperty("signIn", "");
		Activity screen = Robolectric.buildActivity(MusicBoxMainActivity.class).setup().get();
		for (int n = 1; screen != null; n++) {
			Activity shown = screen;
			screen = Device.next(shown, 8000);
			String name = n + "-" + shown.getClass().getSimpleName();
			Device.screen(shown.getWindow().getDecorView(), name);
			System.out.println("== " + name + "  (target/screens/" + name + ".png)\n"
					+ Device.texts(shown.getWindow().getDecorView()).replaceAll("(?m)^", "   "));
			if (screen == null && shown instanceof EnterPageActivity && !signIn.isEmpty()) {
				String[] date = signIn.split("[/ ]");
				Device.signIn((EnterPageActivity) shown, Integer.parseInt(date[0]), Integer.parseInt(date[1]),
						Integer.parseInt(date[2]), date[3]);
				System.out.println("-- signs in: " + signIn);
				signIn = "";
				screen = Device.next(shown, 10000);
			}
		}
		System.out.println("== the app waits for the user");
	}
}
