/*
 * Builds the app's home menu screen. It reads the stored couple details from the default shared
 * preferences and works out scale factors by comparing the screen's pixel size with a 720x1280
 * reference size and with the screen's diagonal in inches. It uses these to size the JPG assets
 * for the header, the buttons and a seven-row grid of category buttons. Tapping a category or the
 * choices button shows a spinner and starts the next activity, then finishes this one after a
 * 6-second timer. The shared isButtonPressed flag lets only one of these navigations start.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Every asset image and font size here is scaled from the pixel, density and inch values worked
 * out in onCreate, so those must be set before setPage or setTable runs.
 */
@TargetApi(11) public class HomeMenueActivity extends Activity {

	private TextView helloTxt;
	private ImageView speakerImageLeft;
	private ImageButton homeButton;
	private ImageButton helpButton;
	private ImageButton catImag1;
	private ImageButton catImag2;
	private ImageButton catImag3;
	private ImageButton choicesButton;
	private TableLayout spreadCategories;
	private List<String> categories;
	private ImageView bottomLogo;
	Couples couple;
	protected Download dnld;
	private Drawable drbl;
	/**
	 * Screen size as a ratio of the 1280x720 reference: a 1080x1920 screen gives 1.5 for both
	 * fields, so a 150 px reference button becomes 225 px.
	 */
	private float generalHeight;
	private float generalWidth;
	private ProgressDialog progressBar;
	private int progressBarStatus = 0; 
	private boolean wasPressed = false;
	protected Song hupaEnterSong = new Song();
	protected Song hupaExitSong = new Song();
	protected Song slowSong = new Song();
	protected Song danceSong = new Song();
	protected Song rekaSong = new Song();
	protected boolean isRunning = true;
	private int height;
	private int width;
	/**
	 * Screen diagonal in inches, rounded to one decimal. Values below 8 take the phone branches of
	 * the sizing methods, and other values take the tablet branches.
	 */
	private double screenInches;
	public SharedPreferences savedInfo;
	private ArrayList<String> songIdResultList = new ArrayList<String>();
	private ProgressDialog progress = null;
	/**
	 * Holds the decoded image before scaling. Both makeImage and makeTableImage overwrite it on
	 * every call.
	 */
	private Bitmap bitmap = null;
	/**
	 * Set by the navigation listeners before they start another activity, so that further taps and
	 * back presses are ignored.
	 */
	private boolean isButtonPressed = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Turns off window animations for this activity's window.
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.home_menue_activity);

		// Stored details are read from the app-wide default preferences, the same store that the
		// category listener writes to.
		savedInfo = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		helloTxt = (TextView) findViewById(R.id.homeTextView);
		speakerImageLeft = (ImageView) findViewById(R.id.homeLeftSpeakerImageView);
		homeButton = (ImageButton) findViewById(R.id.homeHomeImageButton);
		helpButton = (ImageButton) findViewById(R.id.homeInfoImageButton);
		bottomLogo = (ImageView) findViewById(R.id.homeLogoImageView);
		choicesButton = (ImageButton) findViewById(R.id.homeChoicesButton);
		choicesButton.setOnClickListener(ChoicesButtonListener);

		categories = new ArrayList<String>();
		spreadCategories = (TableLayout) findViewById(R.id.homeWraper);
		height = this.getResources().getDisplayMetrics().heightPixels;
		width = this.getResources().getDisplayMetrics().widthPixels;
		// Example: a 720x1280 screen gives 1.0 for both factors, and a 1440x2560 screen gives 2.0.
		generalHeight = height / 1280.0F;
		generalWidth = width / 720.0F;
		//this code check the Screen-Inches of Device
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Physical width in inches is pixels divided by dpi. At 720 px and 320 xdpi that is 2.25,
		// squared 5.0625; 1280/320 gives 4, squared 16; the root of 21.0625 is about 4.59.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		screenInches = Math.sqrt(x + y);
		Log.d("debug", "Screen inches : "+screenInches);
		// Rounds to one decimal: 4.589 becomes 45.89, rounds to 46, and is divided back to 4.6.
		screenInches = Math.round(screenInches*10);
		screenInches /= 10.0;
		//end of check screen-Inches
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// initCouple must run before setPage, which puts the couple's names in the greeting.
		// initCategories must run before setTable, which reads the list by index.
		initCouple();
		initCategories();
		setPage();
		setTable();
	}

	/**
	 * This method is called when the back button is pressed.
	 */
	public void onBackPressed() {
		// The flag is cleared as soon as exitDialog returns, because show() does not wait for an
		// answer. Back is therefore ignored only while a navigation listener holds the flag.
		if (!isButtonPressed) {
			isButtonPressed = true;
			exitDialog();
			isButtonPressed = false;
		}
	}

	/**
	 * This function initializes the couple class.
	 */
	public void initCouple() {
		// Keys that were never saved come back as empty strings, so the Couples object is always
		// built and never gets null fields.
		String weddingDateDay = savedInfo.getString("weddingDateDay", "");
		String weddingDateMounth = savedInfo.getString("weddingDateMounth", "");
		String weddingDateYear = savedInfo.getString("weddingDateYear", "");
		String couplePassword = savedInfo.getString("couplePassword", "");
		String id = savedInfo.getString("id", "");
		String groomFirstName = savedInfo.getString("groomFirstName", "");
		String brideFirstName = savedInfo.getString("brideFirstName", "");
		String groomFamilyName = savedInfo.getString("groomFamilyName", "");
		String brideFamilyName = savedInfo.getString("brideFamilyName", "");
		
		couple = new Couples(weddingDateDay, weddingDateMounth, weddingDateYear, couplePassword,
				 id, groomFirstName, brideFirstName, groomFamilyName, brideFamilyName);
	}

	/**
	 * This function initializes the all of the categories.
	 */
	private void initCategories() {

		// Adds 20 names in a fixed order. The order sets each name's grid position and the asset
		// file category-<name>.jpg that setTable loads for it.
		categories.add("hupaExit");
		categories.add("hupaEnter");
		categories.add("slow1");
		categories.add("alternative1");
		categories.add("chillOut");
		categories.add("hipHop");
		categories.add("hits");
		categories.add("hp1");
		categories.add("hr1");
		categories.add("mizrahi");
		categories.add("newWave");
		categories.add("rekaEnglish");
		categories.add("rekaHebrew");
		categories.add("russian1");
		categories.add("trance");
		categories.add("sixties1");
		categories.add("seventies1");
		categories.add("eighties1");
		categories.add("nineties1");
		categories.add("twotousend1");
	}

	/**
	 * This function sets the greeting text and the images and listeners
	 * of the page's buttons.
	 */
	private void setPage() {
	
		
		Random rnd = new Random();
		int picNumber = rnd.nextInt(20);
		String s = picNumber + "";

		// The size set here is replaced below on screens larger than 8 inches.
		helloTxt.setTextSize(adjustFontSize(20));
		if (screenInches > 8){
			helloTxt.setTextSize(adjustFontSize(18));
		}

		helloTxt.setText("שלום" +" " + couple.getBrideFirstName() + " ו" + couple.getGroomFirstName());
		// The header image spans the full screen width in pixels. Its height is the 213 px
		// reference scaled by generalHeight.
		Bitmap leftSpeaker = makeImage("images/Music-box-android/top2", 213*generalHeight, width);	
		speakerImageLeft.setImageBitmap(leftSpeaker);
		Bitmap home = makeImage("images/Music-box-android/home", 150*generalHeight, 150*generalWidth);
		homeButton.setImageBitmap(home);
		homeButton.setOnClickListener(homeButtonLisesner);
     
		Bitmap info = makeImage("images/Music-box-android/info", 150*generalHeight, 150*generalWidth);
		helpButton.setImageBitmap(info);
		helpButton.setOnClickListener(infoButtonListener);
		Bitmap ButtomLogo = makeImage("images/kangaroo-logo3", 119*generalHeight, 308*generalWidth);
		bottomLogo.setImageBitmap(ButtomLogo);
		Bitmap choise = makeImage("images/Music-box-android/choices", 150*generalHeight, 390*generalWidth);
		choicesButton.setImageBitmap(choise);

	}

	/**
	 * This function adds the rows to the table and calls the menueButtonListener
	 * This function sets the image of each category to the image button of each category.
	 */
	private void setTable() {

		// count moves through categories three cells per row. Seven rows hold 21 cells for 20
		// names: rows 1 to 6 use indexes 0 to 17, and row 7 uses 18 and 19 and then reaches 20 for
		// its third cell.
		int count = 0;
		for (int i = 1; i <= 7; i++) {

			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View categoryMenuView;
			// Each row is inflated without a parent and attached only when it is added to the
			// table at the end of the loop.
			categoryMenuView = inflater.inflate(R.layout.menue_row, null);
			catImag1 = (ImageButton) categoryMenuView
					.findViewById(R.id.rowTableImageButton);

			catImag2 = (ImageButton) categoryMenuView
					.findViewById(R.id.rowTableImageButton2);

			catImag3 = (ImageButton) categoryMenuView
					.findViewById(R.id.rowTableImageButton3);

			// The catImag fields are replaced in every row. Each listener keeps its own index and
			// button.
			catImag1.setOnClickListener(menueButtonListener(count, catImag1));
			catImag1.setImageBitmap(makeTableImage(categories.get(count),184*generalHeight,186*generalWidth));
		
			count++;
			catImag2.setOnClickListener(menueButtonListener(count, catImag2));
			catImag2.setImageBitmap(makeTableImage(categories.get(count),184*generalHeight,186*generalWidth));
			
			count++;
			catImag3.setOnClickListener(menueButtonListener(count, catImag3));
			// Only the final cell has count equal to 20. It gets no image, a white background and
			// is made non-clickable.
			if (count < 20) {
				
				catImag3.setImageBitmap(makeTableImage(categories.get(count),184*generalHeight,186*generalWidth));
				count++;
			} else {
				catImag3.setImageBitmap(null);
				catImag3.setBackgroundColor(Color.WHITE);
				catImag3.setClickable(false);
			}
			
			spreadCategories.addView(categoryMenuView);

		}

	}

	/**
	 * This function is responsible for entering the category activity and 
	 * sending to the CategoryActivity the category that was chosen.
	 * @param category index of the chosen category
	 * @param btn the category's image button
	 * @return View.OnClickListener category button view listener
	 */
	public View.OnClickListener menueButtonListener(final int category,
			final ImageButton btn) {

		// The returned listener maps a grid cell back to its category name through the index it
		// was created with.
		return new View.OnClickListener() {

			public void onClick(View arg0) {
				
				if (!isButtonPressed) {
					
					isButtonPressed = true;
					// The dialog is created with no title or message, then its content is replaced
					// by a bare spinner.
					progress = ProgressDialog.show(HomeMenueActivity.this, null, null);
					progress.setContentView(new ProgressBar(HomeMenueActivity.this));
					progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);
					SharedPreferences.Editor editor = savedInfo.edit();
					// The chosen name is passed to CategoryActivity through preferences under
					// "category". commit() writes it synchronously before the activity is started.
					editor.putString("category", categories.get(category));
					editor.commit();
					Intent intent = new Intent(HomeMenueActivity.this, CategoryActivity.class);
					startActivity(intent);
					
					// Runs for 6000 ms with 1000 ms ticks that do nothing. When it ends, the
					// spinner is dismissed and this activity finishes. The flag is never cleared
					// here because the activity is finishing.
					new CountDownTimer(6000, 1000){
						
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
	}

	// Creating the info button listener
	private OnClickListener infoButtonListener = new OnClickListener() {
		public void onClick(View v) {
			
			if (!isButtonPressed) {
				
				// Goes straight to InfoPageActivity with no spinner or delay, and finishes this
				// activity right away.
				isButtonPressed = true;
				Intent intent = new Intent(HomeMenueActivity.this, InfoPageActivity.class);
				startActivity(intent);
				finish();
				isButtonPressed = true;
			}
		}
	};

	// Creating the choices button listener
	private OnClickListener ChoicesButtonListener = new OnClickListener(){
		public void onClick(View v) {
			
			if (!isButtonPressed) {
				
				isButtonPressed = true;
				// Follows the same spinner, start and 6-second finish sequence as the category
				// listener, but stores nothing in preferences.
				progress = ProgressDialog.show(HomeMenueActivity.this, null, null);
				progress.setContentView(new ProgressBar(HomeMenueActivity.this));
				progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				Intent intent = new Intent(HomeMenueActivity.this, ChoicesActivity.class);
				startActivity(intent);
				new CountDownTimer(6000, 1000){
					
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

	// Creating the homepage button listener
	private OnClickListener homeButtonLisesner = new OnClickListener(){
		public void onClick(View v) {
			// Only shows a short toast, and only while no navigation has begun.
			if (!isButtonPressed) {
				if (!isButtonPressed){
					Toast.makeText(HomeMenueActivity.this, "אתם נמצאים בדף הבית.", Toast.LENGTH_SHORT).show();
					
				}
			}
		}
	};

	/**
	 * This function creates the confirm exiting dialog.
	 */
	private void exitDialog() {

		// The message goes into a custom white, centred TextView whose size comes from
		// adjustFontSize.
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeMenueActivity.this);
		TextView txt = new TextView(this);
		txt.setText("האם ברצונכם לצאת מהאפליקציה?");
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(adjustFontSize(18));
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);

		builder.setTitle(null);
		builder.setView(txt);
		builder.setPositiveButton("כן",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						// A positive answer finishes this activity. The null negative listener and
						// setCancelable(true) both just close the dialog.
						HomeMenueActivity.this.finish();
					}
				});

		builder.setCancelable(true);
		builder.setNegativeButton("לא", null);

		AlertDialog confirmDialog = builder.create();
		confirmDialog.show();

	}//End of exit Dialog
	
	//Making the image from a JPG asset file
	public Bitmap makeImage(String folder, float height, float width) {
		
	    // Uses the system's densityDpi. The width and height parameters hide the fields of the
	    // same names, so this.width is the screen width in pixels.
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		int densityDpi = displayMetrics.densityDpi;
		AssetManager am = getAssets();
		bitmap = null;
		Bitmap scaledBmp = null;
		try {
			// Appends ".jpg" to the given asset path. If the asset cannot be opened, the
			// IOException is logged and the method returns null, since scaledBmp starts as null.
			InputStream is = am.open(folder + ".jpg");
			Drawable myPic = Drawable.createFromStream(is, null);
			is.close();
			bitmap = ((BitmapDrawable) myPic).getBitmap();
			// Phone branch. The if blocks are separate, so a later match rescales and replaces the
			// earlier result. Example at 320 dpi, 720 px wide, 4.6 inches: only the first block
			// matches, and the image keeps its given size.
			if (screenInches < 8){
			if ((densityDpi > 300 && densityDpi < 350) || densityDpi > 350) { 
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
			}
			if (densityDpi < 400 && this.width >= 800) {
				// Screens at least 800 px wide with density under 400 make the image 8 px wider
				// and 12 px taller before scaling.
				width += 8;
				height +=  12;
				/**
				 * Check and define the images size and screen size
				 */
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
			}
			// && binds tighter than ||, so any density under 300 matches on its own. Screens
			// between 300 and 350 dpi match only if they are under 500 px wide.
			if (densityDpi < 300|| (densityDpi > 300 && densityDpi < 350)&& this.width < 500) { 
				height -=  4;
				/**
				 * Check and define the images size and screen size
				 */
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
		
			}
		}
			else {
				

		// On screens of 8 inches or more, densities under 300 add 3 px to each side. Other
		// densities use the given size as it is.
		if (densityDpi < 300) { 
			width +=  3;
			height +=  3;
			scaledBmp = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
				
		} else {
		scaledBmp = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
			}
			 
			}
	
		} catch (IOException e) {
			e.printStackTrace();
		}
		return scaledBmp;
	}
	//// Making the category image from a JPG asset file
	public Bitmap makeTableImage(String resorce, float height, float width) {
		
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		int densityDpi = displayMetrics.densityDpi;
		AssetManager am = getAssets();
		bitmap = null;
		Bitmap scaledBmp = null;
		try {
			// Builds the asset path from the category name: "hits" loads
			// images/Music-box-android/category-hits.jpg.
			InputStream is = am.open("images/Music-box-android/category-"
					+ resorce + ".jpg");
			Drawable myPic = Drawable.createFromStream(is, null);
			is.close();			
			bitmap = ((BitmapDrawable) myPic).getBitmap();
			if (screenInches < 8) {
			// Follows the same cascade as makeImage, but with different adjustments: plus 12 on
			// both sides for wide screens and minus 4 on both for small or low-density screens.
			if ((densityDpi > 300 && densityDpi < 350 )|| densityDpi > 350) {
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
				
			}
			if (densityDpi < 400 && this.width >= 800) {
				height += 12;
				width +=  12;
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
				
			}
			
		
			if (densityDpi < 300 || (densityDpi > 300 && densityDpi < 350) && this.width < 500) {
			height -=  4;
			width -= 4;
			scaledBmp = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
				
		}
		} else {
			

			// On screens of 8 inches or more with density under 300, each tile shrinks by 25 px on
			// each side.
			if (densityDpi < 300) {
				width -=  25;
				height -=  25;
				scaledBmp = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
					
			} else {
			scaledBmp = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
				}
				 
			}
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		return scaledBmp;
	}
	
	
	/**
	 * Works out a size from the reference font size and then multiplies it by the screen width
	 * divided by 720.
	 */
	private float adjustFontSize(int generalFontSize) {
		float fontSize = 0;
		int w = getResources().getDisplayMetrics().widthPixels;
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		int densityDpi = displayMetrics.densityDpi;
		float generalWidth = w / 720.0F;
		// On phones, later matches win. At 320 dpi and 720 px only the third test matches, so 20
		// stays 20 and is multiplied by 1.0.
		if (screenInches < 8) {
		if (densityDpi > 350 || (densityDpi < 400 && w >= 800)) {
			fontSize = generalFontSize - 4;

		}

		if (densityDpi < 300 || ((densityDpi > 300 && densityDpi < 350) && w < 500)) {
			fontSize = generalFontSize + 3;

		}
		if (densityDpi > 300 && densityDpi < 350) {

			fontSize = generalFontSize;

		}
		} else {
			// Screens of 8 inches or more add 10. At 1280 px wide, 20 becomes 30 and is multiplied
			// by about 1.78, giving about 53.3.
			fontSize = generalFontSize + 10;
		}
		return fontSize*generalWidth;
	}
}
