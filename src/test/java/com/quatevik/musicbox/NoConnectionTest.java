/*
 * Robolectric tests that expect sign-in and the choices page each to show an error dialog with an
 * error code when no server answers. The choices page's dialog leads back home.
 */
package com.quatevik.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign-in and the choices page when the server can't be reached (run with the server names pointed where nothing answers). */
public class NoConnectionTest extends AppTest {

	@Test
	public void signInShowsErrorCode1() throws Exception {
		EnterPageActivity enter = Robolectric.buildActivity(EnterPageActivity.class).setup().get();
		Device.signIn(enter, 12, 6, 2027, "rose12");
		assertTrue(text(Device.dialogAfter(null, 5000)).contains("קוד שגיאה 1."));
	}

	@Test
	public void choicesPageShowsTheConnectionErrorWhoseButtonGoesHome() throws Exception {
		// A couple id is saved before the page opens; the test then expects the failed load to
		// raise the error dialog.
		prefs().edit().putString("id", "101").commit();
		ChoicesActivity choices = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
		AlertDialog error = Device.dialogAfter(null, 5000);
		assertTrue(text(error).contains("קוד שגיאה"));
		press(error, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(HomeMenueActivity.class, started(choices));
	}
}
