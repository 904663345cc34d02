/*
 * Robolectric tests of EnterPageActivity. A known couple's sign-in saves their details and
 * downloaded choices and opens home. The date picker keeps a picked date, missing input and
 * unknown details are refused, and back asks before exiting.
 */
package com.quatevik.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Signing in on EnterPageActivity against the server. */
public class SignInTest extends AppTest {

	@Test
	public void signInSavesTheCoupleDownloadsTheirChoicesAndOpensHome() throws Exception {
		// Couple 102's choices are cleared, then song 2 is set for the hupa entry and song 20
		// added to dance, so the checks below know what sign-in should download.
		clearChoices("102");
		server("androidAddSongHupaEnter", "coupleId=102&songId=2");
		server("androidAddSongDance", "coupleId=102&songId=20");
		home(3, 9, 2027, "olive7");
		assertEquals("102", prefs().getString("id", ""));
		assertEquals("נועה", prefs().getString("brideFirstName", ""));
		// Month 9 from the sign-in call is stored as "9", counted from 1 and with no leading zero.
		assertEquals("9", prefs().getString("weddingDateMounth", ""));
		// The downloaded choices are read back from the static Couples state, not from
		// preferences.
		assertEquals("2", Couples.getHupaEnterChoice().getSongId());
		assertEquals("Golden Days", Couples.getDanceSongList().get(0).getSongTitle());
	}

	@Test
	public void reopeningTheDatePickerKeepsThePickedDate() {
		EnterPageActivity enter = Robolectric.buildActivity(EnterPageActivity.class).setup().get();
		Button date = (Button) enter.findViewById(R.id.weddingDateButton);
		click(date);
		((DatePickerDialog) latest()).updateDate(2028, 1, 14);
		press(latest(), DatePickerDialog.BUTTON_POSITIVE);
		// Reopening and confirming without a change must keep 14/2/2028; a picker that reset its
		// date on reopening would change the text.
		click(date);
		press(latest(), DatePickerDialog.BUTTON_POSITIVE);
		assertEquals("תאריך החתונה: 14/2/2028", date.getText().toString());
	}

	@Test
	public void aMissingDateOrPasswordAsksForBothWithoutARequest() throws Exception {
		EnterPageActivity enter = Robolectric.buildActivity(EnterPageActivity.class).setup().get();
		Device.signIn(enter, 12, 6, 2027, "");
		assertTrue(text(latest()).contains("אנא הזינו תאריך חתונה וסיסמא."));
		enter = Robolectric.buildActivity(EnterPageActivity.class).setup().get();
		((EditText) enter.findViewById(R.id.passWordEditText)).setText("rose12");
		click(enter.findViewById(R.id.enterSubmitButton));
		assertTrue(text(latest()).contains("אנא הזינו תאריך חתונה וסיסמא."));
		// No ProgressDialog ever shown is taken as the sign that neither attempt started a
		// request.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProgressDialog);
	}

	@Test
	public void detailsTheServerDoesNotKnowAreRefused() throws Exception {
		EnterPageActivity enter = Robolectric.buildActivity(EnterPageActivity.class).setup().get();
		Device.signIn(enter, 12, 6, 2027, "wrong");
		AlertDialog refused = Device.dialogAfter(null, 5000);
		assertTrue(text(refused).contains("אינם מוכרים לשרת"));
		// Refused details must open no other screen.
		assertNull(next(enter));
		// "" is the default passed to getString, so this means no id was stored.
		assertEquals("", prefs().getString("id", ""));
	}

	@Test
	public void backAsksToExitAndYesFinishes() {
		EnterPageActivity enter = Robolectric.buildActivity(EnterPageActivity.class).setup().get();
		enter.onBackPressed();
		AlertDialog exit = latest();
		assertTrue(text(exit).contains("האם ברצונכם לצאת מהאפליקציה?"));
		press(exit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(enter.isFinishing());
	}
}
