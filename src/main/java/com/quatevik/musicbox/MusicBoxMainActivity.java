/*
 * Shows a splash screen that, 700 ms after creation, plays a sound, displays an asset image scaled
 * to the screen and animates it, then 3000 ms later opens LogoSplashActivity and closes itself.
 * onCreate prepares the views, the animation, the sound pool and the screen scale factors, then
 * starts the timed chain. holdAtFirst and activateLogo each post one delayed step to a main-thread
 * Handler. makeImage decodes the picture and resizes it by screen density. onDestroy releases the
 * sound pool.
 */
package com.quatevik.musicbox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class MusicBoxMainActivity extends Activity {
	  public  SharedPreferences savedInfo ;

	private ImageView logoImageView;
	private TextView announceTxt;
	
	private Animation scaleAnimation;
	private int firstSound;
	private int secondSound;
	private SoundPool soundPool;
	private int height;
	private int width;
	private float generalHeight;
	private float generalWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		  savedInfo = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setContentView(R.layout.activity_music_box_main);

		logoImageView = (ImageView) findViewById(R.id.logoImageView1);
		announceTxt = (TextView) findViewById (R.id.presentsTextView1);


		// init animation
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.page1_anima);
		// After its first run the animation repeats up to 600 more times.
		scaleAnimation.setRepeatCount(600);
		
		
		//init sounds 
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// load returns a sample ID straight away while decoding continues in the background, and
		// play is first called 700 ms later.
		firstSound = soundPool.load(this, R.raw.space2, 1);
		secondSound = soundPool.load(this, R.raw.space2, 1);

		//get the screen dimension
		height = this.getResources().getDisplayMetrics().heightPixels;
		width = this.getResources().getDisplayMetrics().widthPixels;
		// Scale factors against a 1280x720 reference; a 1920x1080 screen gives 1.5 and 1.5, so
		// activateLogo asks for 759 by 1953 pixels.
		generalHeight = height / 1280f;
		generalWidth = width / 720f;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		holdAtFirst();
	}



	@Override
	public void onBackPressed() {
		// back press is ignored on the splash screen
	}

	@Override
	protected void onDestroy() {
		// The IDs in firstSound and secondSound stop working once the pool is released.
		soundPool.release();
		super.onDestroy();
	}

	private void holdAtFirst() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activateLogo();
			}
		}, 700);
	}

	private void activateLogo() {
		soundPool.play(firstSound, 1, 1, 1, 0, 1);
		// makeImage takes height before width, so 506 is the height and 1302 the width. It can
		// return null, for example at exactly 300 or 350 dpi on a screen narrower than 800 pixels,
		// and the view then shows no image.
		Bitmap logoBmp = makeImage("images/","kangaroo-logo2", generalHeight * 506f, generalWidth * 1302 );
		logoImageView.setImageBitmap(logoBmp);
		logoImageView.startAnimation(scaleAnimation);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NextSplash();
			}
		}, 3000);
	}

	public void activateAnnounce() {
		announceTxt.setText(" מציגים:");
		announceTxt.startAnimation(scaleAnimation);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NextSplash();
			}
		}, 1500);
	}

	public void NextSplash()
	{		
		// finish() takes this screen off the back stack, so pressing back on the next screen does
		// not return here.
		Intent intent=new Intent(MusicBoxMainActivity.this, LogoSplashActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	
	//this method get the location of the image and returns is a bitmap by 	
	// checking the Resolution of the device and return the bitmap with the Resolution
		public Bitmap makeImage(String Folder,String ImageName,float height,float width) {
			// The checks run in order and each match overwrites the previous result. At 320 dpi on
			// a screen 1080 wide, the first check scales the image to the exact size, then the
			// second adds 12 to each side. this.width is the screen width field, not the width
			// parameter.
			int DPI = Resources.getSystem().getDisplayMetrics().densityDpi;
			Bitmap scaledBmp = null;
			AssetManager mngr = this.getAssets();	
			try {
				// With the arguments from activateLogo this opens "images/kangaroo-logo2.jpg".
				InputStream is = mngr.open(Folder + ImageName+ ".jpg");
				Drawable myPic = Drawable.createFromStream(is, null);
				is.close();
				
				Bitmap bmp = ((BitmapDrawable) myPic).getBitmap();
				//checking the  pixel density of the screen
				if ((DPI > 300 && DPI < 350 ) ||(DPI > 350)) 
				{
					scaledBmp =Bitmap.createScaledBitmap(bmp, (int) width, (int) height,true);
				}
				
				if (DPI < 400 && this.width >= 800) 
				{
					width += 12;
					height += 12;
					scaledBmp =Bitmap.createScaledBitmap(bmp, (int) width, (int) height,true);
				}
			
				
				// At 240 dpi on a screen 480 wide, only this branch runs, so the result is 4
				// pixels shorter than requested.
				if (DPI < 300  ||  (DPI > 300 && DPI < 350 && this.width < 500)) 
				{
					height -= 4;
					scaledBmp =Bitmap.createScaledBitmap(bmp, (int) width, (int) height,true);
				}
				
				return scaledBmp;
			} catch (IOException e) 
			{
				// If reading fails, the stack trace is printed and null is returned.
				e.printStackTrace();
			}	
			return scaledBmp;
		
		}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.music_box_main, menu);
		return true;
	}
}
