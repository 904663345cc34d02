/*
 * Shows a static help page inside the home-menu layout, sizing images and text from the screen's
 * pixel size, density and diagonal in inches. onCreate stores those metrics in fields before
 * setPage runs, because makeImage and adjustFontSize read them. setinfo then inflates a second
 * layout of thirteen text views and appends it to the table from the main layout. The page is left
 * by the back key or by the home and choices buttons. The "infoFrom" preference picks where back
 * leads; the buttons reset it to "0", and so does back when it was "1". isButtonPressed lets only
 * the first home or choices tap act.
 */
package com.quatevik.musicbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class InfoPageActivity extends Activity {

	private ImageView bottomLogo;
	private ImageView speakerImageLeft;
	private ImageButton homeButton;
	private ImageButton choicesButton;
	private ImageButton helpButton;
	private TextView helloTxt;
	private TableLayout infoTable;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	private TextView tv7;
	private TextView tv8;
	private TextView tv9;
	private TextView tv10;
	private TextView tv11;
	private TextView tv12;
	private TextView tv13;
	/**
	 * Ratio of the screen to a 1280 by 720 reference layout. Every image size in setPage is
	 * multiplied by these; on a 1080-wide screen generalWidth is 1.5, so a 150-wide button becomes
	 * 225 pixels.
	 */
	private float generalHeight;
	private float generalWidth;
	private int height;
	private int width;
	public SharedPreferences savedInfo;
	/**
	 * Diagonal rounded to one decimal. makeImage and adjustFontSize take a separate branch at 8
	 * inches or more, and setPage uses a smaller title above 8.
	 */
	private double screenInches;
	
	private ProgressDialog progress = null;
	/**
	 * Set by the home or choices tap and never cleared here, so every later tap, the info toast
	 * included, is ignored for the rest of the activity's life.
	 */
	private boolean isButtonPressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.home_menue_activity);

		savedInfo = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		
		infoTable = (TableLayout) findViewById(R.id.homeWraper);
		helloTxt = (TextView) findViewById(R.id.homeTextView);
		speakerImageLeft = (ImageView) findViewById(R.id.homeLeftSpeakerImageView);
		homeButton = (ImageButton) findViewById(R.id.homeHomeImageButton);
		helpButton = (ImageButton) findViewById(R.id.homeInfoImageButton);
		bottomLogo = (ImageView) findViewById(R.id.homeLogoImageView);
		choicesButton = (ImageButton) findViewById(R.id.homeChoicesButton);
		
		choicesButton.setOnClickListener(ChoicesButtonListener);

		height = this.getResources().getDisplayMetrics().heightPixels;
		width = this.getResources().getDisplayMetrics().widthPixels;

		generalHeight = height / 1280f;
		generalWidth = width / 720f;

		// Find screen size

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Diagonal by Pythagoras on the sides in inches, each taken as pixels over dots per inch.
		// At 320 dpi, 720 by 1280 pixels gives 2.25 and 4.0 inches, so sqrt(5.0625 + 16) ≈ 4.59.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		screenInches = Math.sqrt(x + y);
		Log.d("debug", "Screen inches : " + screenInches);
		// Rounds to one decimal: 4.589 becomes 45.89, rounds to 46, and gives 4.6.
		screenInches = Math.round(screenInches * 10)/10.0;

		// Volume keys then adjust the music stream while this page is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setPage();
	}

	@Override
	public void onBackPressed() {

		// "1" leads back to CategoryActivity and resets the flag, so a later visit returns home.
		// Any other value, including a missing key (default ""), returns to HomeMenueActivity.
		if (savedInfo.getString("infoFrom", "").equalsIgnoreCase("1")) {

			Intent intent = new Intent(this, CategoryActivity.class);
			startActivity(intent);

			Editor editor = savedInfo.edit();
			editor.putString("infoFrom", "0");
			editor.commit();
			finish();

		} else {
			Intent intent = new Intent(this, HomeMenueActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void setPage() {

		Random r = new Random();
		int picNumber = r.nextInt(20);
		String s = "" + picNumber;
		// Sets the 26 base first; on screens above 8 inches the next call overrides it with 25.
		helloTxt.setTextSize(adjustFontSize(26));
		
		if (screenInches > 8) {
			helloTxt.setTextSize(adjustFontSize(25));
		}
		helloTxt.setText("הסבר על המערכת");
		// Top banner spanning the full 720 reference width and 213 reference rows, loaded from the
		// asset named "top2".
		Bitmap leftSpeaker = makeImage("images/Music-box-android/top" + "2",
				213f * generalHeight, 720f * generalWidth);
		speakerImageLeft.setImageBitmap(leftSpeaker);

		// home button
		Bitmap home = makeImage("images/Music-box-android/home",
				150f * generalHeight, 150f * generalWidth);
		homeButton.setImageBitmap(home);
		homeButton.setOnClickListener(homeButtonLisesner);

		// info button
		Bitmap info = makeImage("images/Music-box-android/info",
				150f * generalHeight, 150f * generalWidth);
		helpButton.setImageBitmap(info);
		helpButton.setOnClickListener(infoButtonListener);

		// bottom logo
		Bitmap ButtomLogo = makeImage("images/kangaroo-logo3",
				119f * generalHeight, 308f * generalWidth);
		bottomLogo.setImageBitmap(ButtomLogo);

		// Choise button
		Bitmap choise = makeImage("images/Music-box-android/choices",
				150f * generalHeight, 390f * generalWidth);
		choicesButton.setImageBitmap(choise);

		// Runs last; infoTable must already have been found in onCreate.
		setinfo();

	}

// Presents text info
	private void setinfo() {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, since it is attached by addView below.
		View infoView = inflater.inflate(R.layout.info_page, null);

		tv1 = (TextView) infoView.findViewById(R.id.infoTextView1);
		tv2 = (TextView) infoView.findViewById(R.id.infoTextView2);
		tv3 = (TextView) infoView.findViewById(R.id.infoTextView3);
		tv4 = (TextView) infoView.findViewById(R.id.infoTextView4);
		tv5 = (TextView) infoView.findViewById(R.id.infoTextView5);
		tv6 = (TextView) infoView.findViewById(R.id.infoTextView6);
		tv7 = (TextView) infoView.findViewById(R.id.infoTextView7);
		tv8 = (TextView) infoView.findViewById(R.id.infoTextView8);
		tv9 = (TextView) infoView.findViewById(R.id.infoTextView9);
		tv10 = (TextView) infoView.findViewById(R.id.infoTextView10);
		tv11 = (TextView) infoView.findViewById(R.id.infoTextView11);
		tv12 = (TextView) infoView.findViewById(R.id.infoTextView12);
		tv13 = (TextView) infoView.findViewById(R.id.infoTextView13);
		tv1.setTextSize(adjustFontSize(18));
		tv2.setTextSize(adjustFontSize(18));
		tv3.setTextSize(adjustFontSize(18));
		tv4.setTextSize(adjustFontSize(18));
		tv5.setTextSize(adjustFontSize(18));
		tv6.setTextSize(adjustFontSize(18));
		tv7.setTextSize(adjustFontSize(18));
		tv8.setTextSize(adjustFontSize(18));
		tv9.setTextSize(adjustFontSize(18));
		tv10.setTextSize(adjustFontSize(18));
		tv11.setTextSize(adjustFontSize(18));
		tv12.setTextSize(adjustFontSize(18));
		tv13.setTextSize(adjustFontSize(18));

		// Appended after the table's existing children; each call to setinfo would add another
		// copy.
		infoTable.addView(infoView);

	}

	/**
	 * Loads "<folder>.jpg" from assets and scales it to the requested size, adjusted for density
	 * and screen width. The checks run in order, and each match rebuilds from the original bitmap,
	 * so the last match wins and carries any earlier increments to width and height. Because
	 * height and width are floats cast with (int), fractions are dropped: 150 × 1.5 = 225 stays
	 * 225, but 119 × 1.6875 = 200.8 becomes 200.
	 */
	public Bitmap makeImage(String folder, float height, float width) {

		// Density comes from the system-wide display metrics, while this.width is the pixel width
		// stored in onCreate; the parameters height and width hide the fields.
		int density = Resources.getSystem().getDisplayMetrics().densityDpi;
		
		AssetManager assets = this.getAssets();
		Bitmap scaledBmp = null;
		try {
			InputStream is = assets.open(folder + ".jpg");
			Drawable myPic = Drawable.createFromStream(is, null);
			is.close();
			Bitmap bitmap = ((BitmapDrawable) myPic).getBitmap();
			
			if (screenInches < 8) {
			
			// With 320 dpi, a 720-wide screen and 5 inches, only this branch matches and the image
			// keeps the requested size.
			if (density > 300 && density < 350 ||(density > 350)) {
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
						(int) height, true);
			}

			// At 320 dpi on a 1080 by 1920 screen, the home button is first 225 by 225, then this
			// adds 8 to the width and 12 to the height and rescales to 233 by 237.
			if ((density < 400)&&(this.width >= 800)) {
				width += 8;
				height += 12;
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
						(int) height, true);
			}

			
			// && binds tighter than ||, so any density below 300 qualifies whatever the width,
			// while 300 to 350 also needs a width under 500. At 240 dpi on an 800-wide screen, the
			// previous branch adds 8 and 12, then this takes 4 off the height.
			if ((density < 300) || (density > 300 && density < 350)&&(this.width<500)) {
				height -= 4;
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
						(int) height, true);
			}
			}
			else {

				// 8 inches or more: below 300 dpi both sides grow by 3, otherwise the exact
				// requested size is used.
				if(density < 300) {
				width += 3;
				height += 3;
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
						(int) height, true);
				}
				else{
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) width,
						(int) height, true);	
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return scaledBmp;
	}

	// Adjust the scale

	private float adjustFontSize(int generalFontSize) {
		// Starts from 0. Under 8 inches, three checks run in order and the last match sets the
		// size. The result is multiplied by the screen's width over 720, so text scales with width
		// like the images.
		float fontSize = 0;
		int width = this.getResources().getDisplayMetrics().widthPixels;
		int density = Resources.getSystem().getDisplayMetrics().densityDpi;
		float generalWidth = width / 720f;

		if(screenInches<8){
		// Parsed as density > 350 OR (density < 400 AND width >= 800). At 480 dpi and 1080 pixels
		// wide, an 18 base becomes 14, and 14 × 1.5 = 21.
		if ((density > 350) || (density < 400)&&(width>=800)) {
			fontSize = generalFontSize - 4;
		}
		
		
		
		if ((density < 300) || (density > 300 && density < 350)&&(width<500)) {
			fontSize = generalFontSize + 3;
		}

		// Between 300 and 350 dpi this always restores the base size, overriding both earlier
		// checks. At 320 dpi and 720 pixels wide, 18 stays 18 × 1.0.
		if (density > 300 && density < 350) {
			fontSize = generalFontSize;
		}
		}
		else{
			// A base of 18 on a 1200-wide tablet becomes 28 × 1.667 ≈ 46.7.
			fontSize = generalFontSize + 10;
		}
		
		// setTextSize with a float takes scaled pixels, so the user's font scale still applies on
		// top of this.
		return (fontSize * generalWidth);
	}

	/**
	 * Resets "infoFrom", shows a bare spinner and starts ChoicesActivity. This activity finishes
	 * only when a 6-second countdown ends, so the spinner stays up while the next screen launches;
	 * the one-second ticks do nothing.
	 */
	private View.OnClickListener ChoicesButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			if(!isButtonPressed){
				
				isButtonPressed = true;
				
				Editor editor;
				editor = savedInfo.edit();
				editor.putString("infoFrom", "0");
				editor.commit();
				
				// Present progress Dialog

				progress = ProgressDialog.show(InfoPageActivity.this, null, null);
				// show was given null title and message, so the dialog's content is replaced by a
				// bare ProgressBar.
				progress.setContentView(new ProgressBar(InfoPageActivity.this));
				progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				Intent intent = new Intent(InfoPageActivity.this,ChoicesActivity.class);
				startActivity(intent);
				new CountDownTimer(6000, 1000) {
					public void onTick(long millisUntilFinished) {
					}
					public void onFinish() {
						progress.dismiss();
						finish();
					}
				}.start();
			}
		}
	};

	/**
	 * Unlike the choices button, this leaves at once with no spinner or delay.
	 */
	private View.OnClickListener homeButtonLisesner = new View.OnClickListener() {

		public void onClick(View v) {

			if(!isButtonPressed){
				
				isButtonPressed = true;
				Editor editor;
				editor = savedInfo.edit();
				editor.putString("infoFrom", "0");
				editor.commit();
				Intent intent = new Intent(InfoPageActivity.this,HomeMenueActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * Only shows a toast telling the user they are already on this page. It does not set
	 * isButtonPressed, so it can repeat until another button is tapped.
	 */
	private View.OnClickListener infoButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			if(!isButtonPressed){
				if(!isButtonPressed){
					Toast toast = Toast.makeText(InfoPageActivity.this, "אתם נמצאים בדף המידע.", Toast.LENGTH_SHORT);
					toast.show();
				}
			}

		}
	};
	
	
	
}
