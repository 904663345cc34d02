/*
 * Robolectric tests of the launch path. The main activity shows the logo, ignores back and hands
 * off to LogoSplashActivity. The splash is then expected to send a fresh install, a couple not yet
 * answered for and a couple the server no longer knows to EnterPageActivity, and a saved, known
 * couple to HomeMenueActivity. Each splash case writes its couple through save() before the
 * activity is built.
 */
package com.quatevik.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The launcher, and the splash that routes to sign-in or home. */
public class LaunchTest extends AppTest {

	@Test
	public void launchShowsTheLogoIgnoresBackAndOpensTheSplash() throws Exception {
		MusicBoxMainActivity main = Robolectric.buildActivity(MusicBoxMainActivity.class).setup().get();
		// Back is pressed before any time has passed, and the next assertion requires the activity
		// to keep running rather than finish.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// Only after this step does the test expect the logo drawable, the start of
		// LogoSplashActivity and main finishing, that is, finish() having been called once the
		// splash is started.
		Device.run(1000);
		assertNotNull(((ImageView) main.findViewById(R.id.logoImageView1)).getDrawable());
		assertTrue(next(main) instanceof LogoSplashActivity);
		assertTrue(main.isFinishing());
	}

	@Test
	public void optionsMenuShowsInTheActionBarAndHoldsSettings() {
		MusicBoxMainActivity main = Robolectric.buildActivity(MusicBoxMainActivity.class).setup().get();
		idle();
		ViewGroup bar = (ViewGroup) find(main.getWindow().getDecorView(), ActionMenuView.class);
		// The single child is taken as the bar's one item. The settings item is then checked
		// through a popup menu anchored on it, not by opening the bar's own menu.
		assertEquals(1, bar.getChildCount());
		PopupMenu overflow = new PopupMenu(main, bar.getChildAt(0));
		// Inflating the activity's options menu into a fresh PopupMenu's menu lets the titles be
		// read without showing anything; true is the Android signal that the menu should be
		// displayed.
		assertTrue(main.onCreateOptionsMenu(overflow.getMenu()));
		assertEquals("הגדרות", overflow.getMenu().findItem(R.id.action_settings).getTitle().toString());
	}

	/**
	 * Depth-first pre-order search: the view itself is tested first, then each child subtree in
	 * index order, so the first match in that order wins, and null means no view in the tree is an
	 * instance of type. A view that is not a ViewGroup fails the loop condition at once, which
	 * ends the recursion.
	 */
	static View find(View view, Class<?> type) {
		if (type.isInstance(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void splashSendsAFreshInstallToSignIn() throws Exception {
		Activity splash = Robolectric.buildActivity(LogoSplashActivity.class).setup().get();
		assertTrue(Device.next(splash, 8000) instanceof EnterPageActivity);
	}

	@Test
	public void splashSendsAKnownSavedCoupleHome() throws Exception {
		// The second couple's password holds '&', which would end the value early in a URL query
		// unless escaped; reaching home expects the password to arrive whole.
		save("12", "6", "2027", "rose12", "101");
		Activity splash = Robolectric.buildActivity(LogoSplashActivity.class).setup().get();
		assertTrue(Device.next(splash, 8000) instanceof HomeMenueActivity);
		save("8", "8", "2028", "tulip&5", "104");
		splash = Robolectric.buildActivity(LogoSplashActivity.class).setup().get();
		assertTrue(Device.next(splash, 8000) instanceof HomeMenueActivity);
	}

	@Test
	public void splashSendsASavedCoupleToSignInWhileTheServerHasNotAnswered() throws Exception {
		save("12", "6", "2027", "rose12", "101");
		// The replacement executor drops every AsyncTask handed to it, so no request the splash
		// starts ever runs or answers. The saved couple must still be sent to sign-in.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		Activity splash = Robolectric.buildActivity(LogoSplashActivity.class).setup().get();
		assertTrue(Device.next(splash, 8000) instanceof EnterPageActivity);
	}

	@Test
	public void splashSendsACoupleTheServerNoLongerKnowsToSignInWithTheFieldsFilled() throws Exception {
		// This saved password is expected to be refused, so the splash falls back to sign-in, and
		// the checks below show that page filled from the saved values.
		save("12", "6", "2027", "old-password", "101");
		Activity splash = Robolectric.buildActivity(LogoSplashActivity.class).setup().get();
		Activity enter = Device.next(splash, 8000);
		assertTrue(enter instanceof EnterPageActivity);
		assertEquals("תאריך החתונה: 12/6/2027", ((TextView) enter.findViewById(R.id.weddingDateButton)).getText().toString());
		assertEquals("old-password", ((EditText) enter.findViewById(R.id.passWordEditText)).getText().toString());
		enter.findViewById(R.id.weddingDateButton).performClick();
		// The saved month "6" appears as 6 in 12/6/2027, but DatePicker counts months from 0, so
		// June opens the picker at 5.
		assertEquals(5, ((DatePickerDialog) latest()).getDatePicker().getMonth());
	}

	/**
	 * commit() writes synchronously, so a splash built right after already sees these values.
	 * Months are stored counting from 1, so "6" is June.
	 */
	static void save(String day, String month, String year, String password, String id) {
		prefs().edit().putString("weddingDateDay", day).putString("weddingDateMounth", month)
				.putString("weddingDateYear", year).putString("couplePassword", password).putString("id", id).commit();
	}
}
