/*
 * Checks the home menu of seed couple 101 after sign-in: the greeting, the tile grid and the
 * buttons that leave or stay. The grid is read as rows of three tiles under homeWraper, the same
 * layout that category() uses to tap a tile.
 */
package com.quatevik.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The home menu of a signed-in couple. */
public class HomeMenuTest extends AppTest {

	private HomeMenueActivity home;

	@Before
	public void signIn() throws Exception {
		home = home(12, 6, 2027, "rose12");
	}

	/**
	 * Seven rows of three give 21 slots. A tile counts when it is clickable and draws a bitmap,
	 * which leaves 20, and the last slot (row 6, column 2) is neither.
	 */
	@Test
	public void greetsTheCoupleAndShowsTwentyTilesAndABlankLastSlot() {
		assertTrue(Device.texts(home.getWindow().getDecorView()).contains("שלום מיכל ודני"));
		ViewGroup table = (ViewGroup) home.findViewById(R.id.homeWraper);
		assertEquals(7, table.getChildCount());
		int tiles = 0;
		for (int i = 0; i < 21; i++) {
			ImageButton tile = (ImageButton) ((ViewGroup) table.getChildAt(i / 3)).getChildAt(i % 3);
			if (tile.isClickable() && ((BitmapDrawable) tile.getDrawable()).getBitmap() != null)
				tiles++;
		}
		assertEquals(20, tiles);
		ImageButton blank = (ImageButton) ((ViewGroup) table.getChildAt(6)).getChildAt(2);
		assertFalse(blank.isClickable());
		assertNull(((BitmapDrawable) blank.getDrawable()).getBitmap());
	}

	/**
	 * Tile 6 is row 2, column 0. category() waits for the page's songs, and the tile has stored
	 * "hits" as the category.
	 */
	@Test
	public void aTileSavesItsCategoryAndOpensIt() throws Exception {
		category(home, 6);
		assertEquals("hits", prefs().getString("category", ""));
	}

	@Test
	public void infoChoicesHomeAndBack() throws Exception {
		click(home.findViewById(R.id.homeInfoImageButton));
		assertEquals(InfoPageActivity.class, started(home));
		HomeMenueActivity again = Robolectric.buildActivity(HomeMenueActivity.class).setup().get();
		click(again.findViewById(R.id.homeChoicesButton));
		assertEquals(ChoicesActivity.class, started(again));
		again = Robolectric.buildActivity(HomeMenueActivity.class).setup().get();
		click(again.findViewById(R.id.homeHomeImageButton));
		// The home button on the home menu only shows a toast. Back asks first, and the positive
		// answer finishes the activity.
		assertEquals("אתם נמצאים בדף הבית.", ShadowToast.getTextOfLatestToast());
		again.onBackPressed();
		AlertDialog exit = latest();
		assertTrue(text(exit).contains("האם ברצונכם לצאת מהאפליקציה?"));
		press(exit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
	}
}
