/*
 * Shows a couple's saved music picks on one screen in five tables and lets them preview or remove
 * each pick. onCreate reads the couple from the default SharedPreferences, and initChoices fetches
 * the choices on a worker thread while the calling thread spins on the volatile isRunning flag.
 * setPage then draws the header images, and setHupaEnterTable starts a chain in which each table
 * builder calls the next, ending in setBackgroundTable, which enables clicks and dismisses the
 * spinner. The choices live in static state on Couples, which removeSong edits after a server call
 * succeeds. One shared MediaPlayer is driven by the play listeners and the Player task, and the
 * isButtonPressed and isPlayButtonPressed flags gate clicks so that one action runs at a time.
 */
package com.quatevik.musicbox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * TargetApi tells lint to accept API 11 calls made anywhere in this class.
 */
@TargetApi(11)
public class ChoicesActivity extends Activity {
	// Layout
	private TextView title;
	private ImageView leftSpeaker;
	private ImageButton infoButton;
	private ImageButton homeButton;
	private ImageView logo;
	private ImageButton facebookButton;
	private ImageView hupaEnterTitle;
	private ImageView hupaExitTitle;
	private ImageView slowTitle;
	private ImageView danceTitle;
	private ImageView rekaTitle;
	private ImageView rightSpeaker;
	private TableLayout hupaEnterTable;
	private TableLayout hupaExitTable;
	private TableLayout slowTable;
	private TableLayout danceTable;
	private TableLayout backroundTable;
	private Animation slideAnimation;
	/**
	 * The single player shared by every row; onDestroy releases it and sets it to null, which is
	 * why the listeners and timers check for null before calling it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * The default preferences: they hold the couple fields read by initCouple, the "refresh" flag
	 * used on relaunch and the "category" key written before opening the category picker.
	 */
	public SharedPreferences savedInfo;

	/**
	 * Full-screen spinner shown in onCreate and dismissed at the end of setBackgroundTable; the
	 * share-page listener reuses this field for its own spinner, while Player keeps a separate
	 * one.
	 */
	private ProgressDialog progress = null;
	/**
	 * Raw screen pixels and the system densityDpi; the makeImage and makeTableImage branches
	 * compare these, and those methods must use this.width because their own width parameter
	 * shadows the field.
	 */
	private int height, width, density;
	/**
	 * Scale factors against a 720x1280 reference layout; on a 1080x1920 screen both are 1.5, so a
	 * 90 by 80 reference button becomes 135 by 120 pixels before the density tweaks.
	 */
	private float generalHeight, generalWidth;
	/**
	 * Physical diagonal rounded to one decimal; values above 8 select the larger title images, and
	 * values of 8 or more take the large-screen branch in the image and font helpers, so exactly
	 * 8.0 gets the small titles but large-screen scaling.
	 */
	private double screenInches;
	/**
	 * True while the shared player is treated as started; the play methods read it to decide
	 * between starting and stopping.
	 */
	private boolean playPause = false;
	/**
	 * Volatile so that the spin loop on the calling thread sees the worker's write; it starts true
	 * and is only ever cleared, never set back.
	 */
	private volatile boolean isRunning = true;
	private ArrayList<String> songIdResultList = new ArrayList<String>();
	/**
	 * Static, so its value outlives this activity instance; choicesButtonListener sets it to 0.
	 */
	private static int songNumber = -1;
	private Song danceSong;
	private ArrayList<Song> backgroundSongList = new ArrayList<Song>();
	private ArrayList<Song> danceSongList = new ArrayList<Song>();
	/**
	 * Row view of the previous dance or background song played, kept so its button icon can be
	 * reset when another row is played.
	 */
	private View lastView = null;
	private String jsonDanceSongList;
	private String jsonBackground;
	private View hupaEnterSongsView;
	private View hupaExitSongsView;
	private View slowSongsView;

	private boolean next = false;
	private int choiceCount = 0;
	private Bitmap bitmap = null;
	/**
	 * Cleared by Player when prepare throws an IOException; onPostExecute then shows the network
	 * message and sets it back to true.
	 */
	private boolean checkConnection = true;
	private Json conn;
	/**
	 * Play button of the main-category row most recently handled by playMainSongs.
	 */
	private ImageButton generalPlayButton;
	private Song hupaEnterSong;
	private Song hupaExitSong;
	private Song slowSong;
	private Song rekaSong;
	/**
	 * Play button of the dance or background row now handled by playDanceSongs.
	 */
	private ImageButton playButton;
	/**
	 * Cleared when any download reports no connection; nothing sets it back to true, so one
	 * failure marks the whole screen.
	 */
	private boolean isConnection = true;
	/**
	 * Play button of the row held in lastView, reset when a different row is played.
	 */
	private ImageButton playButton2;
	private Couples couple;
	private Download dnld;
	private Download2 dnld2;
	/**
	 * Starts true, so every click is ignored until setBackgroundTable clears it once the tables
	 * exist; each listener sets it again while its action runs.
	 */
	private boolean isButtonPressed = true;
	/**
	 * Second gate for play actions; it is cleared in Player.onPostExecute or in the stop branch of
	 * the play methods, so taps during loading do nothing.
	 */
	private boolean isPlayButtonPressed = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		savedInfo = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// "refresh" is "1" only when removeSong relaunched this screen, which selects a different
		// window animation value; it is written back to "0" below, so the choice lasts for that
		// one launch only.
		if (savedInfo.getString("refresh", "").equalsIgnoreCase("1"))
			getWindow().setWindowAnimations(-1);
		else
			getWindow().setWindowAnimations(0);

		setContentView(R.layout.choices_activity);

		// The spinner is shown before the blocking fetch in initChoices and stays up until
		// setBackgroundTable finishes; a bare ProgressBar replaces the dialog's default content.
		progress = ProgressDialog.show(this, null, null);
		progress.setContentView(new ProgressBar(this));
		progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		leftSpeaker = (ImageView) findViewById(R.id.choicesLeftSpeakerImageView);
		infoButton = (ImageButton) findViewById(R.id.choicesInfoImageButton);
		homeButton = (ImageButton) findViewById(R.id.choicesHomeImageButton);
		logo = (ImageView) findViewById(R.id.choicesLogoImageView);

		facebookButton = (ImageButton) findViewById(R.id.choicesListenButton);
		hupaEnterTitle = (ImageView) findViewById(R.id.choicesTextView1);
		hupaExitTitle = (ImageView) findViewById(R.id.choicesTextView4);
		slowTitle = (ImageView) findViewById(R.id.choicesTextView7);
		danceTitle = (ImageView) findViewById(R.id.choicesTextView10);
		rekaTitle = (ImageView) findViewById(R.id.choicesTextView11);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		height = getResources().getDisplayMetrics().heightPixels;
		width = getResources().getDisplayMetrics().widthPixels;
		// Reference sizes are authored for 720x1280; each image size passed to makeImage is
		// multiplied by these factors.
		generalHeight = height / 1280f;
		generalWidth = width / 720f;
		// System display metrics give densityDpi independent of any per-app resource scaling.
		density = Resources.getSystem().getDisplayMetrics().densityDpi;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Physical inches per axis, combined by Pythagoras below; for 1080x1920 at 440 dpi both
		// ways: 2.45 and 4.36 inches, squares 6.03 and 19.04, diagonal about 5.007.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);

		screenInches = Math.sqrt(x + y);

		Log.d("debug", "Screen inches : " + screenInches);

		// Rounds to one decimal: 5.007 times 10 is 50.07, which rounds to 50 and gives 5.0.
		screenInches = Math.round(screenInches * 10.0) / 10.0;

		hupaEnterSong = new Song();
		hupaExitSong = new Song();
		slowSong = new Song();

		danceTable = (TableLayout) findViewById(R.id.choicesDanceTable);
		backroundTable = (TableLayout) findViewById(R.id.choicesBackroundTable);
		hupaEnterTable = (TableLayout) findViewById(R.id.choicesHupaEnterTable);
		hupaExitTable = (TableLayout) findViewById(R.id.choicesHupaExitTable);
		slowTable = (TableLayout) findViewById(R.id.choicesSlowTable);

		title = (TextView) findViewById(R.id.choicesWelcomeTextView);
		slideAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_anima);
		slideAnimation.setRepeatCount(600);

		// Resetting the flag here means a later ordinary launch uses the default animation again.
		SharedPreferences.Editor editor = savedInfo.edit();
		editor.putString("refresh", "0");
		editor.commit();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Order matters: initCouple must supply the id used in every request URL, initChoices must
		// finish before the tables read Couples, and setHupaEnterTable builds the rest of the
		// tables in a chain.
		initCouple();
		initChoices();
		setPage();
		setHupaEnterTable();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// One-shot one-second timer with empty ticks; when it finishes it stops playback and
		// restores the idle play icons, and it does so whether or not the activity has resumed in
		// the meantime.
		new CountDownTimer(1000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {

				// The player may already be null if onDestroy ran before the timer finished.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				if (generalPlayButton != null)
					generalPlayButton.setImageBitmap(makeImage(
							"images/Music-box-android/play03",
							90f * generalHeight, 80f * generalWidth));
				if (playButton != null)
					playButton.setImageBitmap(makeTableImage(
							"images/Music-box-android/play03",
							90f * generalHeight, 80f * generalWidth));
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Releasing frees the native player; the null assignment lets the later null checks skip
		// it.
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while isButtonPressed is set, which covers the time before the tables
		// are built and any action in progress; otherwise both flags are set so that no further
		// click runs before the home screen opens.
		if (!isButtonPressed) {
			isButtonPressed = true;
			isPlayButtonPressed = true;
			if (mediaPlayer != null)
				mediaPlayer.stop();
			Intent intent = new Intent(ChoicesActivity.this,
					HomeMenueActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void initCouple() {
		// get couple information from shared preferences file
		String weddingDateDay = savedInfo.getString("weddingDateDay", "");
		String weddingDateMounth = savedInfo.getString("weddingDateMounth", "");
		String weddingDateYear = savedInfo.getString("weddingDateYear", "");
		String couplePassword = savedInfo.getString("couplePassword", "");
		String id = savedInfo.getString("id", "");
		String groomFirstName = savedInfo.getString("groomFirstName", "");
		String brideFirstName = savedInfo.getString("brideFirstName", "");
		String groomFamilyName = savedInfo.getString("groomFamilyName", "");
		String brideFamilyName = savedInfo.getString("brideFamilyName", "");

		couple = new Couples(weddingDateDay, weddingDateMounth, weddingDateYear,
				couplePassword, id, groomFirstName, brideFirstName,
				groomFamilyName, brideFamilyName);

	}

	/**
	 * Fetches the five categories of choices one after another on a worker thread and blocks the
	 * caller until it is done.
	 */
	private void initChoices() {

		// The worker clears each stored slot or list and then makes its request; a failed request
		// clears isConnection but does not stop the later requests.
		Thread networkThread = new Thread() {
			@Override
			public void run() {
				super.run();

				// get hupaEnterChoice

				if (Couples.getHupaEnterChoice() != null)
					Couples.setHupaEnterChoice(null);
				// Request for the entry choice with category number 1; the stored entry choice was
				// cleared just above, and the connection flag is read right after construction.
				dnld = new Download(
						"http://www.weddingmusic.example/androidConnection/androidHupaEnterChoice.asp?coupleId="
								+ couple.getId(), 1);

				if (dnld.connection == false)
					isConnection = false;

				// get hupaExitChoice
				if (Couples.getHupaExitChoice() != null)
					Couples.setHupaExitChoice(null);
				dnld = new Download(
						"http://www.weddingmusic.example/androidConnection/androidHupaExitChoice.asp?coupleId="
								+ couple.getId(), 2);

				if (dnld.connection == false)
					isConnection = false;

				// get slowChoice
				dnld = new Download(
						"http://www.weddingmusic.example/androidConnection/androidSlowChoice.asp?coupleId="
								+ couple.getId(), 3);

				if (dnld.connection == false)
					isConnection = false;

				// get rekaChoice
				if (Couples.getBackgroundSongList() != null)
					Couples.getBackgroundSongList().removeAll(
							Couples.getBackgroundSongList());
				// Background songs use category number 4; the background list was emptied with
				// removeAll of itself just above.
				dnld = new Download(
						"http://www.weddingmusic.example/androidConnection/androidRekaChoice.asp?coupleId="
								+ couple.getId(), 4);

				if (dnld.connection == false)
					isConnection = false;

				// Case-insensitive order by artist, so "abba" sorts before "Beatles"; this is the
				// row order used by setBackgroundTable.
				if (Couples.getBackgroundSongList() != null)
					Collections.sort(Couples.getBackgroundSongList(),
							new Comparator<Song>() {
								@Override
								public int compare(Song s1, Song s2) {
									return s1.getSongArtist().compareToIgnoreCase(
											s2.getSongArtist());
								}
							});

				// get danceChoice
				if (Couples.getDanceSongList() != null)
					Couples.getDanceSongList().removeAll(
							Couples.getDanceSongList());

				// Dance songs use category number 5, after the dance list was emptied above.
				dnld = new Download(
						"http://www.weddingmusic.example/androidConnection/androidDanceChoice.asp?coupleId="
								+ couple.getId(), 5);

				if (dnld.connection == false)
					isConnection = false;
				
				// sort danceChoice by song artist
				if (Couples.getDanceSongList() != null)
					Collections.sort(Couples.getDanceSongList(),
							new Comparator<Song>() {
								@Override
								public int compare(Song s1, Song s2) {
									return s1.getSongArtist().compareToIgnoreCase(
											s2.getSongArtist());
								}
							});

				// Signals the waiting thread only after both lists are sorted, so the tables never
				// see a half-built list.
				isRunning = false;
			}
		};
		networkThread.start();
		// Busy-waits on the volatile flag until the worker finishes.
		while (isRunning)
			;

		// The exit dialog's only button leads to the home screen; setBackgroundTable checks the
		// same flag and may show a second such dialog.
		if (!isConnection)
			makeExitDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית\nקוד שגיאה 12.");

	}

	/**
	 * Variant that clears every slot and list first and then makes one combined request through
	 * Download2, with the same sorting and the same wait on isRunning.
	 */
	private void initChoices2() {

		Thread networkThread = new Thread() {
			@Override
			public void run() {
				super.run();

				// All five slots are emptied before the single request.
				if (Couples.getHupaEnterChoice() != null)
					Couples.setHupaEnterChoice(null);
				if (Couples.getHupaExitChoice() != null)
					Couples.setHupaExitChoice(null);
				if (Couples.getSlowChoice() != null)
					Couples.setSlowChoice(null);
				if (Couples.getBackgroundSongList() != null)
					Couples.getBackgroundSongList().removeAll(
							Couples.getBackgroundSongList());

				if (Couples.getDanceSongList() != null)
					Couples.getDanceSongList().removeAll(
							Couples.getDanceSongList());

				// get choices
				dnld2 = new Download2(
						"http://www.weddingmusic.example/androidConnection/androidChoicesTest.asp?coupleId="
								+ couple.getId());

				// One failed flag covers the whole combined request.
				if (dnld2.connection == false)
					isConnection = false;

				if (Couples.getBackgroundSongList() != null)
					Collections.sort(Couples.getBackgroundSongList(),
							new Comparator<Song>() {
								@Override
								public int compare(Song s1, Song s2) {
									return s1.getSongArtist().compareToIgnoreCase(
											s2.getSongArtist());
								}
							});

				if (Couples.getDanceSongList() != null)
					Collections.sort(Couples.getDanceSongList(),
							new Comparator<Song>() {
								@Override
								public int compare(Song s1, Song s2) {
									return s1.getSongArtist().compareToIgnoreCase(
											s2.getSongArtist());
								}
							});

				// Because isRunning is never set back to true, the wait below only blocks when it
				// is the first fetch on this instance.
				isRunning = false;
			}
		};
		networkThread.start();
		while (isRunning)
			;

		if (!isConnection)
			makeExitDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית\nקוד שגיאה 13.");

	}

	private void setPage() {
		// picNumber and number are computed but do not affect the page.
		int picNumber = new Random().nextInt(20);
		@SuppressWarnings("unused")
		String number = "" + picNumber;

		// Base title size 23, raised to 25 on screens over 8 inches; adjustFontSize then scales it
		// for density and width.
		title.setTextSize(adjustFontSize(23));
		if (screenInches > 8)
			title.setTextSize(adjustFontSize(25));
		title.setText("הבחירות שלכם");

		// The top banner uses the full reference width of 720, so it spans the screen width.
		Bitmap leftSpeakerBt = makeImage("images/Music-box-android/top2",
				213f * generalHeight, 720f * generalWidth);
		leftSpeaker.setImageBitmap(leftSpeakerBt);

		Bitmap home = makeImage("images/Music-box-android/home",
				150f * generalHeight, 150f * generalWidth);
		homeButton.setImageBitmap(home);
		homeButton.setOnClickListener(homeButtonListener);

		Bitmap info = makeImage("images/Music-box-android/info",
				150f * generalHeight, 150f * generalWidth);
		infoButton.setImageBitmap(info);
		infoButton.setOnClickListener(infoButtonListener);

		// The logo keeps its reference proportions of 308 by 119, scaled on each axis separately.
		Bitmap ButtomLogo = makeImage("images/kangaroo-logo3",
				119f * generalHeight, 308f * generalWidth);
		logo.setImageBitmap(ButtomLogo);

		Bitmap HupaEnterTitle = makeImage("images/Music-box-android/hupaEnter",
				70f * generalHeight, 657f * generalWidth);
		hupaEnterTitle.setImageBitmap(HupaEnterTitle);
		// Screens over 8 inches replace the 70-pixel-high reference title with an 80-pixel one;
		// the smaller bitmap is decoded first and then replaced.
		if (screenInches > 8) {
			HupaEnterTitle = makeImage("images/Music-box-android/hupaEnter",
					80f * generalHeight, 657f * generalWidth);
			hupaEnterTitle.setImageBitmap(HupaEnterTitle);
		}
		Bitmap HupaExitTitle = makeImage("images/Music-box-android/hupaExit",
				70f * generalHeight, 657f * generalWidth);
		hupaExitTitle.setImageBitmap(HupaExitTitle);
		if (screenInches > 8) {
			HupaExitTitle = makeImage("images/Music-box-android/hupaExit",
					80f * generalHeight, 657f * generalWidth);
			hupaExitTitle.setImageBitmap(HupaExitTitle);
		}

		Bitmap Slow = makeImage("images/Music-box-android/slow",
				70f * generalHeight, 657f * generalWidth);
		slowTitle.setImageBitmap(Slow);
		if (screenInches > 8) {
			Slow = makeImage("images/Music-box-android/slow",
					80f * generalHeight, 657f * generalWidth);
			slowTitle.setImageBitmap(Slow);
		}

		Bitmap dance = makeImage("images/Music-box-android/dance",
				70f * generalHeight, 657f * generalWidth);
		danceTitle.setImageBitmap(dance);
		if (screenInches > 8) {
			dance = makeImage("images/Music-box-android/dance",
					80f * generalHeight, 657f * generalWidth);
			danceTitle.setImageBitmap(dance);
		}

		Bitmap reka = makeImage("images/Music-box-android/reka",
				70f * generalHeight, 657f * generalWidth);
		rekaTitle.setImageBitmap(reka);
		if (screenInches > 8) {
			reka = makeImage("images/Music-box-android/reka",
					80f * generalHeight, 657f * generalWidth);
			rekaTitle.setImageBitmap(reka);
		}

		Bitmap facebook;
		// The share-page button uses a reference size of 390 by 150.
		facebook = makeImage("images/Music-box-android/facebook",
				150f * generalHeight, 390f * generalWidth);
		facebookButton.setImageBitmap(facebook);
		facebookButton.setOnClickListener(facebookButtonListener);

	}

	/**
	 * Builds the single entry row; with a stored choice it offers play and remove, otherwise a
	 * category icon that opens the picker for "hupaEnter".
	 */
	public void setHupaEnterTable() {

		// Resets the shared bitmap field; the rows build their images with makeTableImage instead.
		bitmap = null;
		// Inflating with a null parent leaves the row detached until addView below.
		hupaEnterSongsView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.choices_row, null);
		TableRow tb = (TableRow) hupaEnterSongsView
				.findViewById(R.id.choicesRowTable);
		ImageButton hupaEnterPlayButton = (ImageButton) hupaEnterSongsView
				.findViewById(R.id.choicesRowPlayImageButton);
		ImageButton hupaEnterRemoveButton = (ImageButton) hupaEnterSongsView
				.findViewById(R.id.choicesRowRemoveImageButton);
		TextView songTitle = (TextView) hupaEnterSongsView
				.findViewById(R.id.choicesRowTitleTextView);
		TextView songArtist = (TextView) hupaEnterSongsView
				.findViewById(R.id.choicesRowArtistTextView);

		// Couples holds the choice statically, so this reflects the state left by initChoices or
		// by a removal before relaunch.
		if (Couples.getHupaEnterChoice() != null) {
			hupaEnterPlayButton
					.setOnClickListener(mainPlayButtonListener(
							Couples.getHupaEnterChoice().getFileName(),
							hupaEnterSongsView));
			hupaEnterPlayButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));
			hupaEnterRemoveButton.setOnClickListener(removeButtonListener(
					Couples.getHupaEnterChoice(), "hupaEnter", tb));
			hupaEnterRemoveButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/remove6", 90f * generalHeight,
					80f * generalWidth));
			// Selected text views can run a marquee when the layout sets that ellipsizing, so long
			// titles scroll.
			songArtist.setSelected(true);
			songTitle.setSelected(true);
			// Max width is 60 percent of the screen: width minus width/2.5, for 1080 pixels 1080
			// minus 432 gives 648.
			songArtist
					.setMaxWidth((int) (width - (width / (5.0 / 2.0))));
			songTitle
					.setMaxWidth((int) (width - (width / (5.0 / 2.0))));
			// Base size 15 is adjusted by adjustFontSize and applied in dip units.
			songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					adjustFontSize(15));
			songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					adjustFontSize(15));
			songTitle.setText(Couples.getHupaEnterChoice().getSongTitle());
			songArtist.setText(Couples.getHupaEnterChoice().getSongArtist());
		} else {

			// Empty slot: the play button shows the category icon and opens the picker instead of
			// playing.
			Bitmap hupaEnter = makeTableImage(
					"images/Music-box-android/category-hupaEnter-Black", 90f
							* generalHeight, 80f * generalWidth);
			hupaEnterPlayButton.setImageBitmap(hupaEnter);
			hupaEnterPlayButton.setOnClickListener(mainPlayButtonNullListener("hupaEnter"));
			hupaEnterRemoveButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/removeBlack", 90f * generalHeight,
					80f * generalWidth));
			// No listener is set on this remove button, and making it unclickable also stops the
			// press state.
			hupaEnterRemoveButton.setClickable(false);
			songTitle
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));
			songArtist
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));
			songTitle.setText("לא נבחר שיר");
			songArtist.setText("לחץ לבחירה:");
		}
		// The row is added before the next table is built, keeping the on-screen order.
		hupaEnterTable.addView(hupaEnterSongsView);
		// Continues the chain; every table builder calls the next one.
		setHupaExitTable();
	}

	private void setHupaExitTable() {

		hupaExitSongsView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.choices_row, null);
		TableRow tb = (TableRow) hupaExitSongsView
				.findViewById(R.id.choicesRowTable);
		ImageButton hupaExitPlayButton = (ImageButton) hupaExitSongsView
				.findViewById(R.id.choicesRowPlayImageButton);
		ImageButton hupaExitRemoveButton = (ImageButton) hupaExitSongsView
				.findViewById(R.id.choicesRowRemoveImageButton);
		TextView songTitle = (TextView) hupaExitSongsView
				.findViewById(R.id.choicesRowTitleTextView);
		TextView songArtist = (TextView) hupaExitSongsView
				.findViewById(R.id.choicesRowArtistTextView);

		// Same pattern as the entry row, with the key "hupaExit" used both for removal and for the
		// category picker.
		if (Couples.getHupaExitChoice() != null) {

			hupaExitPlayButton
					.setOnClickListener(mainPlayButtonListener(
							Couples.getHupaExitChoice().getFileName(),
							hupaExitSongsView));
			hupaExitPlayButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));
			hupaExitRemoveButton.setOnClickListener(removeButtonListener(
					Couples.getHupaExitChoice(), "hupaExit", tb));
			hupaExitRemoveButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/remove6", 90f * generalHeight,
					80f * generalWidth));
			songArtist.setSelected(true);
			songTitle.setSelected(true);
			songArtist
					.setMaxWidth((int) (width - (width / (5.0 / 2.0))));
			songTitle
					.setMaxWidth((int) (width - (width / (5.0 / 2.0))));
			songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					adjustFontSize(15));
			songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					adjustFontSize(15));
			songTitle.setText(Couples.getHupaExitChoice().getSongTitle());
			songArtist.setText(Couples.getHupaExitChoice().getSongArtist());
		} else {

			Bitmap hupaExit = makeTableImage(
					"images/Music-box-android/category-hupaExit-Black", 90f
							* generalHeight, 80f * generalWidth);
			hupaExitPlayButton.setImageBitmap(hupaExit);
			hupaExitPlayButton.setOnClickListener(mainPlayButtonNullListener("hupaExit"));
			hupaExitRemoveButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/removeBlack", 90f * generalHeight,
					80f * generalWidth));
			hupaExitRemoveButton.setClickable(false);
			songTitle
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));
			songArtist
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));
			songTitle.setText("לא נבחר שיר");
			songArtist.setText("לחץ לבחירה:");
		}
		// Then the slow table is built.
		hupaExitTable.addView(hupaExitSongsView);
		setSlowTable();

	}

	private void setSlowTable() {

		bitmap = null;
		slowSongsView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.choices_row, null);

		TableRow tb = (TableRow) slowSongsView
				.findViewById(R.id.choicesRowTable);
		ImageButton slowPlayButton = (ImageButton) slowSongsView
				.findViewById(R.id.choicesRowPlayImageButton);
		ImageButton slowRemoveButton = (ImageButton) slowSongsView
				.findViewById(R.id.choicesRowRemoveImageButton);
		TextView songTitle = (TextView) slowSongsView
				.findViewById(R.id.choicesRowTitleTextView);
		TextView songArtist = (TextView) slowSongsView
				.findViewById(R.id.choicesRowArtistTextView);

		// Slow slot: removal uses the key "slow", while an empty slot stores "slow1" as the picker
		// category.
		if (Couples.getSlowChoice() != null) {

			slowPlayButton.setOnClickListener(mainPlayButtonListener(Couples
					.getSlowChoice().getFileName(), slowSongsView));
			slowPlayButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));
			slowRemoveButton.setOnClickListener(removeButtonListener(
					Couples.getSlowChoice(), "slow", tb));
			slowRemoveButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/remove6", 90f * generalHeight,
					80f * generalWidth));
			songArtist.setSelected(true);
			songTitle.setSelected(true);
			songArtist
					.setMaxWidth((int) (width - (width / (5.0 / 2.0))));
			songTitle
					.setMaxWidth((int) (width - (width / (5.0 / 2.0))));
			songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					adjustFontSize(15));
			songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					adjustFontSize(15));
			songTitle.setText(Couples.getSlowChoice().getSongTitle());
			songArtist.setText(Couples.getSlowChoice().getSongArtist());
		} else {

			Bitmap slow1 = makeTableImage(
					"images/Music-box-android/category-slow1-Black", 90f
							* generalHeight, 80f * generalWidth);
			slowPlayButton.setImageBitmap(slow1);
			// This string goes to the "category" preference read by the picker, not to removeSong.
			slowPlayButton.setOnClickListener(mainPlayButtonNullListener("slow1"));
			slowRemoveButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/removeBlack", 90f * generalHeight,
					80f * generalWidth));
			slowRemoveButton.setClickable(false);
			songTitle
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));
			songArtist
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));
			songTitle.setText("לא נבחר שיר");
			songArtist.setText("לחץ לבחירה:");
		}

		// Then the dance table is built.
		slowTable.addView(slowSongsView);
		setDanceTable();

	}

	/**
	 * Builds one row per dance song, or one placeholder row when the list is empty, and then
	 * builds the background table.
	 */
	public void setDanceTable() {
		// The list is read directly; initChoices is what empties and sorts it before this runs.
		if (Couples.getDanceSongList().size() > 0) {
			for (int i = 0; i < Couples.getDanceSongList().size(); i++) {

				View songsView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.choices_row, null);
				TableRow tb = (TableRow) songsView
						.findViewById(R.id.choicesRowTable);
				ImageButton dancePlayButton = (ImageButton) songsView
						.findViewById(R.id.choicesRowPlayImageButton);
				TextView songTitle = (TextView) songsView
						.findViewById(R.id.choicesRowTitleTextView);
				TextView songArtist = (TextView) songsView
						.findViewById(R.id.choicesRowArtistTextView);
				ImageButton danceRemoveButton = (ImageButton) songsView
						.findViewById(R.id.choicesRowRemoveImageButton);

				// Dance rows use DancePlayButtonListener, which also resets the icon of the
				// previously played row through lastView.
				dancePlayButton
						.setOnClickListener(DancePlayButtonListener(
								Couples.getDanceSongList().get(i).getFileName(),
								songsView));
				dancePlayButton.setImageBitmap(makeTableImage(
						"images/Music-box-android/play01", 90f * generalHeight,
						80f * generalWidth));
				// The song object passed here is the one taken from the list, so removeSong can
				// remove that same object.
				danceRemoveButton.setOnClickListener(removeButtonListener(
						Couples.getDanceSongList().get(i), "dance", tb));
				danceRemoveButton.setImageBitmap(makeTableImage(
						"images/Music-box-android/remove6", 90f
								* generalHeight, 80f * generalWidth));
				songArtist.setSelected(true);
				songTitle.setSelected(true);
				songArtist
						.setMaxWidth((int) (width - (width / (5.0 / 2.0))));
				songTitle
						.setMaxWidth((int) (width - (width / (5.0 / 2.0))));
				songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						adjustFontSize(15));

				songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						adjustFontSize(15));
				songTitle.setText(Couples.getDanceSongList().get(i)
						.getSongTitle());
				songArtist.setText(Couples.getDanceSongList().get(i)
						.getSongArtist());
				// Rows follow the artist order set in initChoices.
				danceTable.addView(songsView);
			}
			setBackgroundTable();
		} else {
			// Empty list: a placeholder row whose play button shows a 90 by 90 home icon and opens
			// the home screen.
			bitmap = null;
			View songsView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.choices_row, null);
			ImageButton dancePlayButton = (ImageButton) songsView
					.findViewById(R.id.choicesRowPlayImageButton);
			ImageButton danceRemoveButton = (ImageButton) songsView
					.findViewById(R.id.choicesRowRemoveImageButton);
			Bitmap home = makeTableImage("images/Music-box-android/homeblack",
					90f * generalHeight, 90f * generalWidth);
			dancePlayButton.setImageBitmap(home);
			// The shared dancePlayButtonNullListener goes to the home screen rather than the
			// category picker.
			dancePlayButton.setOnClickListener(dancePlayButtonNullListener);
			danceRemoveButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/removeBlack", 90f * generalHeight,
					80f * generalWidth));
			danceRemoveButton.setClickable(false);
			TextView songTitle = (TextView) songsView
					.findViewById(R.id.choicesRowTitleTextView);
			TextView songArtist = (TextView) songsView
					.findViewById(R.id.choicesRowArtistTextView);
			songTitle
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));
			songArtist
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));
			songTitle.setText("לא נבחר אף שיר");
			songArtist.setText("לחץ לבחירה:");
			danceTable.addView(songsView);
			// Both branches continue to the background table, so the chain always reaches its end.
			setBackgroundTable();
		}

	}

	/**
	 * Last link of the chain: it builds the background rows, enables clicks, reports a lost
	 * connection and dismisses the startup spinner.
	 */
	public void setBackgroundTable() {
		// Same row layout as the dance table, but removal uses the key "reka".
		if (Couples.getBackgroundSongList().size() > 0) {

			for (int i = 0; i < Couples.getBackgroundSongList().size(); i++) {

				View songsView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.choices_row, null);
				TableRow tb = (TableRow) songsView
						.findViewById(R.id.choicesRowTable);
				ImageButton dancePlayButton = (ImageButton) songsView
						.findViewById(R.id.choicesRowPlayImageButton);
				ImageButton danceRemoveButton = (ImageButton) songsView
						.findViewById(R.id.choicesRowRemoveImageButton);
				TextView songTitle = (TextView) songsView
						.findViewById(R.id.choicesRowTitleTextView);
				TextView songArtist = (TextView) songsView
						.findViewById(R.id.choicesRowArtistTextView);
				dancePlayButton.setOnClickListener(DancePlayButtonListener(Couples.getBackgroundSongList()
						.get(i).getFileName(), songsView));
				dancePlayButton.setImageBitmap(makeTableImage(
						"images/Music-box-android/play01", 90f * generalHeight,
						80f * generalWidth));
				danceRemoveButton.setOnClickListener(removeButtonListener(
						Couples.getBackgroundSongList().get(i), "reka", tb));
				danceRemoveButton.setImageBitmap(makeTableImage(
						"images/Music-box-android/remove6", 90f
								* generalHeight, 80f * generalWidth));
				songArtist.setSelected(true);
				songTitle.setSelected(true);
				songArtist
						.setMaxWidth((int) (width - (width / (5.0 / 2.0))));
				songTitle
						.setMaxWidth((int) (width - (width / (5.0 / 2.0))));
				songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						adjustFontSize(15));

				songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						adjustFontSize(15));
				songTitle.setText(Couples.getBackgroundSongList().get(i)
						.getSongTitle());
				songArtist.setText(Couples.getBackgroundSongList().get(i)
						.getSongArtist());
				backroundTable.addView(songsView);
				// Clears the click gate; this is the point where the screen becomes interactive.
				isButtonPressed = false;
			}
			// Shown after the rows are built, in addition to any dialog already shown by
			// initChoices.
			if (!isConnection) {
				makeExitDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית\nקוד שגיאה 14.");
			}
		} else {
			// Empty background list: a placeholder row like the empty dance row.
			bitmap = null;

			View songsView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.choices_row, null);
			ImageButton dancePlayButton = (ImageButton) songsView
					.findViewById(R.id.choicesRowPlayImageButton);
			ImageButton danceRemoveButton = (ImageButton) songsView
					.findViewById(R.id.choicesRowRemoveImageButton);
			Bitmap home = makeTableImage("images/Music-box-android/homeblack",
					90f * generalHeight, 90f * generalWidth);
			dancePlayButton.setImageBitmap(home);
			dancePlayButton.setOnClickListener(dancePlayButtonNullListener);
			danceRemoveButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/removeBlack", 90f * generalHeight,
					80f * generalWidth));
			danceRemoveButton.setClickable(false);
			TextView songTitle = (TextView) songsView
					.findViewById(R.id.choicesRowTitleTextView);
			TextView songArtist = (TextView) songsView
					.findViewById(R.id.choicesRowArtistTextView);
			songTitle
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));
			songArtist
					.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));
			songTitle.setText("לא נבחר אף שיר");
			songArtist.setText("לחץ לבחירה:");
			backroundTable.addView(songsView);
			// The empty branch must also clear the gate, or the screen would stay unclickable.
			isButtonPressed = false;
			if (!isConnection) {
				makeExitDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית\nקוד שגיאה 15.");
			}

		}

		// Dismisses the spinner from onCreate only after every table exists.
		progress.dismiss();
	}

	/**
	 * Shows the exit dialog when any earlier download failed.
	 */
	public void checkConnection() {
		if (!isConnection) {
			makeExitDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית\nקוד שגיאה 16.");
		}
	}

	/**
	 * Row play action for the three single-choice slots; both gates must be clear, and both stay
	 * set until playback starts or is stopped.
	 */
	private android.view.View.OnClickListener mainPlayButtonListener(
			final String fileName, final View songsView) {
		return new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isButtonPressed) {
					isButtonPressed = true;
					if (isPlayButtonPressed == false) {
						isPlayButtonPressed = true;
						// The gates set above are cleared by Player.onPostExecute or by the stop
						// branch in playMainSongs.
						playMainSongs(fileName, songsView);
					}
				}
			}

		};
	}

	/**
	 * Toggles playback for a main-category row: if nothing is playing it shows the active icon and
	 * loads the song after a short delay, otherwise it stops the player.
	 */
	public void playMainSongs(final String fileName, View songsView) {
		// Every tracked button is returned to the idle icon first, so only the row being acted on
		// can show the active icon.
		if (generalPlayButton != null)
			generalPlayButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));
		if (playButton != null)
			playButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));
		if (playButton2 != null)
			playButton2.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));

		// This row's button becomes the main button that later callbacks update.
		generalPlayButton = (ImageButton) songsView
				.findViewById(R.id.choicesRowPlayImageButton);

		// Check if song is playing
		if (!mediaPlayer.isPlaying()) {
			// Not playing: the reset puts the player back to idle, the only state in which
			// Player's setDataSource is allowed.
			playPause = false;
			generalPlayButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play2", 90f * generalHeight,
					80f * generalWidth));
			mediaPlayer.stop();
			mediaPlayer.reset();
		} else {
			// Playing: a tap on any main row stops playback rather than switching songs, so the
			// gates are released here.
			playPause = true;
			generalPlayButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));
			isPlayButtonPressed = false;
			isButtonPressed = false;
		}

		// playPause was just set from isPlaying, so this branch chooses start or stop.
		if (playPause == false) {

			// The Handler is bound to the UI thread, so Player is created there, as AsyncTask and
			// its ProgressDialog field need.
			Handler handler = new Handler();
			// Waits 500 ms before loading; spaces in the file name become %20 in the URL, so "My
			// Song" becomes "My%20Song.mp3".
			handler.postDelayed(new Runnable() {
				public void run() {
					new Player()
							.execute("http://weddingmusic.example/songs/"
									+ fileName.replace(" ", "%20") + ".mp3");
				}
			}, 500);

			// Marked as started before loading finishes; the gates stay set until onPostExecute.
			playPause = true;
		} else {
			// Stops and resets the player so the next play can set a new data source.
			mediaPlayer.stop();
			generalPlayButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));
			playPause = false;
			isPlayButtonPressed = false;
			isButtonPressed = false;
			mediaPlayer.reset();

		}

	}

	/**
	 * Play action for dance and background rows, gated like mainPlayButtonListener.
	 */
	private android.view.View.OnClickListener DancePlayButtonListener(
			final String fileName, final View songsView) {
		return new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isButtonPressed) {
					isButtonPressed = true;
					if (isPlayButtonPressed == false) {
						isPlayButtonPressed = true;
						playDanceSongs(fileName, songsView);
					}
				}
			}

		};
	}

	/**
	 * Like playMainSongs, but also tracks the previous row through lastView so that two row icons
	 * can be kept right.
	 */
	public void playDanceSongs(final String fileName, View songsView) {

		// Any main-category row icon goes back to idle when a list row is played.
		if (generalPlayButton != null)
			generalPlayButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));

		// This row's button becomes playButton, which Player's callbacks update.
		playButton = (ImageButton) songsView
				.findViewById(R.id.choicesRowPlayImageButton);
		playButton.setImageBitmap(makeTableImage(
				"images/Music-box-android/play01", 90f * generalHeight,
				80f * generalWidth));

		// On the first call there is no previous row, so this row serves as its own previous one.
		if (lastView == null)
			lastView = songsView;

		// playButton2 points at the previously played row; its icon is reset only if it is a
		// different row.
		playButton2 = (ImageButton) lastView
				.findViewById(R.id.choicesRowPlayImageButton);

		if (lastView != songsView)
			playButton2.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));

		// Same start or stop choice as playMainSongs, based on whether the player is playing.
		if (!mediaPlayer.isPlaying()) {
			playPause = false;
			playButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play2", 90f * generalHeight,
					80f * generalWidth));
			mediaPlayer.stop();
			mediaPlayer.reset();
		} else {
			playPause = true;
			playButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));
			isPlayButtonPressed = false;
			isButtonPressed = false;
		}

		// Starts after the same 500 ms delay with the same URL encoding of spaces.
		if (playPause == false) {

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					new Player()
							.execute("http://weddingmusic.example/songs/"
									+ fileName.replace(" ", "%20") + ".mp3");
				}
			}, 500);

			playPause = true;
		} else {
			mediaPlayer.stop();
			playButton.setImageBitmap(makeTableImage(
					"images/Music-box-android/play01", 90f * generalHeight,
					80f * generalWidth));
			playPause = false;
			isPlayButtonPressed = false;
			isButtonPressed = false;
			mediaPlayer.reset();

		}
		// Recorded last so that the next call can find this row as the previous one.
		lastView = songsView;

	}

	/**
	 * Used by the empty dance and background rows: it stops playback and returns to the home
	 * screen through the same gates.
	 */
	private android.view.View.OnClickListener dancePlayButtonNullListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both gates are set and never cleared, because the activity finishes.
			if (!isButtonPressed) {
				isButtonPressed = true;
				if (isPlayButtonPressed == false) {
					isPlayButtonPressed = true;

					if (mediaPlayer != null)
						mediaPlayer.stop();
					Intent intent = new Intent(ChoicesActivity.this,
							HomeMenueActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}

	};

	/**
	 * Used by empty single-choice rows: it stores which category to pick and opens the category
	 * picker.
	 */
	private android.view.View.OnClickListener mainPlayButtonNullListener(
			final String category) {
		return new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isButtonPressed) {
					isButtonPressed = true;
					if (isPlayButtonPressed == false) {
						isPlayButtonPressed = true;
						// commit writes synchronously, so the key is stored before
						// CategoryActivity starts.
						SharedPreferences.Editor editor = savedInfo.edit();
						editor.putString("category", category);
						editor.commit();

						if (mediaPlayer != null)
							mediaPlayer.stop();
						// This activity finishes, so returning from the picker leads to a fresh
						// instance that fetches the choices again.
						Intent intent = new Intent(ChoicesActivity.this,
								CategoryActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}

		};
	}

	/**
	 * Plays the three main choices in sequence when all of them are set; the songNumber parameter
	 * shadows the static field, hence the qualified name below.
	 */
	private android.view.View.OnClickListener choicesButtonListener(
			final View songsView, int songNumber) {
		return new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gate is set here, and the play path or the dialog path that follows is what
				// releases it.
				if (!isButtonPressed) {
					isButtonPressed = true;

					// All three single slots must hold a song; otherwise a message dialog explains
					// the requirement.
					if ((Couples.getHupaEnterChoice() != null)
							&& (Couples.getHupaExitChoice() != null)
							&& (Couples.getSlowChoice() != null)) {
						// Sets the static counter to the first song of the sequence before the
						// entry song plays.
						ChoicesActivity.songNumber = 0;
						playMainSongs(Couples.getHupaEnterChoice()
								.getFileName(), songsView);
					} else
						makeDialog("עליכם לבחור שיר כניסה לחופה,\nשיר שבירת כוס ושיר סלואו\nעל מנת להאזין לשלושתם ברצף.");
				}

			}

		};
	}

	// Listen to remove button
	private android.view.View.OnClickListener removeButtonListener(
			final Song song, final String category, final TableRow tb) {
		// The gate is held only while the dialog is built; show does not wait for an answer, so it
		// is released at once and the removal itself runs from the dialog's confirm button.
		return new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isButtonPressed) {
					isButtonPressed = true;
					removeDialog(song, category, tb);
					isButtonPressed = false;
				}
			}

		};
	}

	/**
	 * Asks the server to remove the song; only on success is the local state changed, and the
	 * screen is then either reloaded or the row hidden.
	 */
	public void removeSong(Song song, String category, TableRow tb) {

		// The request carries the couple id and the song's id as query values.
		conn = new Json(
				"http://www.weddingmusic.example/androidConnection/androidRemoveSong.asp?coupleId="
						+ couple.getId() + "&songId=" + song.getSongId());
		// Spins until the request object stops reporting that it is connecting.
		while (conn.isConnecting()) {
		}

		// On failure the local state and the rows stay unchanged and a plain dialog with code 18
		// is shown.
		if (conn.isConnection() == false) {
			makeDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית\nקוד שגיאה 18.");
		} else {
			// Playback stops before the state changes, since the row being removed may be the one
			// playing.
			if (mediaPlayer != null)
				mediaPlayer.stop();
			// Single slots are cleared both through the setter and through the static field.
			if (category.equalsIgnoreCase("hupaEnter")) {
				Couples.setHupaEnterChoice(null);
				Couples.setHupaEnterChoice(null);
				Couples.hupaEnterChoice = null;
				Couples.hupaEnterChoice = null;
			}

			if (category.equalsIgnoreCase("hupaExit")) {
				Couples.setHupaExitChoice(null);
				Couples.setHupaExitChoice(null);
				Couples.hupaExitChoice = null;
				Couples.hupaExitChoice = null;
			}

			if (category.equalsIgnoreCase("slow")) {
				Couples.setSlowChoice(null);
				Couples.setSlowChoice(null);
			}

			// List removal matches the same song object that was stored when the row was built.
			if (category.equalsIgnoreCase("reka"))
				Couples.getBackgroundSongList().remove(song);
			if (category.equalsIgnoreCase("dance"))
				Couples.getDanceSongList().remove(song);

			// reload the page when a single choice was removed or a list became empty
			if (category.equalsIgnoreCase("hupaEnter")
					|| category.equalsIgnoreCase("hupaExit")
					|| category.equalsIgnoreCase("slow")
					|| ((category.equalsIgnoreCase("reka")) && (Couples
							.getBackgroundSongList().size() == 0))
					|| ((category.equalsIgnoreCase("dance")) && (Couples
							.getDanceSongList().size() == 0))) {
				// Reload happens when a single slot was cleared or a list became empty, so a
				// placeholder row replaces it; e.g. removing one of three dance songs only hides
				// that row, while removing the last one reloads.
				if (mediaPlayer != null)
					mediaPlayer.stop();

				// "refresh" set to "1" makes the relaunched screen use the other window animation
				// in onCreate.
				SharedPreferences.Editor editor = savedInfo.edit();
				editor.putString("refresh", "1");
				editor.commit();

				// A new instance of this same activity refetches everything, and finish removes
				// the current one.
				Intent intent = new Intent(ChoicesActivity.this,
						ChoicesActivity.class);
				startActivity(intent);
				finish();
			} else
				tb.setVisibility(View.GONE);
		}

	}

	/**
	 * Plain message dialog; the button has no listener, so it only dismisses.
	 */
	public void makeDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		txt.setText(msg);
		txt.setPadding(10, 10, 10, 10);
		// setTextSize with one argument uses sp; 18 times width/720, so a 1080-pixel-wide screen
		// gives 27.
		txt.setTextSize(18.0f * generalWidth);
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		builder.setTitle(null);
		builder.setView(txt);
		builder.setCancelable(true);
		builder.setNegativeButton("אישור", null);
		AlertDialog confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * Message dialog whose confirm button stops playback and returns to the home screen.
	 */
	public void makeExitDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		txt.setText(msg);
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(18.0f * generalWidth);
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		builder.setTitle(null);
		builder.setView(txt);
		// Being cancelable, back or a tap outside closes it without running the button's listener,
		// so the user stays on this screen.
		builder.setCancelable(true);
		builder.setNegativeButton("אישור",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int button) {
						if (mediaPlayer != null)
							mediaPlayer.stop();
						Intent intent = new Intent(ChoicesActivity.this,
								HomeMenueActivity.class);
						startActivity(intent);
						finish();
					}
				});
		AlertDialog confirmDialog = builder.create();
		confirmDialog.show();

	}

	/**
	 * Opens the public page in the Facebook app if it is installed, else in a browser, with a
	 * spinner and the click gate held for seven seconds.
	 */
	private android.view.View.OnClickListener facebookButtonListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The gate keeps repeated taps from opening the page more than once.
			if (!isButtonPressed) {
				isButtonPressed = true;
				// Replaces the startup spinner in the shared field; the timer below dismisses this
				// one.
				progress = ProgressDialog.show(ChoicesActivity.this, null, null);
				progress.setContentView(new ProgressBar(ChoicesActivity.this));
				progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);

				final String facebookPageID = "musicbox.example.page";
				String FACEBOOK_PAGE = "https://www.facebook.com/" + facebookPageID;
				String FACEBOOK_PAGE_ID = "fb://page/000000000000000";

				// getPackageInfo throws NameNotFoundException when the app is not installed, which
				// selects the browser path.
				try {
					int versionCode = ChoicesActivity.this.getPackageManager().getPackageInfo(
							"com.facebook.katana", 0).versionCode;
					// Newer app versions get a facewebmodal URI that wraps the page URL; older
					// ones get the page-id URI.
					if (versionCode >= 3002850) {
						Uri uri = Uri.parse("fb://facewebmodal/f?href="
								+ FACEBOOK_PAGE);
						if (mediaPlayer != null)
							mediaPlayer.stop();
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} else {
						if (mediaPlayer != null)
							mediaPlayer.stop();
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(FACEBOOK_PAGE_ID)));
					}
				} catch (PackageManager.NameNotFoundException e) {
					// Without the app, the plain https page URL goes to whatever handles
					// ACTION_VIEW.
					if (mediaPlayer != null)
						mediaPlayer.stop();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(FACEBOOK_PAGE)));
				}

				// Seven-second one-shot timer; this activity does not finish, so the gate must be
				// released here.
				new CountDownTimer(7000, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						progress.dismiss();
						isButtonPressed = false;
					}
				}.start();
			}
		}
	};

	/**
	 * Confirmation dialog that names the song title; only the positive button calls removeSong.
	 */
	public void removeDialog(final Song song, final String category,
			final TableRow tb) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		// Title is placed between two fixed lines of text, each on its own line.
		txt.setText("השיר\n" + song.getSongTitle() + "\nימחק מהרשימה.");
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(18.0f * generalWidth);
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		builder.setTitle(null);
		builder.setView(txt);
		builder.setPositiveButton("אישור", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int button) {
				removeSong(song, category, tb);

			}
		});
		builder.setCancelable(true);
		// Cancel has no listener and simply closes the dialog.
		builder.setNegativeButton("ביטול", null);
		AlertDialog confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * Stops playback, opens the home screen and finishes, through the same gate.
	 */
	private ImageButton.OnClickListener homeButtonListener = new ImageButton.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			if (!isButtonPressed) {
				isButtonPressed = true;

				if (mediaPlayer != null)
					mediaPlayer.stop();
				Intent intent = new Intent(ChoicesActivity.this,
						HomeMenueActivity.class);
				startActivity(intent);
				finish();
			}

		}

	};

	/**
	 * Same as the home button but opens the info page.
	 */
	private ImageButton.OnClickListener infoButtonListener = new ImageButton.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (!isButtonPressed) {
				isButtonPressed = true;
				if (mediaPlayer != null)
					mediaPlayer.stop();
				Intent intent = new Intent(ChoicesActivity.this,
						InfoPageActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * Loads a song URL into the shared player on a background thread and starts it on the UI
	 * thread when prepare succeeds.
	 */
	class Player extends AsyncTask<String, Void, Boolean> {

		/**
		 * Initialized at construction, so the spinner appears as soon as the Handler runnable
		 * creates the task.
		 */
		private ProgressDialog progress = ProgressDialog.show(ChoicesActivity.this,
				null, null);

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean prepared;
			try {

				// Valid only because the play methods reset the player to idle before posting this
				// task.
				mediaPlayer.setDataSource(params[0]);
				// On completion the player is stopped and reset, so the next tap can set a new
				// data source, and the tracked icons switch to the finished image.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								playPause = false;
								Log.i("test", "1");
								mediaPlayer.stop();
								mediaPlayer.reset();
								// The icons change only while no load failure is waiting to be
								// reported.
								if (checkConnection) {
									if (generalPlayButton != null)
										generalPlayButton
												.setImageBitmap(makeTableImage(
														"images/Music-box-android/play03",
														90f * generalHeight,
														80f * generalWidth));
									if (playButton != null)
										playButton
												.setImageBitmap(makeTableImage(
														"images/Music-box-android/play03",
														90f * generalHeight,
														80f * generalWidth));
								}
							}

						});

				// prepare blocks while the stream is fetched, which is why it runs here rather
				// than on the UI thread.
				mediaPlayer.prepare();
				Log.i("test", "2");
				prepared = true;

			} catch (IllegalArgumentException e) {
				Log.d("IllegarArgument", e.getMessage());
				prepared = false;
				e.printStackTrace();
				Log.i("test", "3");
			} catch (SecurityException e) {
				prepared = false;
				e.printStackTrace();
				Log.i("test", "4");
			} catch (IllegalStateException e) {
				prepared = false;
				e.printStackTrace();
				Log.i("test", "5");
			} catch (IOException e) {
				// Only an IOException marks the connection as lost; the other exceptions just
				// return false.
				prepared = false;
				e.printStackTrace();
				Log.i("test", "6");
                // Read in onPostExecute to choose the network message over starting playback.
                checkConnection = false;
			}
			// False when any caught exception occurred; onPostExecute starts playback only on
			// true.
			return prepared;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground and swaps in a bare ProgressBar.
			progress.setContentView(new ProgressBar(ChoicesActivity.this));

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The spinner is closed whatever the result.
			if (progress.isShowing()) {
				progress.cancel();
			}

			// Releases both click gates set by the play listeners.
			isPlayButtonPressed = false;
			isButtonPressed = false;
			// A load failure shows a dialog with code 18's sibling code 17, resets all three
			// tracked icons and clears the failure flag.
			if (!checkConnection) {
				makeDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית\nקוד שגיאה 17.");
				if (generalPlayButton != null)
					generalPlayButton.setImageBitmap(makeTableImage(
							"images/Music-box-android/play03", 90f
									* generalHeight, 80f * generalWidth));
				if (playButton2 != null)
					playButton2.setImageBitmap(makeTableImage(
							"images/Music-box-android/play03", 90f
									* generalHeight, 80f * generalWidth));
				if (playButton != null)
					playButton.setImageBitmap(makeTableImage(
							"images/Music-box-android/play03", 90f
									* generalHeight, 80f * generalWidth));
				checkConnection = true;

			} else if (result && mediaPlayer != null) {
				Log.d("Prepared", "//" + result);
				// Playback starts only on a prepared player; for other exceptions nothing starts
				// and the row icon is left as it is.
				mediaPlayer.start();

			}

		}
	}

	/**
	 * Decodes assets/<folder>.jpg and scales it to a size chosen by screen size, density and
	 * screen width; height and width here are the target sizes, while this.width is the screen
	 * width.
	 */
	public Bitmap makeImage(String folder, float height, float width) {
		AssetManager assets = getAssets();
		Bitmap scaledBmp = null;
		try {
			// A missing asset throws IOException, which is caught below and makes the method
			// return null.
			InputStream is = assets.open(folder + ".jpg");
			Drawable myPic = Drawable.createFromStream(is, null);
			is.close();
			Bitmap bitmap = ((BitmapDrawable) myPic).getBitmap();

			// Screens under 8 inches: the three ifs are independent, so a later match overwrites
			// scaledBmp and its size changes add to the earlier ones.
			if (screenInches < 8) {

				// Densities 300 and 350 themselves are excluded; with width under 800 such a
				// density matches no branch here and the method returns null.
				if ((density > 300 && density < 350) || density > 350)
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				// Wide screens at density below 400 gain 8 pixels of width and 12 of height.
				if (density < 400 && this.width >= 800) {
					width = width + 8;
					height = height + 12;
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				}

				// && binds tighter than ||, so any density under 300 matches regardless of screen
				// width; e.g. density 280 at 800x1280 with a 150 by 150 reference: width 166.7
				// plus 8 gives 174, height 150 plus 12 minus 4 gives 158.
				if (density < 300 || (density > 300 && density < 350)
						&& this.width < 500) {
					height = height - 4;
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				}
			} else {

				// Large screens under 300 dpi gain 3 pixels on each axis; others get the plain
				// scaled size.
				if (density < 300) {
					width = width + 3;
					height = height + 3;
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				} else
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
			}

		} catch (IOException e) {
			// The failure is only printed, and null is returned.
			e.printStackTrace();
		}

		return scaledBmp;
	}

	/**
	 * Same scaling rules as makeImage, but wide screens gain 12 pixels on each axis and large
	 * low-density screens lose 5 on each axis.
	 */
	public Bitmap makeTableImage(String folder, float height, float width) {
		AssetManager assets = getAssets();
		Bitmap scaledBmp = null;
		try {
			InputStream is = assets.open(folder + ".jpg");
			Drawable myPic = Drawable.createFromStream(is, null);
			is.close();
			Bitmap bitmap = ((BitmapDrawable) myPic).getBitmap();
			// As in makeImage, the ifs are independent and densities 300 and 350 with width under
			// 800 leave the result null.
			if (screenInches < 8) {
				if ((density > 300 && density < 350) || density > 350)
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				if (density < 400 && this.width >= 800) {
					width = width + 12;
					height = height + 12;
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				}
				// Same precedence as in makeImage: any density under 300 takes 4 pixels off the
				// height, after any wide-screen increase.
				if (density < 300 || (density > 300 && density < 350)
						&& this.width < 500) {
					height = height - 4;
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				}
			} else {
				// Large screens under 300 dpi shrink by 5 pixels on each axis.
				if (density < 300) {
					width = width - 5;
					height = height - 5;
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				} else
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return scaledBmp;
	}

	/**
	 * Turns a base font size into a size adjusted for screen class and density, then scales it by
	 * screen width over 720.
	 */
	private float adjustFontSize(int generalFontSize) {

		float fontSize = 0;
		// Reads width and density again into locals that shadow the fields, with the same values.
		final int width = getResources().getDisplayMetrics().widthPixels;
		final int density = Resources.getSystem().getDisplayMetrics().densityDpi;
		final float generalWidth = width / 720f;

		// Under 8 inches the three ifs are checked in order and the last match wins; if none
		// matches, fontSize stays 0, as with density exactly 300 or 350 and width under 800.
		if (screenInches < 8) {

			// High density, or a wide screen below 400 dpi, takes 4 points off; e.g. density 480
			// at width 1080 turns 23 into 19.
			if ((density > 350) || (density < 400 && width >= 800)) {
				fontSize = generalFontSize - 4;

			}
			// Same && before || precedence as the image helpers: any density under 300 adds 3, so
			// density 240 at width 480 turns 23 into 26.
			if (density < 300 || (density > 300 && density < 350)
					&& width < 500) {
				fontSize = generalFontSize + 3;
			}
			// Mid densities between 300 and 350 keep the base size, overriding the two rules
			// above.
			if (density > 300 && density < 350) {
				fontSize = generalFontSize;
			}
		} else {
			// Screens of 8 inches or more add 10 points regardless of density.
			fontSize = generalFontSize + 10;
		}
		// The width factor is applied last: 19 times 1080/720 gives 28.5, and 26 times 480/720
		// gives about 17.3.
		return fontSize * generalWidth;
	}

}
