/*
 * Drives the choices page of seed couple 101, whose server lists are cleared and who is signed in
 * before each test. hold adds songs to a list on the server before the page opens, so the page
 * loads them. Rows are read per table: one table per single choice and one per list. Remove and
 * empty-row taps are checked against the server text from held and against the activity each tap
 * starts.
 */
package com.quatevik.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The couple's choices page. */
public class ChoicesTest extends AppTest {

	/**
	 * Set by signIn before every test; open() taps its choices button.
	 */
	private HomeMenueActivity home;

	@Before
	public void signIn() throws Exception {
		clearChoices("101");
		home = home(12, 6, 2027, "rose12");
	}

	/**
	 * Adds each id through that list's add endpoint, in the order given, so hold("Dance", "20",
	 * "16") makes two calls.
	 */
	static void hold(String list, String... songIds) {
		for (String id : songIds)
			server("androidAddSong" + list, "coupleId=101&songId=" + id);
	}

	ChoicesActivity open() throws Exception {
		click(home.findViewById(R.id.homeChoicesButton));
		return (ChoicesActivity) next(home);
	}

	static View row(ChoicesActivity page, int table, int i) {
		return ((ViewGroup) page.findViewById(table)).getChildAt(i);
	}

	/**
	 * Joins two lists' texts, so one contains check covers a song in either the Dance or the
	 * entrance list.
	 */
	static String held() {
		return server("androidDanceChoice", "coupleId=101") + server("androidHupaEnterChoice", "coupleId=101");
	}

	/**
	 * Songs 20 and 16 are added in that order but listed Rise Up then Golden Days, following the
	 * artists. The Reka choice shows in the background table.
	 */
	@Test
	public void showsEveryChoiceInItsTableWithTheListsByArtist() throws Exception {
		hold("HupaEnter", "1");
		hold("HupaExit", "4");
		hold("Slow", "7");
		hold("Dance", "20", "16");
		hold("Reka", "35");
		ChoicesActivity page = open();
		assertEquals("Walking Together\nElla Stone\n", Device.texts(row(page, R.id.choicesHupaEnterTable, 0)));
		assertEquals("Break the Glass\nStreet Drums\n", Device.texts(row(page, R.id.choicesHupaExitTable, 0)));
		assertEquals("First Dance\nLena Cole\n", Device.texts(row(page, R.id.choicesSlowTable, 0)));
		assertEquals("Rise Up\nMC Orbit\n", Device.texts(row(page, R.id.choicesDanceTable, 0)));
		assertEquals("Golden Days\nRay Summer\n", Device.texts(row(page, R.id.choicesDanceTable, 1)));
		assertEquals("Soft Piano\nClara Wynn\n", Device.texts(row(page, R.id.choicesBackroundTable, 0)));
	}

	/**
	 * An empty single-choice row stores its category, here "hupaExit", and opens the category
	 * page. An empty list row has no single category, so it leads home.
	 */
	@Test
	public void anEmptySingleRowLeadsToItsCategoryAndAnEmptyListHome() throws Exception {
		ChoicesActivity page = open();
		View hupaExit = row(page, R.id.choicesHupaExitTable, 0);
		assertEquals("לא נבחר שיר\nלחץ לבחירה:\n", Device.texts(hupaExit));
		click(hupaExit.findViewById(R.id.choicesRowPlayImageButton));
		assertEquals("hupaExit", prefs().getString("category", ""));
		assertEquals(CategoryActivity.class, started(page));
		page = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
		View dance = row(page, R.id.choicesDanceTable, 0);
		assertEquals("לא נבחר אף שיר\nלחץ לבחירה:\n", Device.texts(dance));
		click(dance.findViewById(R.id.choicesRowPlayImageButton));
		assertEquals(HomeMenueActivity.class, started(page));
	}

	@Test
	public void aPlayButtonStreamsTheSongFromTheServerAndATapStopsIt() throws Exception {
		hold("Dance", "20");
		ChoicesActivity page = open();
		ImageButton play = (ImageButton) row(page, R.id.choicesDanceTable, 0).findViewById(R.id.choicesRowPlayImageButton);
		MediaPlayer player = ReflectionHelpers.getField(page, "mediaPlayer");
		click(play);
		waitFor(() -> player.isPlaying());
		assertEquals("http://weddingmusic.example/songs/hits_2.mp3", Device.played.get(0));
		assertTrue(shows(play, "play2"));
		click(play);
		assertFalse(player.isPlaying());
		assertTrue(shows(play, "play01"));
	}

	/**
	 * A negative answer keeps song 20. A positive one removes it and hides its row without a
	 * reload while another Dance song remains, and the static entrance choice stays. Removing the
	 * list's last song, or the single entrance song, restarts the page, and the server then
	 * returns "[]".
	 */
	@Test
	public void removeHidesAListRowAndReloadsForASingleSongOrAListsLast() throws Exception {
		hold("HupaEnter", "1");
		hold("Dance", "20", "16");
		ChoicesActivity page = open();
		View golden = row(page, R.id.choicesDanceTable, 1);
		click(golden.findViewById(R.id.choicesRowRemoveImageButton));
		press(latest(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(held().contains("\"songId\":\"20\""));
		click(golden.findViewById(R.id.choicesRowRemoveImageButton));
		assertTrue(text(latest()).contains("Golden Days"));
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(held().contains("\"songId\":\"20\""));
		assertEquals(View.GONE, golden.getVisibility());
		assertNull(started(page));
		assertEquals("the entrance song stays chosen", "1", Couples.getHupaEnterChoice().getSongId());

		click(row(page, R.id.choicesDanceTable, 0).findViewById(R.id.choicesRowRemoveImageButton));
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(ChoicesActivity.class, started(page));

		page = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
		click(row(page, R.id.choicesHupaEnterTable, 0).findViewById(R.id.choicesRowRemoveImageButton));
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("[]", server("androidHupaEnterChoice", "coupleId=101"));
		assertEquals(ChoicesActivity.class, started(page));
	}

	/**
	 * Checks that the listen button starts a VIEW intent for a fixed external page rather than an
	 * activity of the app.
	 */
	@Test
	public void theFacebookButtonOpensTheStudiosPage() throws Exception {
		ChoicesActivity page = open();
		click(page.findViewById(R.id.choicesListenButton));
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.facebook.com/musicbox.example.page", intent.getDataString());
	}

	@Test
	public void homeInfoAndBackLeave() throws Exception {
		ChoicesActivity page = open();
		click(page.findViewById(R.id.choicesHomeImageButton));
		assertEquals(HomeMenueActivity.class, started(page));
		page = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
		click(page.findViewById(R.id.choicesInfoImageButton));
		assertEquals(InfoPageActivity.class, started(page));
		page = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
		page.onBackPressed();
		assertEquals(HomeMenueActivity.class, started(page));
	}
}
