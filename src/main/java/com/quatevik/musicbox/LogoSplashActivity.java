/*
 * Runs a timed splash sequence while a background JSON request checks the couple details saved in
 * preferences, then opens the home menu or the entry page. onCreate loads preferences, sounds and
 * screen ratios and builds a Couples object. holdAtFirst starts the request and a chain of Handler
 * delays: 700 ms to the logo, 1000 ms to the signature, 1000 plus 400 ms to the rotation and 500
 * ms to the decision, about 3.6 seconds in all. checkWhereToGo reads the result only then; a
 * request still running reads as false and leads to the entry page. The back key is ignored, so
 * the chain cannot be left halfway.
 */
package com.quatevik.musicbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LogoSplashActivity extends Activity {

	private ImageView SplashLogoImageView;
	private TextView quatevik;
	private Animation scaleAnimation;
	private Animation rotateAnimation;
	private SoundPool soundPool;
	private int firstSound;
	private int secondSound;
	private Song hupaEnterSong;
	private Song hupaExitSong;

	private Song danceSong;
	private Song rekaSong;
	private Song slowSong;
	private ArrayList<String> songIdResultList = new ArrayList<String>();
	private ArrayList<Song> backgroundSongList = new ArrayList<Song>();
	public SharedPreferences savedInfo;
	private Couples couple;
	private ArrayList<Song> danceSongList = new ArrayList<Song>();
	private boolean isRunning = true;
	private float generalHeight;
	private float generalWidth;
	private int height;
	private int width;
	private Download dnld;
	private ProgressBar progress;

	private Json checkCouple;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		savedInfo = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		getWindow().setWindowAnimations(-1);

		setContentView(R.layout.splash_logo_activity);

		// Initiate fields
		SplashLogoImageView = (ImageView) findViewById(R.id.splashLogoImageView);
		quatevik = (TextView) findViewById(R.id.splashQuatevikTextView2);
		scaleAnimation = AnimationUtils.loadAnimation(this,R.anim.page1_anima);
		scaleAnimation.setRepeatCount(600);
		
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anima);
		rotateAnimation.setRepeatCount(600);

		// for sound pool
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		firstSound = soundPool.load(this, R.raw.space2, 2);
		secondSound = soundPool.load(this, R.raw.sound5, 1);

		height = this.getResources().getDisplayMetrics().heightPixels;
		width = this.getResources().getDisplayMetrics().widthPixels;

		//set general param according to screen size and Dpi	
		generalHeight = height / 1280f;
		generalWidth = width / 720f;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		hupaEnterSong = new Song();
		hupaExitSong = new Song();
		slowSong = new Song();

		initCouple();
		
		holdAtFirst();

	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	// Init couple from shared preferences
	
	private void initCouple() {

		// The same keys feed the request URL in holdAtFirst; missing keys become "".
		String weddingDateDay = savedInfo.getString("weddingDateDay", "");
		String weddingDateMounth = savedInfo.getString("weddingDateMounth", "");
		String weddingDateYear = savedInfo.getString("weddingDateYear", "");
		String couplePassword = savedInfo.getString("couplePassword", "");
		String id = savedInfo.getString("id", "");
		String groomFirstName = savedInfo.getString("groomFirstName", "");
		String brideFirstName = savedInfo.getString("brideFirstName", "");
		String groomFamilyName = savedInfo.getString("groomFamilyName", "");
		String brideFamilyName = savedInfo.getString("brideFamilyName", "");

		couple = new Couples(weddingDateDay, weddingDateMounth, weddingDateYear, couplePassword, id,
				groomFirstName, brideFirstName, groomFamilyName, brideFamilyName);

	}
	
	// start json request

	private void holdAtFirst() {
		
		 // The date parts only have spaces replaced by %20, while the password goes through
		 // Uri.encode, which also escapes characters such as & and = that would otherwise break
		 // the query string.
		 checkCouple = new Json("http://www.server.example/androidConnection/androidConnection.asp?weddingDateDay="
					+ savedInfo.getString("weddingDateDay", "").replace(" ","%20") + "&weddingDateMounth="
					+ savedInfo.getString("weddingDateMounth", "").replace(" ", "%20") + "&weddingDateYear="
					+ savedInfo.getString("weddingDateYear", "").replace(" ", "%20") + "&couplePassword="
					+ Uri.encode(savedInfo.getString("couplePassword", "")));
		

		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				activateLogo();
			}
		}, 700);
	}

	// Put music box logo on screen

	private void activateLogo() {
		soundPool.play(firstSound, 1, 1, 1, 0, 1f);
		quatevik.setTextSize(adjustFontSize(18));
		quatevik.setTextColor(Color.WHITE);
		quatevik.setText("by Studio...");
		Bitmap logoBmp = makeImage("images/","music-box-logo2",412f * generalHeight,589f * generalWidth);
		SplashLogoImageView.setImageBitmap(logoBmp);
		SplashLogoImageView.startAnimation(scaleAnimation);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				quatevik();
			}
		}, 1000);
	}
	
	// Make the signature text appear

	@SuppressLint("NewApi")
	public void quatevik() {
		quatevik.setTextColor(Color.DKGRAY);
		quatevik.setText("by Studio...");
		quatevik.startAnimation(scaleAnimation);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				holdBeforeRotate();

			}
		}, 1000);
	}
	
	private void holdBeforeRotate() {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				rotateLogo();
			}
		}, 400);
	}


	// Rotate logo animation

	public void rotateLogo() {
		soundPool.play(secondSound, 1, 1, 1, 0, 1f);
		quatevik.setText("");
		SplashLogoImageView.startAnimation(rotateAnimation);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				checkWhereToGo();
			}
		}, 500);
	}

	// check if couple or not checked. go to ENTER PAGE. if checked go to HOMEMENUE

		public void checkWhereToGo() {
			// Both a non-empty server result and a stored, non-empty id are needed to skip the
			// entry page.
			if (checkCouple.isValidateCouple() && !savedInfo.getString("id", "").equalsIgnoreCase("")) {
				goToHomeMenue();
			} else {
				goToEnterPage();
			}

		}

		public void goToEnterPage() {
			Intent intent = new Intent(this, EnterPageActivity.class);
			startActivity(intent);
			finish();
		}

		public void goToHomeMenue() {
			Intent intent = new Intent(this, HomeMenueActivity.class);
			startActivity(intent);
			finish();
		}

	
		// try later dialog
		
		public void makeDialog(String msg) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			TextView txt = new TextView(this);
			txt.setText(msg);
			txt.setPadding(10, 10, 10, 10);
			txt.setTextSize(adjustFontSize(18));
			txt.setTextColor(Color.WHITE);
			txt.setGravity(Gravity.CENTER);
			builder.setTitle(null);
			builder.setView(txt);
			builder.setCancelable(true);

			// When the request failed with an I/O error, OK opens the home menu and closes the
			// splash; otherwise OK only closes the dialog.
			if (checkCouple.isConnection()) {
				builder.setNegativeButton("אישור", null);
			} else {
				builder.setNegativeButton("אישור",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {

								Intent intent = new Intent(
										LogoSplashActivity.this,
										HomeMenueActivity.class);
								startActivity(intent);
								finish();

							}
						});

			}

			AlertDialog confirmDialog = builder.create();
			confirmDialog.show();

		}

		/**
		 * The path is folder, asset and ".jpg" joined, such as "images/music-box-logo2.jpg". The
		 * bitmap is scaled once unconditionally, then rebuilt by each matching branch, the last
		 * one winning. At 420 dpi on a 1080 by 1920 screen, only the first branch matches, so the
		 * logo is 883 by 618.
		 */
		public Bitmap makeImage(String folder, String asset, float height,float width) {

			int density = Resources.getSystem().getDisplayMetrics().densityDpi;

			AssetManager assets = this.getAssets();
			Bitmap scaledBmp = null;
			try {
				InputStream is = assets.open(folder+ asset + ".jpg");
				Drawable myPic = Drawable.createFromStream(is, null);
				is.close();
				Bitmap bitmap = ((BitmapDrawable) myPic).getBitmap();
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,(int) height, true);
				if ((density > 300 && density < 350)||(density > 350)) {
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,(int) height, true);
				}

				if ((density < 400)&&(this.width >= 800)) {
					width += 12;
					height += 12;
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,(int) height, true);
				}

				// && binds tighter than ||: any density below 300 matches, while 300 to 350 also
				// needs a width under 500. A match after the previous branch keeps its +12 and
				// takes 4 off the height.
				if ((density < 300) || (density > 300 && density < 350)&&(this.width < 500)) {
					height -= 4;
					scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,(int) height, true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return scaledBmp;
		}

		// scale font size.
		
		private float adjustFontSize(int generalFontSize) {
			// Unlike InfoPageActivity, there is no screen-inches branch. The checks run in order,
			// the last match wins, and the result is multiplied by width over 720. At 480 dpi and
			// 1080 wide, 18 becomes 14, then 21.
			float fontSize = 0;
			int density = Resources.getSystem().getDisplayMetrics().densityDpi;

			if ((density > 350)|| (density < 400)&& (width >= 800)) {
				fontSize = generalFontSize - 4;
			}

			if ((density < 300) || (density > 300 && density < 350)&& (width < 500)) {
				fontSize = generalFontSize + 3;
			}

			if (density > 300 && density < 350) {
				fontSize = generalFontSize;
			}

			return (fontSize * generalWidth);
		}

	
	}
