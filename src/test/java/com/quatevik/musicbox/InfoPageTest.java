/*
 * Checks the info page, built directly with no sign-in: its texts, where Back leads and its header
 * buttons. Back reads the "infoFrom" preference to choose between the category page and home, then
 * resets it.
 */
package com.quatevik.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The info page. */
public class InfoPageTest extends AppTest {

	/**
	 * The thirteen text views of the info layout, checked in order.
	 */
	private static final int[] TEXTS = { R.id.infoTextView1, R.id.infoTextView2, R.id.infoTextView3, R.id.infoTextView4,
			R.id.infoTextView5, R.id.infoTextView6, R.id.infoTextView7, R.id.infoTextView8, R.id.infoTextView9,
			R.id.infoTextView10, R.id.infoTextView11, R.id.infoTextView12, R.id.infoTextView13 };

	@Test
	public void showsTheThirteenTexts() {
		InfoPageActivity info = Robolectric.buildActivity(InfoPageActivity.class).setup().get();
		for (int id : TEXTS) {
			TextView text = (TextView) info.findViewById(id);
			// isShown() needs the view and every ancestor to be visible, so a hidden section fails
			// even when its text is set.
			assertTrue(text.isShown() && text.getText().length() > 0);
		}
	}

	@Test
	public void backGoesToTheCategoryItCameFromElseHome() throws Exception {
		// "1" sends Back to the category page, and reading it resets the value to "0", so the next
		// page built goes home instead.
		prefs().edit().putString("infoFrom", "1").commit();
		InfoPageActivity info = Robolectric.buildActivity(InfoPageActivity.class).setup().get();
		info.onBackPressed();
		assertEquals(CategoryActivity.class, started(info));
		assertEquals("0", prefs().getString("infoFrom", ""));
		info = Robolectric.buildActivity(InfoPageActivity.class).setup().get();
		info.onBackPressed();
		assertEquals(HomeMenueActivity.class, started(info));
	}

	@Test
	public void homeChoicesAndInfoButtons() throws Exception {
		InfoPageActivity info = Robolectric.buildActivity(InfoPageActivity.class).setup().get();
		click(info.findViewById(R.id.homeHomeImageButton));
		assertEquals(HomeMenueActivity.class, started(info));
		info = Robolectric.buildActivity(InfoPageActivity.class).setup().get();
		click(info.findViewById(R.id.homeChoicesButton));
		assertEquals(ChoicesActivity.class, started(info));
		info = Robolectric.buildActivity(InfoPageActivity.class).setup().get();
		click(info.findViewById(R.id.homeInfoImageButton));
		// On the info page, its own info button only shows a toast.
		assertEquals("אתם נמצאים בדף המידע.", ShadowToast.getTextOfLatestToast());
	}
}
