/*
 * Drives the category pages of seed couple 103 by clicks, then checks both the screen and that
 * couple's lists as the server returns them. Before each test the server forgets the couple's
 * choices. A page is reached by signing in and tapping a home tile, and its song rows are read
 * from the homeWraper table. Saves go through saveAndConfirm and are checked by searching the raw
 * list text from held. The last three tests drive CategoryActivity2 in the same way, opened by
 * second after the category preference is set.
 */
package com.quatevik.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A category page of a signed-in couple. */
public class CategoryTest extends AppTest {

	/**
	 * Indexes of home-menu tiles: category() takes tile / 3 as the row and tile % 3 as the column,
	 * so HITS = 6 is row 2, column 0, and TRANCE = 14 is row 4, column 2.
	 */
	static final int HUPA_ENTER = 1, HITS = 6, REKA_ENGLISH = 11, TRANCE = 14;

	/**
	 * JUnit runs the superclass's device() first, so the app's static choices are reset before the
	 * server's copy is cleared here.
	 */
	@Before
	public void clean() {
		// The server keeps added songs between tests, so without this, one test's saves would lock
		// rows and fill lists in the next.
		clearChoices("103");
	}

	CategoryActivity open(int tile) throws Exception {
		// Signs in as couple 103, the couple whose lists clean() clears and held() reads.
		return category(home(21, 3, 2028, "lemon3"), tile);
	}

	static View row(Activity page, int i) {
		// Row i is the i-th child of the table, with one row per song in the order the page lists
		// them.
		return ((ViewGroup) page.findViewById(R.id.homeWraper)).getChildAt(i);
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.categoryRowTitleTextView)).getText().toString();
	}

	/**
	 * Song 20 is put in the Dance list first, so its row, Golden Days, must show checked and not
	 * clickable. Exactly three children means no song is listed twice.
	 */
	@Test
	public void browseShowsTheTitleAndTheSongsWithoutDuplicatesAndChosenOnesLocked() throws Exception {
		server("androidAddSongDance", "coupleId=103&songId=20");
		CategoryActivity page = open(HITS);
		assertEquals("HITS", ((TextView) page.findViewById(R.id.homeTextView)).getText().toString());
		ViewGroup table = (ViewGroup) page.findViewById(R.id.homeWraper);
		assertEquals(3, table.getChildCount());
		assertEquals("Dance All Night", title(row(page, 0)));
		CheckBox chosen = (CheckBox) row(page, 1).findViewById(R.id.categoryRowCheckBox);
		assertEquals("Golden Days", title(row(page, 1)));
		assertTrue(chosen.isChecked() && !chosen.isClickable());
		CheckBox free = (CheckBox) row(page, 2).findViewById(R.id.categoryRowCheckBox);
		assertTrue(!free.isChecked() && free.isClickable());
	}

	static MediaPlayer player(Activity page) {
		// Reads the page's private player by reflection, since the page exposes no getter for it.
		return ReflectionHelpers.getField(page, "mediaPlayer");
	}

	/**
	 * Each click toggles the box, so clicking the same row twice leaves it unchecked.
	 */
	static void check(Activity page, int row) {
		click(row(page, row).findViewById(R.id.categoryRowCheckBox));
	}

	static void saveAndConfirm(Activity page) {
		// Save opens a confirmation dialog, and nothing is sent until its positive button is
		// pressed.
		click(page.findViewById(R.id.homeChoicesButton));
		press(latest(), AlertDialog.BUTTON_POSITIVE);
	}

	static String held(String list) {
		// Returns the raw list text, so callers test membership by searching for the exact
		// "songId":"n" pair; a bare number would also match longer ids.
		return server("android" + list + "Choice", "coupleId=103");
	}

	/**
	 * Device.played records each URL handed to MediaPlayer, so entry 0 is the URL of row 2's song.
	 * shows() compares one pixel's colour with the icon asset.
	 */
	@Test
	public void aPlayButtonStreamsTheSongFromTheServerAndATapStopsIt() throws Exception {
		CategoryActivity page = open(HITS);
		ImageButton play = (ImageButton) row(page, 2).findViewById(R.id.ctagoryRowPlayImageButton);
		click(play);
		waitFor(() -> player(page).isPlaying());
		assertEquals("http://musicbox-server.example/songs/hits_3.mp3", Device.played.get(0));
		assertTrue(shows(play, "play2"));
		click(play);
		assertFalse(player(page).isPlaying());
		assertTrue(shows(play, "play01"));
	}

	/**
	 * Device.setUp gives every playable media a length of 1000 ms, so running the clock 1200 ms
	 * passes the end and fires completion.
	 */
	@Test
	public void atTheSongsEndTheIconShowsItEnded() throws Exception {
		CategoryActivity page = open(HITS);
		ImageButton play = (ImageButton) row(page, 0).findViewById(R.id.ctagoryRowPlayImageButton);
		click(play);
		waitFor(() -> player(page).isPlaying());
		Device.run(1200);
		assertFalse(player(page).isPlaying());
		assertTrue(shows(play, "play03"));
	}

	/**
	 * Rows 0 and 2 of HITS are songs 19 and 21. After the save the page restarts itself: next()
	 * opens that restart, and a null from started() shows no second restart was queued.
	 */
	@Test
	public void savingCheckedSongsAddsThemToTheirListAndReloadsThePageWithThemLocked() throws Exception {
		CategoryActivity page = open(HITS);
		check(page, 0);
		check(page, 2);
		saveAndConfirm(page);
		assertTrue(held("Dance").contains("\"songId\":\"19\"") && held("Dance").contains("\"songId\":\"21\""));
		CategoryActivity reloaded = (CategoryActivity) next(page);
		assertNull("the page reloads once", started(page));
		waitFor(() -> ((ViewGroup) reloaded.findViewById(R.id.homeWraper)).getChildCount() > 0);
		CheckBox locked = (CheckBox) row(reloaded, 2).findViewById(R.id.categoryRowCheckBox);
		assertTrue(locked.isChecked() && !locked.isClickable());

		// A home menu built without signing in again still serves the couple, and the REKA_ENGLISH
		// tile sends song 36 to the Reka list rather than Dance.
		page = category(Robolectric.buildActivity(HomeMenueActivity.class).setup().get(), REKA_ENGLISH);
		check(page, 1);
		saveAndConfirm(page);
		assertTrue(held("Reka").contains("\"songId\":\"36\""));
		assertFalse(held("Dance").contains("\"songId\":\"36\""));
	}

	@Test
	public void saveWithNothingCheckedSaysSo() throws Exception {
		CategoryActivity page = open(HITS);
		click(page.findViewById(R.id.homeChoicesButton));
		// With nothing checked, Save shows only a toast and opens no dialog.
		assertEquals("לא נבחרו שירים חדשים", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The loop adds ids 10 to 34 (25), 41 to 43 (3) and 47 to 58 (12), which makes 40. It skips
	 * 44, so the song checked on TRANCE row 0, which the last assertion takes to be 44, is not
	 * already held.
	 */
	@Test
	public void aListOfFortySongsTakesNoMore() throws Exception {
		int added = 0;
		for (int id = 10; added < 40; id++)
			if (id < 35 || id > 46 || (id > 40 && id < 44)) {
				server("androidAddSongDance", "coupleId=103&songId=" + id);
				added++;
			}
		CategoryActivity page = open(TRANCE);
		check(page, 0);
		saveAndConfirm(page);
		assertTrue(text(latest()).contains("רשימת השירים מלאה!"));
		assertFalse(held("Dance").contains("\"songId\":\"44\""));
	}

	/**
	 * Entrance rows use radio buttons, so only one song can be picked. Picking row 2 while song 1
	 * is held makes the dialog name Walking Together, the held song, before song 3 replaces it.
	 */
	@Test
	public void aSingleChoiceIsSavedAndThenReplaced() throws Exception {
		CategoryActivity page = open(HUPA_ENTER);
		assertTrue(row(page, 0).findViewById(R.id.radioButton1) instanceof RadioButton);
		click(page.findViewById(R.id.homeChoicesButton));
		assertEquals("לא נבחר שיר", ShadowToast.getTextOfLatestToast());
		click(row(page, 0).findViewById(R.id.radioButton1));
		saveAndConfirm(page);
		assertTrue(held("HupaEnter").contains("\"songId\":\"1\""));
		click(row(page, 2).findViewById(R.id.radioButton1));
		click(page.findViewById(R.id.homeChoicesButton));
		assertTrue(text(latest()).contains("Walking Together"));
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(held("HupaEnter").contains("\"songId\":\"3\""));
		assertFalse(held("HupaEnter").contains("\"songId\":\"1\""));
	}

	/**
	 * Leaving with a checked row asks first. Two positive presses, the second being the save
	 * confirmation, save and then go home. A negative press saves nothing and still goes to the
	 * info page. Back asks in the same way.
	 */
	@Test
	public void leavingWithUnsavedChoicesAsksToSaveThem() throws Exception {
		CategoryActivity page = open(HITS);
		check(page, 0);
		click(page.findViewById(R.id.homeHomeImageButton));
		assertTrue(text(latest()).contains("האם ברצונכם לשמור"));
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(held("Dance").contains("\"songId\":\"19\""));
		assertEquals(HomeMenueActivity.class, started(page));

		page = category(Robolectric.buildActivity(HomeMenueActivity.class).setup().get(), HITS);
		check(page, 2);
		click(page.findViewById(R.id.homeInfoImageButton));
		press(latest(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(held("Dance").contains("\"songId\":\"21\""));
		assertEquals(InfoPageActivity.class, started(page));

		page = category(Robolectric.buildActivity(HomeMenueActivity.class).setup().get(), HITS);
		check(page, 2);
		page.onBackPressed();
		assertTrue(text(latest()).contains("האם ברצונכם לשמור"));

		// Row 1 is free here, so after row 2 is checked and unchecked, row 1 alone keeps the page
		// asking; no activity starts before an answer.
		page = category(Robolectric.buildActivity(HomeMenueActivity.class).setup().get(), HITS);
		check(page, 1);
		check(page, 2);
		check(page, 2);
		click(page.findViewById(R.id.homeHomeImageButton));
		assertNull(started(page));
		assertTrue(text(latest()).contains("האם ברצונכם לשמור"));
	}

	@Test
	public void aSongThatCannotBePreparedShowsTheErrorAndIsNotStarted() throws Exception {
		CategoryActivity page = open(HITS);
		// The registered exception makes preparing that URL throw, so the page reports the failure
		// instead of starting playback.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://musicbox-server.example/songs/hits_3.mp3"), new IOException("offline"));
		click(row(page, 2).findViewById(R.id.ctagoryRowPlayImageButton));
		assertTrue(text(Device.dialogAfter(null, 3000)).contains("קוד שגיאה 4."));
		assertFalse(player(page).isPlaying());
	}

	/**
	 * The constructor numbers buttons by their position, so the second one reports 1. addButton
	 * takes the number it is given, here 7.
	 */
	@Test
	public void aRadioGroupSelectsTheClickedButtonAloneAndReportsItsSong() {
		RadioButton first = new RadioButton(RuntimeEnvironment.getApplication()), themed = new RadioButton(RuntimeEnvironment.getApplication()) { };
		GRadioGroup given = new GRadioGroup(first, themed);
		themed.performClick();
		assertEquals(1, given.getNomOfSong());
		assertTrue(themed.isChecked() && !first.isChecked());
		GRadioGroup added = new GRadioGroup();
		added.addButton(first, 7);
		first.performClick();
		assertEquals(7, added.getNomOfSong());
	}

	/** The second category page, which nothing in the app opens, on the couple's chosen category. */
	static ActivityController<CategoryActivity2> second(String category) throws Exception {
		home(21, 3, 2028, "lemon3");
		// commit() writes before returning, so the page set up on the next line reads the new
		// category.
		prefs().edit().putString("category", category).commit();
		ActivityController<CategoryActivity2> page = Robolectric.buildActivity(CategoryActivity2.class).setup();
		waitFor(() -> ((ViewGroup) page.get().findViewById(R.id.homeWraper)).getChildCount() > 0);
		return page;
	}

	static String ids(List<Song> songs) {
		// Joins the ids with single spaces and trims the last one, so songs 19 and 21 give "19
		// 21".
		StringBuilder sb = new StringBuilder();
		for (Song song : songs)
			sb.append(song.getSongId()).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Pausing and resuming, then running a second, must leave three rows, so resuming does not add
	 * the rows again. The static Dance list must then hold 19 and 21 once each.
	 */
	@Test
	public void theSecondPageSavesEachCheckedSongOnceAndKeepsItsRowsOnReturn() throws Exception {
		ActivityController<CategoryActivity2> hits = second("hits");
		hits.pause().resume();
		Device.run(1000);
		assertEquals(3, ((ViewGroup) hits.get().findViewById(R.id.homeWraper)).getChildCount());
		check(hits.get(), 0);
		check(hits.get(), 2);
		saveAndConfirm(hits.get());
		assertTrue(held("Dance").contains("\"songId\":\"19\"") && held("Dance").contains("\"songId\":\"21\""));
		assertEquals("19 21", ids(Couples.getDanceSongList()));

		CategoryActivity2 reka = second("rekaEnglish").get();
		check(reka, 1);
		saveAndConfirm(reka);
		assertTrue(held("Reka").contains("\"songId\":\"36\""));
	}

	@Test
	public void theSecondPageAsksOnceBeforeLeavingWithCheckedSongs() throws Exception {
		CategoryActivity2 page = second("hits").get();
		check(page, 0);
		check(page, 2);
		check(page, 2);
		click(page.findViewById(R.id.homeHomeImageButton));
		assertNull(started(page));
		assertTrue(text(latest()).contains("האם ברצונכם לשמור"));
		check(page, 2);
		int shown = ShadowDialog.getShownDialogs().size();
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * A failure while loading shows the same message whether the exception is an IOException for
	 * row 1 or an IllegalArgumentException for row 2. before lets dialogAfter skip the first
	 * message and wait for a new one.
	 */
	@Test
	public void theSecondPagePlaysASongAndReportsOneThatCannotBeLoaded() throws Exception {
		CategoryActivity2 page = second("hits").get();
		click(row(page, 0).findViewById(R.id.ctagoryRowPlayImageButton));
		waitFor(() -> player(page).isPlaying());
		assertTrue(player(page).isPlaying());
		click(row(page, 0).findViewById(R.id.ctagoryRowPlayImageButton));
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://musicbox-server.example/songs/hits_2.mp3"), new IOException("offline"));
		click(row(page, 1).findViewById(R.id.ctagoryRowPlayImageButton));
		assertTrue(text(Device.dialogAfter(null, 3000)).contains("אין חיבור לרשת"));
		assertFalse(player(page).isPlaying());
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://musicbox-server.example/songs/hits_3.mp3"), new IllegalArgumentException("bad file"));
		AlertDialog before = latest();
		click(row(page, 2).findViewById(R.id.ctagoryRowPlayImageButton));
		assertTrue(text(Device.dialogAfter(before, 3000)).contains("אין חיבור לרשת"));
	}
}
