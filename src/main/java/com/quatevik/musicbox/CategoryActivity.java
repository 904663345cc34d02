/*
 * Shows one song category fetched from a server as a table, lets the user preview songs by
 * streaming them, and saves picks to the couple's lists on the server. onCreate reads the category
 * key from the default SharedPreferences and sets the header. It builds the couple from stored
 * fields and starts ReadJSONFeedTask; 20 ms later it runs initChoices to reload the couple's saved
 * choices. When the feed arrives, checkForDoubles drops repeated title and artist pairs and builds
 * either a radio table (hupaEnter, slow1 and hupaExit take one song) or a checkbox table (every
 * other category takes many). Save, home, info and back share the flags isButtonPressed, isChoice
 * and isAllSaved, and go through a chain of dialogs that call addMainSongs or addSongHandler
 * before leaving; preview uses one shared MediaPlayer prepared by the Player task.
 */
package com.quatevik.musicbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends Activity {

	private ImageView leftSpeaker, rightSpeaker, buttomLogo;
	private ImageButton infoButton, saveButton, playButton, homeButton,
			endButton;
	private TextView categoryName;
	private TableLayout categoryTable;
	/**
	 * True after setRadioTable, false after setTable; the back, home, info and save handlers use
	 * it to choose between the single-choice path through grg and the multi-choice path through
	 * checkedSongs.
	 */
	private boolean isRadio;
	private Couples couple;
	private int RadioButtonSong;
	private int returnPlay;
	/**
	 * Holds the most recent Json request; each save or removal creates a new one, spins on
	 * isConnecting and then reads isConnection.
	 */
	private Json dnld;
	private MediaPlayer mediaPlayer;
	private ProgressDialog progress, progressBar;
	/**
	 * Scale factors against a 720 by 1280 reference layout, filled in onCreate: a 1080 by 1920
	 * screen gives 1.5 for both, so a 150-pixel reference button becomes 225 pixels.
	 */
	private float generalHeight = 0, generalWidth = 0;
	/**
	 * Screen width in pixels; makeImage reads it as this.width because its own width parameter
	 * shadows this field.
	 */
	private int width;
	private int height;
	/**
	 * Screen density in dpi from the system metrics; makeImage and adjustFontSize compare it with
	 * the 300, 350 and 400 thresholds to choose a branch.
	 */
	private int density;
	private Animation slideAnimation;
	private int progressBarStatus = 0;
	/**
	 * playPause records whether the shared player counts as running a preview; the play handlers
	 * flip it and the completion listener clears it.
	 */
	private boolean playPause = false, intialStage = true, play = false;
	/**
	 * Screen diagonal in inches, rounded to one decimal; values of 8 and up select the
	 * larger-screen branches in makeImage and adjustFontSize, and values above 8 select the
	 * smaller header font in setPage.
	 */
	private double screenInches;
	/**
	 * lastView is the row whose play button was tapped last, so a tap on a different row can reset
	 * that row's icon to play01.
	 */
	private View songsView, lastView = null;
	/**
	 * Volatile because isRunning is written by the thread in initChoices and read by the waiting
	 * loop on the main thread, and without it the loop may never see the change. checkConnection
	 * turns false after a failed request and stops addSongHandler; isListFull turns true once a
	 * list holds 40 songs.
	 */
	private volatile boolean isChoice = false, isAllSaved = false, isRunning = true,
			checkConnection = true, isListFull = false;
	private String changeButton;
	/**
	 * songs holds the category feed once duplicates are removed, and its indexes match the radio
	 * group indexes. checkedSongs holds songs ticked in checkbox mode that have not yet been sent
	 * to the server.
	 */
	private List<Song> songs, checkedSongs;
	/**
	 * Both are reassigned in onCreate to the list objects in Couples, so checkBoxlistener tests
	 * new ticks against the couple's saved songs rather than these empty lists.
	 */
	private ArrayList<Song> coupleDanceSongs = new ArrayList<Song>(),
			coupleBackgroundSongs = new ArrayList<Song>();
	private Download choicesDnld;
	public SharedPreferences savedInfo;
	private SharedPreferences.Editor editor;
	private ArrayList<View> radioButtons;
	/**
	 * Groups the per-row radio buttons. getNomOfSong gives the selected row index, which callers
	 * check against 0 before indexing songs, and its isChoice field marks that a row was picked.
	 */
	private GRadioGroup grg;
	/**
	 * isButtonPressed starts true, so every button and back press is ignored until a table builder
	 * adds its first row and clears it; handlers set it while they work. isPlayButtonPressed also
	 * locks preview taps until Player.onPostExecute releases both.
	 */
	private boolean checked = false,
			endSong = false,
			isButtonPressed = true,
			isPlayButtonPressed = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A refresh value of 1 is written by addBackgroundSongs and addDanceSongs just before they
		// restart this activity. In that case the window animation resource is set to -1 instead
		// of 0; it is reset to 0 further down, so the next ordinary entry uses 0.
		savedInfo = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(savedInfo.getString("refresh", "").equalsIgnoreCase("1"))
			getWindow().setWindowAnimations(-1);
		else
			getWindow().setWindowAnimations(0);

		setContentView(R.layout.home_menue_activity);

		// Spinner-only dialog shown while the category loads; setRadioTable and setTable dismiss
		// it when they add the first row.
		progress = ProgressDialog.show(this, null, null);
		progress.setContentView(new ProgressBar(this));
		progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		categoryName = (TextView) findViewById(R.id.homeTextView);
		leftSpeaker = (ImageView) findViewById(R.id.homeLeftSpeakerImageView);
		homeButton = (ImageButton) findViewById(R.id.homeHomeImageButton);
		infoButton = (ImageButton) findViewById(R.id.homeInfoImageButton);
		buttomLogo = (ImageView) findViewById(R.id.homeLogoImageView);
		categoryTable = (TableLayout) findViewById(R.id.homeWraper);
		saveButton = (ImageButton) findViewById(R.id.homeChoicesButton);
		songs = new ArrayList<Song>();
		checkedSongs = new ArrayList<Song>();

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		height = getResources().getDisplayMetrics().heightPixels;
		width = getResources().getDisplayMetrics().widthPixels;

		// Reference-layout scale factors: every makeImage call multiplies its reference size by
		// these, and adjustFontSize computes its own width factor.
		generalHeight = height / 1280.0f;
		generalWidth = width / 720.0f;

		DisplayMetrics dm = new DisplayMetrics();
		density = Resources.getSystem().getDisplayMetrics().densityDpi;

		slideAnimation = AnimationUtils
				.loadAnimation(this, R.anim.slide_anima);
		slideAnimation.setRepeatCount(600);

		radioButtons = new ArrayList<View>();

		grg = new GRadioGroup();

		// These fields now refer to the same list objects as the static Couples fields, so
		// clearing or adding to those objects in place shows up here too.
		coupleDanceSongs = Couples.danceSongList;
		coupleBackgroundSongs = Couples.backgroundSongList;

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Physical width and height in inches, from pixels and dpi. For example, 1080 px at 440
		// xdpi is about 2.45 in and 1920 px at 440 ydpi is about 4.36 in, so the diagonal below is
		// about 5.0.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		
		screenInches = Math.sqrt(x + y);

		Log.d("debug", "Screen inches : " + screenInches);

		// Rounds to one decimal place: 5.04 becomes 50.4, rounds to 50 and divides back to 5.0.
		screenInches = (Math.round(screenInches * 10.0)) / 10.0;

		// Clears the refresh marker, so only the activity instance started right after a save sees
		// 1.
		SharedPreferences.Editor editor = savedInfo.edit();
		editor.putString("refresh", "0");
		editor.commit();
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Order matters: initCatogory stores categoryName before setPage reads it, and initCouple
		// builds couple before the delayed initChoices uses its id. getSongs only starts the
		// asynchronous feed download.
		initCatogory();
		setPage();
		initCouple();
		getSongs();

		// The delay lets onCreate return before initChoices runs on the main thread, where it
		// waits for the choices thread to finish.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				initChoices();
			}
		}, 20);

		// The feed task adds songs only on the main thread after onCreate returns, so songs is
		// still empty here and no rows are added. The call still sets isRadio from the category,
		// and ReadJSONFeedTask calls it again with the parsed songs.
		checkForDoubles();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops preview one second after the pause rather than at once, then shows the play03 icon
		// on the last checkbox-row play button. The null checks cover onDestroy having released
		// and cleared the player during that second.
		CountDownTimer t = new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (mediaPlayer != null)
					mediaPlayer.stop();
				if (endButton != null)
					endButton.setImageBitmap(makeImage(
							"images/Music-box-android/play03",
							generalHeight * 90, generalWidth * 80));
			}
		};
		t.start();
	}

	public void onBackPressed() {
		// Ignored while another action holds the lock or before the table exists. Unsaved picks
		// (ticked songs in checkbox mode, an unsaved selection in radio mode) open exitDialog and
		// release both locks so the dialog's buttons can proceed; otherwise preview stops and the
		// home menu opens.
		if (isButtonPressed == false) {
			isButtonPressed = true;
			isPlayButtonPressed = true;
			String category = savedInfo.getString("category", "");
			if (!isRadio) {
				if (isChoice && !isAllSaved && checkedSongs.size() > 0) {
					exitDialog(false);
					isButtonPressed = false;
					isPlayButtonPressed = false;
				} else {
					if (mediaPlayer != null)
						mediaPlayer.stop();
					Intent intent = new Intent(this, HomeMenueActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				if (grg.isChoice && !isAllSaved) {
					exitDialog(false);
					isButtonPressed = false;
					isPlayButtonPressed = false;
				} else {
					if (mediaPlayer != null)
						mediaPlayer.stop();
					Intent intent = new Intent(this, HomeMenueActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	public void initCouple() {
		String weddingDateDay = savedInfo.getString("weddingDateDay", "");
		String weddingDateMounth = savedInfo.getString("weddingDateMounth", "");
		String weddingDateYear = savedInfo.getString("weddingDateYear", "");
		String couplePassword = savedInfo.getString("couplePassword", "");
		String id = savedInfo.getString("id", "");
		String groomFirstName = savedInfo.getString("groomFirstName", "");
		String brideFirstName = savedInfo.getString("brideFirstName", "");
		String groomFamilyName = savedInfo.getString("groomFamilyName", "");
		String brideFamilyName = savedInfo.getString("brideFamilyName", "");

		// Builds the couple from the stored login fields, with any missing key giving an empty
		// string. Its id is what every server request in this class sends as coupleId.
		couple = new Couples(weddingDateDay, weddingDateMounth, weddingDateYear, couplePassword, id, 
				groomFirstName, brideFirstName, groomFamilyName, brideFamilyName);
		Couples.setBackgroundSongList(Couples.backgroundSongList);
		Couples.setDanceSongList(Couples.danceSongList);
	}

	private void initCatogory() {
		// Maps the stored category key to the header title kept under categoryName, which setPage
		// shows. Keys are compared without case, and an unknown key leaves whatever categoryName
		// was stored before.
		String cat = savedInfo.getString("category", "");

		if (cat.equalsIgnoreCase("alternative1")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "אלטרנטיבי");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("chillOut")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "CHILL OUT");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("eighties1")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "80's");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("hipHop")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "HIP HOP");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("hits")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "HITS");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("hp1")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "מסיבה עברית");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("hr1")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "רוק ישראלי");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("hupaEnter")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "כניסה לחופה");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("hupaExit")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "שבירת כוס");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("twotousend1")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "2000's");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("mizrahi")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "ים תיכוני");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("newWave")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "גל חדש");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("nineties1")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "90's");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("rekaEnglish")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "רקע לועזי");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("rekaHebrew")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "רקע עברית");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("russian1")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "רוסית");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("seventies1")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "70's");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("sixties1")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "60's");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("slow1")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "סלואו");
			editor.commit();
		}
		if (cat.equalsIgnoreCase("trance")) {
			editor = savedInfo.edit();
			editor.putString("categoryName", "TRANCE");
			editor.commit();
		}
	}

	private void setPage() {
		Bitmap leftSpeakerBt, homeBt, infoBt, choicesBt, logo;
		Random r = new Random();
		int picNumber = r.nextInt(20);
		String s = "" + picNumber;

		// Uses a scaled 24 for the header; on screens over 8 inches it uses 14 instead, which
		// adjustFontSize raises by 10 to 24 before scaling.
		categoryName.setTextSize(adjustFontSize(24));
		if (screenInches > 8)
			categoryName.setTextSize(adjustFontSize(14));
		categoryName.setText(savedInfo.getString("categoryName",""));
		// Each image is sized from its reference dimensions: the banner is 720 by 213 on the
		// reference layout and 1080 by about 320 on a 1080 by 1920 screen, before makeImage's own
		// adjustments.
		leftSpeakerBt = makeImage("images/Music-box-android/top2",
				generalHeight * 213, generalWidth * 720);
		leftSpeaker.setImageBitmap(leftSpeakerBt);


		homeBt = makeImage("images/Music-box-android/home", generalHeight * 150,
				generalWidth * 150);
		homeButton.setImageBitmap(homeBt);
		homeButton.setOnClickListener(homeButtonListener);


		infoBt = makeImage("images/Music-box-android/info", generalHeight * 150,
				generalWidth * 150);
		infoButton.setImageBitmap(infoBt);
		infoButton.setOnClickListener(infoButtonListener);


		choicesBt = makeImage("images/Music-box-android/add", generalHeight * 150,
				generalWidth * 390);
		saveButton.setImageBitmap(choicesBt);
		saveButton.setOnClickListener(saveButtonListener);


		logo = makeImage("images/kangaroo-logo3", generalHeight * 119,
				generalWidth * 308);
		buttomLogo.setImageBitmap(logo);
	}

	private void initChoices() {
		// Runs five Download requests, types 1 to 5, in a fixed order on a worker thread. The
		// background list is emptied before request 4 and the dance list before request 5, and
		// each is then sorted by artist without case. Each assignment replaces choicesDnld, so
		// only the last request object stays referenced.
		Thread t = new Thread() {
			public void run() {
				super.run();

				choicesDnld = new Download(
						"http://www.musicbox-server.example/androidConnection/androidHupaEnterChoice.asp?coupleId="
								+ couple.getId(), 1);
				choicesDnld = new Download(
						"http://www.musicbox-server.example/androidConnection/androidHupaExitChoice.asp?coupleId="
								+ couple.getId(), 2);
				choicesDnld = new Download(
						"http://www.musicbox-server.example/androidConnection/androidSlowChoice.asp?coupleId="
								+ couple.getId(), 3);
				if (Couples.backgroundSongList != null)
					Couples.backgroundSongList.removeAll(
							Couples.backgroundSongList);
				choicesDnld = new Download(
						"http://www.musicbox-server.example/androidConnection/androidRekaChoice.asp?coupleId="
								+ couple.getId(), 4);

				if (Couples.backgroundSongList != null) {
					Collections.sort(Couples.backgroundSongList,
							new Comparator<Song>() {
						public int compare(final Song o1, final Song o2) {
							return o1.getSongArtist().compareToIgnoreCase(
									o2.getSongArtist());
						}
					});
				}

				if (Couples.danceSongList != null)
					Couples.danceSongList.removeAll(
							Couples.danceSongList);
				choicesDnld = new Download(
						"http://www.musicbox-server.example/androidConnection/androidDanceChoice.asp?coupleId="
								+ couple.getId(), 5);

				if (Couples.danceSongList != null) {
					Collections.sort(Couples.danceSongList,
							new Comparator<Song>() {
						public int compare(final Song o1, final Song o2) {
							return o1.getSongArtist().compareToIgnoreCase(
									o2.getSongArtist());
						}
					});
				}
				// Signals the waiting loop on the main thread; it is set only after both sorts
				// have completed.
				isRunning = false;
			}
		};
		t.start();
		// waits until the choices thread has finished
		while (isRunning) {
		}
		// Runs only after the worker has finished, so the static lists are complete and sorted
		// here.
		Couples.setBackgroundSongList(Couples.backgroundSongList);
		Couples.setDanceSongList(Couples.danceSongList);
	}

	public void getSongs() {
		// Only spaces are encoded, so a key such as slow 1 becomes slow%201. The task fetches on a
		// worker thread and handles the result in onPostExecute.
		String e = savedInfo.getString("category", "").replace(" ", "%20");
		new ReadJSONFeedTask()
				.execute("http://www.musicbox-server.example/androidConnection/androidCategory.asp?category="
						+ e);
	}

	/**
	 * Fetches the URL with a blocking GET and returns the body joined without line breaks, which
	 * does not change JSON. A status other than 200 reads nothing and returns an empty string;
	 * that makes the JSONArray parse in onPostExecute throw and show the code 2 dialog.
	 */
	public String readJSONFeed(String URL) {
		StringBuilder stringBuilder = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(URL);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
			} else {
				Log.e("JSON", "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("tag", "_________________++++++++++++++++**************");
		}
		// Shuts down the client's connections on every path, including after a caught exception,
		// because the catch blocks do not return.
		httpClient.getConnectionManager().shutdown();
		return stringBuilder.toString();
	}

	private class ReadJSONFeedTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... urls) {
			// Runs on a worker thread, so the blocking GET stays off the main thread; only the
			// first URL is used.
			return readJSONFeed(urls[0]);
		}

		protected void onProgressUpdate(Integer... progress) {
			while (progress[0] < 100) {
				Toast.makeText(CategoryActivity.this, "% downloaded",
						Toast.LENGTH_SHORT).show();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the main thread. An empty array shows a dialog whose button returns home. Each
		 * object must carry title1, artist1, fileName and id1; a missing key throws into the
		 * catch, leaving any songs added so far in the list but building no table.
		 */
		protected void onPostExecute(String result) {
			try {
				JSONArray jsonArray = new JSONArray(result);
				Log.i("JSON1", "Number of surveys in feed: " + jsonArray.length());
				Couples.setBackgroundSongList(Couples.backgroundSongList);
				Couples.setDanceSongList(Couples.danceSongList);

				if (jsonArray.length() == 0) {
					makeDialog("הפרטים שהזנתם אינם מוכרים לשרת,\n "
							+ "אנא בדקו אותם ונסו שנית.");
				}

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Song song = new Song(jsonObject.getString("title1"),
							jsonObject.getString("artist1"), jsonObject
							.getString("fileName"), jsonObject
							.getString("id1"));
					songs.add(song);
				}
				// Removes duplicates and builds the table, now that songs holds the feed.
				checkForDoubles();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("tag", "2222222222222222222333333333333333332");
				makeDialog("נראה כי אין חיבור לרשת,\n"
						+ "אנא בדוק את החיבור ונסה שנית\n" + "קוד שגיאה 2.");
			}
		}
	}

	public void checkForDoubles() {
		// Removes every later copy of each song, matching trimmed title and artist without case,
		// so the first copy is kept. For [A, B, a] at i = 0, j = 2 matches and is removed; j is
		// decreased so the element shifted into that index is tested too.
		for (int i = 0; i < songs.size(); i++) {
			String songTitle = songs.get(i).songTitle.trim();
			String songArtist = songs.get(i).songArtist.trim();
			for (int j = 0; j < songs.size(); j++) {
				if (songTitle.equalsIgnoreCase(songs.get(j).songTitle.trim())
						&& songArtist
								.equalsIgnoreCase(songs.get(j).songArtist
										.trim()))
					if (i != j) {
						songs.remove(j);
						j--;
					}
			}
		}
		Couples.setBackgroundSongList(Couples.backgroundSongList);
		Couples.setDanceSongList(Couples.danceSongList);
		// These three categories allow one song each and get the radio table; every other category
		// allows many and gets the checkbox table.
		if (savedInfo.getString("category", "").equalsIgnoreCase("hupaEnter")
				|| savedInfo.getString("category", "").equalsIgnoreCase("slow1")
				|| savedInfo.getString("category", "").equalsIgnoreCase("hupaExit"))
			setRadioTable();
		else {
			Couples.setBackgroundSongList(Couples.backgroundSongList);
			Couples.setDanceSongList(Couples.danceSongList);
			setTable();
		}
	}

	private void setRadioTable() {
		isRadio = true;
		for (int i = 0; i < songs.size(); i++) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View songsView = inflater.inflate(
					R.layout.category_rdio_row_activity, null);
			ImageButton playButton = (ImageButton) songsView
					.findViewById(R.id.ctagoryRadioRowPlayImageButton);
			// The row's file name is bound into the listener, so each button previews its own
			// song.
			playButton
					.setOnClickListener(playButtonListener2(
							songs.get(i).getFileName(), 0, songsView));
			playButton.setImageBitmap(makeImage(
					"images/Music-box-android/play01", generalHeight * 90,
					generalWidth * 80));

			RadioButton rdioButton = (RadioButton) songsView
					.findViewById(R.id.radioButton1);

			// The radio button is stored at the same index as its song, so grg.getNomOfSong() can
			// index songs directly.
			radioButtons.add(i, rdioButton);
			grg.addButton(rdioButton, i);

			TextView songTitle = (TextView) songsView
					.findViewById(R.id.categoryRadioRowTitleTextView);
			TextView songArtist = (TextView) songsView
					.findViewById(R.id.categoryRadioRowArtistTextView);
			songArtist.setSelected(true);
			songTitle.setSelected(true);
			// Title and artist may take up to two thirds of the screen width, for example 480
			// pixels on a 720-pixel screen.
			songArtist.setMaxWidth(width - (width / 3));
			songTitle.setMaxWidth(width - (width / 3));

			songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,adjustFontSize(15));
			songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,adjustFontSize(15));
			songTitle.setText(songs.get(i).getSongTitle());
			songArtist.setText(songs.get(i).getSongArtist());
			categoryTable.addView(songsView);

			// Done inside the loop, so the lock opens and the spinner closes as soon as the first
			// row exists; with an empty feed neither happens here.
			isButtonPressed = false;
			progress.dismiss();
		}
	}

	public void setTable() {
		isRadio = false;
		for (int i = 0; i < songs.size(); i++) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			songsView = inflater
					.inflate(R.layout.category_row_activity, null);
			ImageButton playButton = (ImageButton) songsView
					.findViewById(R.id.ctagoryRowPlayImageButton);
			playButton.setImageBitmap(makeImage(
					"images/Music-box-android/play01", generalHeight * 90,
					generalWidth * 80));
			playButton
					.setOnClickListener(playButtonListener(
							songs.get(i).getFileName(), 0, songsView));

			CheckBox checkBox = (CheckBox) songsView
					.findViewById(R.id.categoryRowCheckBox);
			// The listener is attached before the pre-check below, so ticking an already-saved
			// song fires it. checkBoxlistener then finds the song's id in the couple's list and
			// leaves it out of checkedSongs, though it still sets isChoice.
			checkBox.setOnCheckedChangeListener(checkBoxlistener(
					songs.get(i), songsView));

			TextView songTitle = (TextView) songsView
					.findViewById(R.id.categoryRowTitleTextView);
			TextView songArtist = (TextView) songsView
					.findViewById(R.id.categoryRowArtistTextView);
			songArtist.setSelected(true);
			songTitle.setSelected(true);
			songArtist.setMaxWidth(width - (width / 3));
			songTitle.setMaxWidth(width - (width / 3));

			songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,adjustFontSize(15));
			songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP,adjustFontSize(15));
			songTitle.setText(songs.get(i).getSongTitle());
			songArtist.setText(songs.get(i).getSongArtist());

			// Pre-ticks a row when its file name, compared without case, appears in the couple's
			// background or dance list.
			for (int j = 0; j < Couples.backgroundSongList.size(); j++) {
				if (songs.get(i).getFileName()
						.equalsIgnoreCase(
								Couples.backgroundSongList.get(j)
								.getFileName())) {
					checkBox.setChecked(true);
				}
			}
			for (int d = 0; d < Couples.danceSongList.size(); d++) {
				if (songs.get(i).getFileName()
						.equalsIgnoreCase(
								Couples.danceSongList.get(d).getFileName())) {
					checkBox.setChecked(true);
				}
			}
			// Saved songs cannot be unticked here: the box stops taking clicks and keeps the on
			// drawable.
			if (checkBox.isChecked()) {
				checkBox.setClickable(false);
				checkBox.setButtonDrawable(R.drawable.btn_check_on);
			}
			categoryTable.addView(songsView);
			isButtonPressed = false;
			progress.dismiss();
		}
	}

	/**
	 * Builds the handler for a checkbox-row play button. A tap while the player is idle resets it,
	 * shows play2 and starts Player after 500 ms, leaving both locks held until
	 * Player.onPostExecute. A tap while it plays stops and resets it, shows play01 and releases
	 * the locks, so a tap on another row during playback only stops it.
	 */
	public View.OnClickListener playButtonListener(final String fileName,
			final int play, final View songsView) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (isButtonPressed == false) {
					isButtonPressed = true;
					if (isPlayButtonPressed == false) {
						isPlayButtonPressed = true;
						// endButton becomes this row's button, which onPause and the completion
						// listener switch to play03.
						endButton = null;

						endButton = (ImageButton) songsView
								.findViewById(R.id.ctagoryRowPlayImageButton);
						endButton.setImageBitmap(makeImage(
								"images/Music-box-android/play2",
								generalHeight * 90, generalWidth * 80));
						playButton = (ImageButton) songsView
								.findViewById(R.id.ctagoryRowPlayImageButton);
						playButton.setImageBitmap(makeImage(
								"images/Music-box-android/play01",
								generalHeight * 90, generalWidth * 80));

						// On the first tap there is no earlier row, so lastView starts as this row
						// and no other icon is reset.
						if (lastView == null)
							lastView = songsView;
						ImageButton lastImageButton;
						lastImageButton = (ImageButton) lastView
								.findViewById(R.id.ctagoryRowPlayImageButton);

						if (lastView != songsView)
							lastImageButton.setImageBitmap(makeImage(
									"images/Music-box-android/play01",
									generalHeight * 90, generalWidth * 80));

						if (!mediaPlayer.isPlaying()) {
							playPause = false;
							playButton.setImageBitmap(makeImage(
									"images/Music-box-android/play2",
									generalHeight * 90, generalWidth * 80));
							mediaPlayer.stop();
							mediaPlayer.reset();
						} else {
							playPause = true;
							playButton
							.setImageBitmap(makeImage(
									"images/Music-box-android/play01",
									generalHeight * 90,
									generalWidth * 80));
							isPlayButtonPressed = false;
							isButtonPressed = false;
						}
						if (playPause == false) {
							Handler h = new Handler();
							h.postDelayed(new Runnable() {
								public void run() {
									// The stream address is the songs folder plus the file name
									// with spaces encoded and .mp3 added, so a b becomes
									// a%20b.mp3.
									new Player()
									.execute("http://musicbox-server.example/songs/"
											+ fileName.replace(" ",
													"%20") + ".mp3");
								}
							}, 500);
							playPause = true;
						} else {
							mediaPlayer.stop();
							playButton
							.setImageBitmap(makeImage(
									"images/Music-box-android/play01",
									generalHeight * 90,
									generalWidth * 80));
							playPause = false;
							isPlayButtonPressed = false;
							isButtonPressed = false;
							mediaPlayer.reset();
						}
						lastView = songsView;
					}
				}
			}
		};

	}

	public View.OnClickListener playButtonListener2(final String fileName,
			final int play, final View songsView) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the same two locks as the checkbox handler; the work is in playRadioSound,
				// which never sets endButton, so endButton stays null in radio mode.
				if (isButtonPressed == false) {
					isButtonPressed = true;
					if (isPlayButtonPressed == false) {
						isPlayButtonPressed = true;
						playRadioSound(songsView, fileName);
					}
				}
			}
		};
	}

	/**
	 * Follows the checkbox handler's flow with the radio-row button id. An idle player gets a
	 * delayed Player for this song, and a playing one is stopped and reset with both locks
	 * released.
	 */
	public void playRadioSound(View song, String fileName) {
		ImageButton playButton, lastImageButton;
		playButton = (ImageButton) song
				.findViewById(R.id.ctagoryRadioRowPlayImageButton);

		if (lastView == null)
			lastView = song;
		lastImageButton = (ImageButton) lastView
				.findViewById(R.id.ctagoryRadioRowPlayImageButton);

		if (lastView != song)
			lastImageButton.setImageBitmap(makeImage(
					"images/Music-box-android/play01", generalHeight * 90,
					generalWidth * 80));

		if (mediaPlayer.isPlaying() == false) {
			playPause = false;
			playButton.setImageBitmap(makeImage(
					"images/Music-box-android/play2", generalHeight * 90,
					generalWidth * 80));
			mediaPlayer.stop();
			mediaPlayer.reset();
		} else {

			playPause = true;
			playButton.setImageBitmap(makeImage(
					"images/Music-box-android/play01", generalHeight * 90,
					generalWidth * 80));
			isPlayButtonPressed = false;
			isButtonPressed = false;

		}
		if (playPause == false) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					new Player().execute("http://musicbox-server.example/songs/"
							+ fileName.replace(" ", "%20") + ".mp3");
				}
			}, 500);
			playPause = true;
		} else {
			mediaPlayer.stop();
			playButton.setImageBitmap(makeImage(
					"images/Music-box-android/play01", generalHeight * 90,
					generalWidth * 80));
			playPause = false;
			isPlayButtonPressed = false;
			isButtonPressed = false;
			mediaPlayer.reset();

		}
		lastView = song;
	}

	class Player extends AsyncTask<String, Void, Boolean> {
		/**
		 * The delayed runnable builds this task on the main thread, so the spinner appears when
		 * the task object is built and is cancelled in onPostExecute.
		 */
		private ProgressDialog progress = ProgressDialog.show(
				CategoryActivity.this, null, null);

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean prepared;

			try {
				// The player was reset just before this task was scheduled, which allows a new
				// data source here. prepare then blocks this worker thread until the stream is
				// ready or fails.
				mediaPlayer.setDataSource(params[0]);
				mediaPlayer
				.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					// When the song ends, clears playPause so the next tap starts a new preview,
					// and shows play03 on the last checkbox-row button.
					public void onCompletion(MediaPlayer mp) {
						intialStage = true;
						playPause = false;
						Log.i("test", "1");
						if (endButton != null)
							endButton
							.setImageBitmap(makeImage(
									"images/Music-box-android/play03",
									generalHeight * 90,
									generalWidth * 80));
					}
				});
				mediaPlayer.prepare();
				prepared = true;
				Log.i("test", "2");

			} catch (IllegalArgumentException e) {
				// A bad source posts the code 3 dialog here, and the false result then makes
				// onPostExecute show code 4 as well.
				Log.d("IllegarArgument", e.getMessage());
				prepared = false;
				e.printStackTrace();
				Log.i("test", "3");
				// dialogs can only be shown from the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						makeDialog("נראה כי אין חיבור לרשת,\n"
								+ "אנא בדוק את החיבור ונסה שנית\n" + "קוד שגיאה 3.");
					}
				});
			} catch (SecurityException e) {
				prepared = false;
				e.printStackTrace();
				Log.i("test", "4");
			} catch (IllegalStateException e) {
				prepared = false;
				e.printStackTrace();
				Log.i("test", "5");
			} catch (IOException e) {
				prepared = false;
				e.printStackTrace();
				Log.i("test", "6");
			}

			return prepared;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progress != null)
				progress.cancel();
			isPlayButtonPressed = false;
			isButtonPressed = false;
			Log.d("Prepared", "//" + result);
			if (result && mediaPlayer != null)
				mediaPlayer.start();
			intialStage = false;
			if (result == false) {
				makeDialog2("נראה כי אין חיבור לרשת,\n"
						+ "אנא בדוק את החיבור ונסה שנית\n" + "קוד שגיאה 4.",false);
			}
		}

		public Player() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress.setContentView(new ProgressBar(CategoryActivity.this));
			progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	public CompoundButton.OnCheckedChangeListener checkBoxlistener2(
			final Song song, final View songsView) {
		return new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox checkBox = (CheckBox) songsView
						.findViewById(R.id.categoryRowCheckBox);
				checked = true;
				String cat = savedInfo.getString("category", "");
				isChoice = true;

				if (isChecked) {
					if (checkedSongs.size() > 0) {
						for (int i = 0; i < checkedSongs.size(); i++) {
							if (!checkedSongs.get(i).getFileName()
									.equalsIgnoreCase(song.getFileName()))
								checkedSongs.add(song);
						}
					} else {
						checkedSongs.add(song);
					}
				}
			}
		};
	}

	/**
	 * On tick, sets isChoice and adds the song to checkedSongs unless its id is already in the
	 * couple's background list (reka categories) or dance list (every other category). On untick,
	 * removes the song object this row added, and keeps isChoice true only while other ticks
	 * remain.
	 */
	public CompoundButton.OnCheckedChangeListener checkBoxlistener(
			final Song song, final View songsView) {
		return new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox checkBox = (CheckBox) songsView
						.findViewById(R.id.categoryRowCheckBox);
				checked = true;
				String cat = savedInfo.getString("category", "");

				boolean songExist = false;
				if (isChecked) {
					isChoice = true;
					if (cat.equalsIgnoreCase("rekaEnglish") || cat.equalsIgnoreCase("rekaHebrew")) {
						for(int j=0;j<coupleBackgroundSongs.size();j++){
							if(coupleBackgroundSongs.get(j).getSongId().equalsIgnoreCase(song.getSongId()))
								songExist = true;
						}
					}
					else {
						for(int j=0;j<coupleDanceSongs.size();j++){
							if(coupleDanceSongs.get(j).getSongId().equalsIgnoreCase(song.getSongId()))
								songExist = true;
						}
					}
					if(songExist == false)
						checkedSongs.add(song);
				}
				if (isChecked == false) {
					checkedSongs.remove(song);
					isChoice = !checkedSongs.isEmpty();
				}

			}
		};
	}

	/**
	 * Saves the selected radio row for the current slot, but only when that slot is still empty;
	 * replaceDialog clears a filled slot first. Callers must have checked grg.getNomOfSong() >= 0.
	 * Each branch waits for its request, then records the choice in Couples, or shows an error
	 * dialog (codes 5 to 7) that returns home on OK when exit is true.
	 */
	private void addMainSongs(boolean exit) {
		String cat = savedInfo.getString("category", "");
		if (cat.equalsIgnoreCase("hupaEnter") && Couples.getHupaEnterChoice() == null) {
			dnld = new Json(
					"http://www.musicbox-server.example/androidConnection/androidAddSongHupaEnter.asp?coupleId="
							+ couple.getId().replace(" ", "%20")
							+ "&songId="
							+ songs.get(grg.getNomOfSong()).getSongId()
							.replace(" ", "%20"));
			// Spins on the calling main thread until the request stops connecting; the outcome is
			// then read from isConnection.
			while (dnld.isConnecting()) {
			}
			if (!dnld.isConnection()) {
				makeDialog2("נראה כי אין חיבור לרשת,\n"
						+ "אנא בדוק את החיבור ונסה שנית\n" + "קוד שגיאה 5.",exit);
				checkConnection = false;
			} else {
				checkConnection = true;
				Couples.setHupaEnterChoice(songs.get(grg
						.getNomOfSong()));
			}
		}
		if (cat.equalsIgnoreCase("hupaExit") && Couples.getHupaExitChoice() == null) {
			dnld = new Json(
					"http://www.musicbox-server.example/androidConnection/androidAddSongHupaExit.asp?coupleId="
							+ couple.getId().replace(" ", "%20")
							+ "&songId="
							+ songs.get(grg.getNomOfSong()).getSongId()
							.replace(" ", "%20"));
			while (dnld.isConnecting()) {
			}
			if (!dnld.isConnection()) {
				makeDialog2("נראה כי אין חיבור לרשת,\n"
						+ "אנא בדוק את החיבור ונסה שנית\n" + "קוד שגיאה 6.",exit);
				checkConnection = false;
			} else {
				checkConnection = true;
				Couples.setHupaExitChoice(songs.get(grg
						.getNomOfSong()));
			}
		}
		if (cat.equalsIgnoreCase("slow1") && Couples.getSlowChoice() == null) {
			dnld = new Json(
					"http://www.musicbox-server.example/androidConnection/androidAddSongSlow.asp?coupleId="
							+ couple.getId().replace(" ", "%20") + "&songId="
							+ songs.get(grg.getNomOfSong()).getSongId().replace(" ", "%20"));
			while (dnld.isConnecting()) {
			}
			if (!dnld.isConnection()) {
				makeDialog2("נראה כי אין חיבור לרשת,\n"
						+ "אנא בדוק את החיבור ונסה שנית\n" + "קוד שגיאה 7.",exit);
				checkConnection = false;
			} else {
				checkConnection = true;
				Couples.setSlowChoice(songs.get(grg.getNomOfSong()));
			}
		}
	}

	@SuppressLint("NewApi")
	private void addBackgroundSongs(Song song, boolean exit) {
		isAllSaved = false;

		if(Couples.getBackgroundSongList().size()<40){
			dnld = new Json(
					"http://www.musicbox-server.example/androidConnection/androidAddSongReka.asp?coupleId="
							+ couple.getId().replace(" ", "%20") + "&songId="
							+ song.songId.replace(" ", "%20"));

			while (dnld.isConnecting()) {
			}
			if (!dnld.isConnection()) {
				makeDialog2("נראה כי אין חיבור לרשת,\n"
						+ "אנא בדוק את החיבור ונסה שנית\n" + "קוד שגיאה 8.",false);
				checkConnection = false;
			} else {
				Couples.addToBackgroundSongList(song);
				checkConnection = true;
				Collections.sort(Couples.getBackgroundSongList(),
						new Comparator<Song>() {
					public int compare(final Song o1, final Song o2) {
						return o1.getSongArtist().compareToIgnoreCase(
								o2.getSongArtist());
					}
				});

			}
			// With exit false, restarts the activity with CLEAR_TOP and refresh set to 1, so the
			// table is rebuilt with the saved song ticked and locked. addSongHandler passes false
			// only for the last song of a save that stays on this screen.
			if(!exit){
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();

				progress = ProgressDialog.show(this, null, null);
				progress.setContentView(new ProgressBar(this));
				progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				SharedPreferences.Editor editor = savedInfo.edit();
				editor.putString("refresh", "1");
				editor.commit();

				Intent intent = new Intent(this, CategoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		else
			isListFull = true;
	}

	@SuppressLint("NewApi")
	private void addDanceSongs(Song song, boolean exit) {
		
		if(Couples.getDanceSongList().size()<40){		
			dnld = new Json(
					"http://www.musicbox-server.example/androidConnection/androidAddSongDance.asp?coupleId="
							+ couple.getId().replace(" ", "%20") + "&songId="
							+ song.songId.replace(" ", "%20"));
			while (dnld.isConnecting()) {
			}
			if (!dnld.isConnection()) {
				makeDialog2("נראה כי אין חיבור לרשת,\n"
						+ "אנא בדוק את החיבור ונסה שנית\n" + "קוד שגיאה 9.",false);
				checkConnection = false;
			} else {
				couple.addToDanceSongList(song);
				checkConnection = true;
				Collections.sort(Couples.getDanceSongList(),
						new Comparator<Song>() {
					public int compare(final Song o1, final Song o2) {
						return o1.getSongArtist().compareToIgnoreCase(
								o2.getSongArtist());
					}
				});

			}
			if(!exit){
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();

				progress = ProgressDialog.show(this, null, null);
				progress.setContentView(new ProgressBar(this));
				progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				SharedPreferences.Editor editor = savedInfo.edit();
				editor.putString("refresh", "1");
				editor.commit();

				Intent intent = new Intent(this, CategoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		else
			isListFull = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the player and clears the field; onPause's timer and several handlers test for
		// null before touching it.
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}

	/**
	 * Message dialog whose only button leaves for the home menu; it is used when the category feed
	 * is empty or fails to parse. Back only closes it.
	 */
	public void makeDialog(String msg) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		txt.setText(msg);
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(adjustFontSize(18));
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		confirm.setTitle(null);
		confirm.setView(txt);
		confirm.setCancelable(true);
		confirm.setNegativeButton("אישור", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(CategoryActivity.this,HomeMenueActivity.class);
				startActivity(intent);
				finish();

			}
		});
		AlertDialog confirmDialog = confirm.create();
		confirmDialog.show();
	}

	/**
	 * Asks whether to save before leaving; info picks the info page over the home menu as the
	 * destination. Yes saves ticked songs through makeDialogSongs, or the radio selection through
	 * makeDialogMainSongs when the slot is empty and replaceDialog when it is filled. No stops
	 * preview and leaves without saving.
	 */
	private void exitDialog(final boolean info) {
		final String cat = savedInfo.getString("category", "");
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		txt.setText("האם ברצונכם לשמור על הבחירות\n שלכם בדף זה?");
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(adjustFontSize(18));
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		confirm.setTitle(null);
		confirm.setView(txt);
		confirm.setPositiveButton("כן",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!checkedSongs.isEmpty() && isChoice == true && !isRadio){
					makeDialogSongs(true, info);
				}
				if(isRadio && grg.getNomOfSong() >= 0){
					if (cat.equalsIgnoreCase("hupaEnter") && Couples.getHupaEnterChoice() == null
							|| cat.equalsIgnoreCase("hupaExit") && Couples.getHupaExitChoice() == null
							|| cat.equalsIgnoreCase("slow1") && Couples.getSlowChoice() == null) {
						// makeDialogMainSongs takes no info flag and is given exit true, so a save
						// here ends on the home menu even when the info button opened this dialog.
						makeDialogMainSongs("בחרתם בשיר:\n"
								+ songs.get(grg.getNomOfSong())
								.getSongTitle()
								+ " - "
								+ songs.get(grg.getNomOfSong())
								.getSongArtist() + ".\nתוכלו "
								+ "לראות את רשימת השירים\nהמלאה בדף "
								+ "'הבחירות שלכם'.",true);
					} else
						replaceDialog(true, info);
					isChoice = true;
				}
			}
		});
		confirm.setCancelable(true);
		confirm.setNegativeButton("לא", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!info) {
					if (mediaPlayer.isPlaying())
						mediaPlayer.stop();
					Intent intent = new Intent(CategoryActivity.this,HomeMenueActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (mediaPlayer.isPlaying())
						mediaPlayer.stop();
					Intent intent = new Intent(CategoryActivity.this,InfoPageActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		AlertDialog confirmDialog = confirm.create();
		confirmDialog.show();
	}

	/**
	 * Error or notice dialog: its button leaves for the home menu only when exit is true;
	 * otherwise it just closes and the table stays.
	 */
	public void makeDialog2(String msg, final boolean exit) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		txt.setText(msg);
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(adjustFontSize(18));
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		confirm.setTitle(null);
		confirm.setView(txt);
		confirm.setCancelable(true);
		confirm.setNegativeButton("אישור", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(exit){
					if (mediaPlayer.isPlaying())
						mediaPlayer.stop();
					Intent intent = new Intent(CategoryActivity.this,HomeMenueActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		AlertDialog confirmDialog = confirm.create();
		confirmDialog.show();
	}

	private void makeDialogMainSongs(String msg, final boolean exit) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		txt.setText(msg);
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(adjustFontSize(18));

		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		confirm.setTitle(null);
		confirm.setView(txt);
		confirm.setPositiveButton("אישור", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves first, then leaves only if that request worked and exit is true; after a
				// failure, the error dialog shown by addMainSongs decides what happens.
				addMainSongs(exit);
				if (checkConnection == true) {
					if(exit){
						if (mediaPlayer.isPlaying())
							mediaPlayer.stop();
						Intent intent = new Intent(CategoryActivity.this,HomeMenueActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		confirm.setCancelable(true);
		confirm.setNegativeButton("ביטול", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing isAllSaved makes the home, info and back guards ask again.
				isAllSaved = false;
			}
		});
		AlertDialog confirmDialog = confirm.create();
		confirmDialog.show();
	}

	private void makeDialogSongs(final boolean exit, final boolean info) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		txt.setText("השירים שבחרתם ישמרו.\nניתן לעיין ולערוך\nאת רשימת השירים המלאה\nבדף 'הבחירות שלכם'.");
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(adjustFontSize(18));

		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		confirm.setTitle(null);
		confirm.setView(txt);
		confirm.setPositiveButton("אישור", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends every ticked song; addSongHandler also handles the restart or the
				// navigation.
				addSongHandler(exit, info);
			}
		});
		confirm.setCancelable(true);
		confirm.setNegativeButton("ביטול", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel keeps checkedSongs as it is; with info or exit set, it leaves without
				// saving.
				isAllSaved = false;
				if (info) {
					if (mediaPlayer != null)
						mediaPlayer.stop();
					Intent intent = new Intent(CategoryActivity.this,InfoPageActivity.class);
					startActivity(intent);
					finish();
				}
				if (exit) {
					if (mediaPlayer != null)
						mediaPlayer.stop();
					Intent intent = new Intent(CategoryActivity.this,HomeMenueActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		AlertDialog confirmDialog = confirm.create();
		confirmDialog.show();
	}

	private void replaceDialog(final boolean exit, final boolean info) {
		// Callers reach this only when the slot for the current category already holds a song, so
		// the getter used for its title returns a song.
		String songName = "";
		final String cat = savedInfo.getString("category", "");
		if (cat.equalsIgnoreCase("hupaEnter"))
			songName = Couples.getHupaEnterChoice().getSongTitle();
		if (cat.equalsIgnoreCase("hupaExit"))
			songName = Couples.getHupaExitChoice().getSongTitle();
		if (cat.equalsIgnoreCase("slow1"))
			songName = Couples.getSlowChoice().getSongTitle();
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		txt.setText("כבר בחרתם בשיר\n" + songName + "\nהאם ברצונכם להחליפו?");
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(adjustFontSize(18));

		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		confirm.setTitle(null);
		confirm.setView(txt);
		confirm.setPositiveButton("אישור", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes the old song on the server first. On failure it shows the code 9, 10 or
				// 11 dialog, sets isAllSaved so the exit guards stop asking, and returns without
				// sending the new one. On success the slot is cleared, so addMainSongs below sends
				// the new selection.
				if (cat.equalsIgnoreCase("hupaEnter")) {
					dnld = new Json(
							"http://www.musicbox-server.example/androidConnection/androidRemoveSong.asp?coupleId="
									+ couple.getId().replace(" ", "%20")
									+ "&songId="
									+ Couples.getHupaEnterChoice().getSongId()
									.replace(" ", "%20"));
					while (dnld.isConnecting()) {
					}
					if (!dnld.isConnection()) {
						makeDialog2("נראה כי אין חיבור לרשת,\n"
								+ "אנא בדוק את החיבור ונסה שנית\n" + "קוד שגיאה 9.",exit);
						isAllSaved = true;
						return;
					} else
						Couples.setHupaEnterChoice(null);
				}
				if (cat.equalsIgnoreCase("hupaExit")) {
					dnld = new Json(
							"http://www.musicbox-server.example/androidConnection/androidRemoveSong.asp?coupleId="
									+ couple.getId().replace(" ", "%20")
									+ "&songId="
									+ Couples.getHupaExitChoice().getSongId().replace(" ", "%20"));
					while (dnld.isConnecting()) {
					}
					if (!dnld.isConnection()) {
						makeDialog2("נראה כי אין חיבור לרשת,\n"
								+ "אנא בדוק את החיבור ונסה שנית\n" + "קוד שגיאה 10.",exit);
						isAllSaved = true;
						return;
					} else
						Couples.setHupaExitChoice(null);
				}
				if (cat.equalsIgnoreCase("slow1")) {
					dnld = new Json(
							"http://www.musicbox-server.example/androidConnection/androidRemoveSong.asp?coupleId="
									+ couple.getId().replace(" ", "%20") + "&songId="
									+ Couples.getSlowChoice().getSongId().replace(" ","%20"));
					while (dnld.isConnecting()) {
					}
					if (!dnld.isConnection()) {
						makeDialog2("נראה כי אין חיבור לרשת,\n"
								+ "אנא בדוק את החיבור ונסה שנית\n" + "קוד שגיאה 11.",exit);
						isAllSaved = true;
						return;
					} else
						Couples.setSlowChoice(null);
				}
				addMainSongs(exit);
				// info takes precedence over exit when choosing where to go next.
				if(info){
					if(mediaPlayer != null)
						mediaPlayer.stop();
					Intent intent = new Intent(CategoryActivity.this,InfoPageActivity.class);
					startActivity(intent);
					finish();
				}
				else{
					if(exit){
						if(mediaPlayer != null)
							mediaPlayer.stop();
						Intent intent = new Intent(CategoryActivity.this,HomeMenueActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		confirm.setCancelable(true);
		confirm.setNegativeButton("ביטול", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isAllSaved = false;
			}
		});
		AlertDialog confirmDialog = confirm.create();
		confirmDialog.show();
	}

	public void addSongHandler(final boolean exit, final boolean info) {
		String cat = savedInfo.getString("category", "");
		if (checkedSongs.size() > 0) {
			for (int i = 0; i < checkedSongs.size(); i++) {
				if (cat.equalsIgnoreCase("rekaEnglish") || 
						cat.equalsIgnoreCase("rekaHebrew")) {
					// Only the last song may get exit false, so only it can restart the activity:
					// with three ticks and exit false, songs 0 and 1 are sent with true and song 2
					// with false.
					addBackgroundSongs(checkedSongs.get(i),exit || i < checkedSongs.size() - 1);
				} else {
					addDanceSongs(checkedSongs.get(i),exit || i < checkedSongs.size() - 1);
				}
				// Stops at the first failed request or full list, leaving the remaining ticks in
				// checkedSongs for a later save.
				if(checkConnection == false)
					return;
				if(isListFull){
					makeDialog2("רשימת השירים מלאה!\nניתן לערוך את רשימת השירים\nבדף 'הבחירות שלכם'.",exit);
					return;
				}
			}
			// Reached only when the loop handled every ticked song; clearing the list and setting
			// isAllSaved lets the exit guards leave without asking.
			checkedSongs.removeAll(checkedSongs);
			isAllSaved = true;
		}
		if(info){
			if (mediaPlayer != null)
				mediaPlayer.stop();
			Intent intent = new Intent(this, InfoPageActivity.class);
			startActivity(intent);
			finish();
		}
		else{
			if(exit){
				if (mediaPlayer != null)
					mediaPlayer.stop();
				Intent intent = new Intent(this, HomeMenueActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	public void addSongHandler2(final boolean exit, final boolean info) {
		String cat = savedInfo.getString("category", "");
		for (int s = 0; s < songs.size(); s++) {
			for (int i = 0; i < checkedSongs.size(); i++) {
				if (songs.get(s).getFileName()
						.equalsIgnoreCase(checkedSongs.get(i).getFileName())) {
					if (cat.equalsIgnoreCase("rekaEnglish") || cat.equalsIgnoreCase("rekaHebrew")) {
						addBackgroundSongs(checkedSongs.get(i),exit);
					} else {
						addDanceSongs(checkedSongs.get(i),exit);
					}
					break;
				} else {
					if (cat.equalsIgnoreCase("rekaEnglish") || cat.equalsIgnoreCase("rekaHebrew")) {
						for (int d = 0; d < Couples.backgroundSongList.size(); d++) {
							if (songs.get(s).getFileName()
									.equalsIgnoreCase(
											Couples.backgroundSongList.get(d)
											.getFileName())) {
								removeBackgroundSong(Couples.backgroundSongList
										.get(d));
							}
						}
					} else {
						for (int d = 0; d < Couples.danceSongList.size(); d++) {
							if (songs.get(s).getFileName()
									.equalsIgnoreCase(
											Couples.danceSongList.get(d)
											.getFileName())) {
								removeDanceSong(Couples.danceSongList.get(d));
							}
						}
					}
				}
			}
		}
		if (checkConnection == true){
			if(isListFull)
				makeDialog2("רשימת השירים מלאה!\nניתן לערוך את רשימת השירים\nבדף 'הבחירות שלכם'.",exit);
			else{
				isAllSaved = true;
				if (info) {
					if (mediaPlayer.isPlaying())
						mediaPlayer.stop();
					checkedSongs.removeAll(checkedSongs);
					Intent intent = new Intent(this, InfoPageActivity.class);
					startActivity(intent);
					finish();
				} else {
					if(exit){
						Intent intent = new Intent(this, HomeMenueActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}
	}

	private void removeDanceSong(Song removeSong) {
		Toast.makeText(this, "DanceSongRemoved:" + removeSong.getSongTitle(),
				Toast.LENGTH_SHORT).show();
	}

	private void removeBackgroundSong(Song removeSong) {
		Toast.makeText(this, "RekaSongRemoved:" + removeSong.getSongTitle(),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads assets/<folder>.jpg and returns it scaled to the given size plus small adjustments;
	 * under 8 inches the last matching branch wins. At 420 dpi on a 1080-pixel-wide screen, the
	 * first branch scales to the exact size and the second rescales 8 wider and 12 taller, so a
	 * 120 by 135 play icon ends up 128 by 147.
	 */
	public Bitmap makeImage(String folder, float height, float width) {
		AssetManager mngr = this.getAssets();
		InputStream is;
		Drawable myPic = null;
		Bitmap bitmap = null, scaledBmp = null;
		try {
			is = mngr.open(folder + ".jpg");
			myPic = Drawable.createFromStream(is, null);
			is.close();
			bitmap = ((BitmapDrawable) myPic).getBitmap();

			// Under 8 inches, a density of exactly 300 or 350 on a screen narrower than 800 pixels
			// matches none of these branches and the method returns null, as it also does when the
			// asset fails to open.
			if(screenInches < 8){
				if (((density > 300 && density < 350) || (density > 350))) {
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				}
				if (density < 400 && this.width >= 800) {
					width = width+8;
					height = height+12;
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				}

				if (density < 300 || (density > 300 && density < 350 && this.width < 500)) {
					height = height-4;
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				}
			}
			else{
				// From 8 inches up, only screens under 300 dpi get 3 extra pixels in each
				// direction; all others get the exact size.
				if(density < 300){
					width+=3;
					height+=3;
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
				}
				else
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
							(int) height, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return scaledBmp;

	}
	/**
	 * Returns a base size adjusted for density and then multiplied by the width factor; the last
	 * matching branch wins. At 5 inches, 420 dpi and 1080 pixels wide, 24 becomes 20 and then 30.
	 * Under 8 inches, a density strictly between 300 and 350 keeps the base size, and a density of
	 * exactly 300 or 350 on a screen under 800 pixels matches no branch and returns 0.
	 */
	private float adjustFontSize(int generalFontSize){
		float fontSize = 0;

		int width = getResources().getDisplayMetrics().widthPixels;
		int density = Resources.getSystem().getDisplayMetrics().densityDpi;
		float generalWidth = width / 720.0f;

		if(screenInches < 8){
			if (density > 350 || (density < 400 && width >= 800)) {
				fontSize = generalFontSize-4;
			}
			if (density < 300 || (density > 300 && density < 350 && width < 500)) {
				fontSize = generalFontSize+3;
			}
			if(density > 300 && density < 350)
				fontSize = generalFontSize;
		}
		else{
			// Screens of 8 inches and up add 10 to the base size before scaling.
			fontSize = generalFontSize+10;
		}

		return fontSize*generalWidth;
	}

	private View.OnClickListener infoButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (isButtonPressed == false) {
				isButtonPressed = true;
				// Stores infoFrom as 1 for the info page. It then runs the same checks as the home
				// button, but heads to the info page and calls exitDialog with true.
				editor = savedInfo.edit();
				editor.putString("infoFrom", "1");
				editor.commit();

				if (!isRadio) {
					if (isChoice && !isAllSaved && checkedSongs.size() > 0) {
						exitDialog(true);
						isButtonPressed = false;
					} else {
						if (mediaPlayer != null)
							mediaPlayer.stop();
						Intent intent = new Intent(CategoryActivity.this,InfoPageActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					if (grg.isChoice && !isAllSaved) {
						exitDialog(true);
						isButtonPressed = false;
					} else {
						if (mediaPlayer != null)
							mediaPlayer.stop();
						Intent intent = new Intent(CategoryActivity.this,InfoPageActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}
	};


	private View.OnClickListener homeButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Same guard as onBackPressed without touching isPlayButtonPressed: unsaved ticks or
			// an unsaved radio selection open exitDialog; otherwise preview stops and the home
			// menu opens.
			if (isButtonPressed == false) {
				isButtonPressed = true;
				if (!isRadio) {
					if (isChoice && !isAllSaved && checkedSongs.size() > 0) {
						exitDialog(false);
						isButtonPressed = false;
					} else {
						if (mediaPlayer != null)
							mediaPlayer.stop();
						Intent intent = new Intent(CategoryActivity.this,HomeMenueActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					if (grg.isChoice && !isAllSaved) {
						exitDialog(false);
						isButtonPressed = false;
					} else {
						if (mediaPlayer != null)
							mediaPlayer.stop();
						Intent intent = new Intent(CategoryActivity.this,HomeMenueActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}
	};

	private View.OnClickListener saveButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Sets isAllSaved before any dialog, so the exit guards treat the screen as saved
			// unless a dialog's cancel clears it again. Checkbox mode saves ticks through
			// makeDialogSongs without leaving. Radio mode saves to an empty slot through
			// makeDialogMainSongs, or offers replaceDialog when the slot is filled.
			if (isButtonPressed == false) {
				isButtonPressed = true;
				isAllSaved = true;
				String cat = savedInfo.getString("category", "");
				if(checkedSongs.isEmpty() == false){
					if(isChoice && !isRadio){
						makeDialogSongs(false, false);
						isButtonPressed = false;
					}
				}
				else{
					// In checkbox mode an empty tick list only shows a short notice that no new
					// songs were chosen.
					if(!isRadio)
						Toast.makeText(CategoryActivity.this, "לא נבחרו שירים חדשים",Toast.LENGTH_SHORT).show();
					isButtonPressed = false;
				}

				if (isRadio) {
					if(grg.getNomOfSong() >= 0){
						if (cat.equalsIgnoreCase("hupaEnter") && Couples.getHupaEnterChoice() == null
								|| cat.equalsIgnoreCase("hupaExit") && Couples.getHupaExitChoice() == null
								|| cat.equalsIgnoreCase("slow1") && Couples.getSlowChoice() == null) {
							makeDialogMainSongs("בחרתם בשיר:\n"
									+ songs.get(grg.getNomOfSong()).getSongTitle()
									+ " - "
									+ songs.get(grg.getNomOfSong()).getSongArtist()
									+ ".\nתוכלו לראות את רשימת השירים\n"
									+ "המלאה בדף 'הבחירות שלכם'.",false);
							isButtonPressed = false;
						}
						// The dialog above is asynchronous, so when the slot was empty the replace
						// check below still sees it empty and shows nothing more.
						isChoice = true;
					}
					// In radio mode, with no selection and no earlier choice, a short notice says
					// that no song was picked.
					if (isChoice == false){
						Toast.makeText(CategoryActivity.this,
								"לא נבחר שיר", Toast.LENGTH_SHORT).show();
						isButtonPressed = false;
					}

					if (isChoice) {
						if(cat.equalsIgnoreCase("hupaEnter") && Couples.getHupaEnterChoice() != null 
								|| cat.equalsIgnoreCase("hupaExit") && Couples.getHupaExitChoice() != null
								|| cat.equalsIgnoreCase("slow1") && Couples.getSlowChoice() != null){
							replaceDialog(false, false);
							isButtonPressed = false;
						}
					}
				}
			}
		}
	};
}
