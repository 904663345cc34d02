/*
 * Runs the login screen. It shows scaled asset images, lets the user pick a wedding date and type
 * a password, then sends both as a GET query and reads a JSON array back. On a match, the reply
 * fills the couple's fields, they are written to default SharedPreferences, five song lists are
 * fetched by couple id, and the home menu starts with the couple as an extra. The fields day,
 * month and yr are shared by the picker, the restore in setPage and initCouple. month is kept
 * 1-based here and lowered by one for the picker.
 */
package com.quatevik.musicbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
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

public class EnterPageActivity extends Activity  implements Serializable{

	

	private ImageView welcomeLogoImg;
	private Button weddingDateBtn;
	private ImageView bottomLogo;
	private EditText couplePasswordTxt;
	private Button enterSubmitBtn;
	private String picString;
	private ImageView topLogo;
	private SoundPool soundPool;
	private int mainSoundLoop;
	/**
	 * day, month and yr hold the chosen wedding date; month is 1-based, unlike Calendar and
	 * DatePicker.
	 */
	private int height,width,day,month,yr;
	/**
	 * Ratios of the real screen to a 720x1280 reference layout, used to scale image and text
	 * sizes; a 1080x1920 screen gives 1.5 for both.
	 */
	private float  generalHeight ,generalWidth;
	private Song slowSong,hupaEnterSong,hupaExitSong,rekaSong,danceSong;	
	/**
	 * Diagonal in inches, rounded to one decimal; adjustFontSize treats 8 or more as a large
	 * screen.
	 */
	private double  screenInches;
	private MusicBoxMainActivity actChack;
	private Download dnld;
	private TextView welcomText;
	private Couples couple ;
	private String couplePssWord;
	private ProgressDialog progress;
	int picNumber;
	static final int DATE_DIALOG_ID = 1;
	private ArrayList <String> songIdResultList = new  ArrayList<String>();;	

	private ArrayList <Song> backgroundSongList= new  ArrayList<Song>();
	private ArrayList <Song> danceSongList= new  ArrayList<Song>();
	private DatePickerDialog WeddingDate;
	private View.OnClickListener weddingDateBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// A new picker is built on each tap, seeded with the current day, month and yr, so the
			// last chosen date reappears.
			WeddingDate = (DatePickerDialog) onCreateDialog(DATE_DIALOG_ID);
			WeddingDate.show();
		}
	};
	
	/**
	 * Default preferences; a non-empty "id" key marks a couple that the server already matched.
	 */
	public SharedPreferences savedInfo;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_activity);
		couple = new Couples("", "", "", "", "", "", "", "", "") ;
		savedInfo = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		welcomeLogoImg = (ImageView)findViewById(R.id.welcomeLogoImageView);
		weddingDateBtn = (Button)findViewById(R.id.weddingDateButton);
		couplePasswordTxt = (EditText)findViewById(R.id.passWordEditText);
		enterSubmitBtn = (Button)findViewById(R.id.enterSubmitButton);
		bottomLogo = (ImageView)findViewById(R.id.bottomLogoImageView);
		topLogo = (ImageView)findViewById(R.id.enterTopImageView);
		welcomText=(TextView)findViewById(R.id.welcomeTextView);
		// sound support
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// The pool plays at most 2 streams at once on the music stream; load returns the id used
		// later to play this sound.
		mainSoundLoop =  soundPool.load(this, R.raw.sound3, 1);
		// end of sound support
		height = getResources().getDisplayMetrics().heightPixels;
       	width = getResources().getDisplayMetrics().widthPixels;
       	generalHeight = height / 1280f;
		generalWidth  = width / 720f;
		
		DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 // Width and height in inches (pixels divided by dots per inch), squared, so the root of
		 // their sum is the diagonal: 3 and 4 inches give 5.0.
		 double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		 double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		 
	       	screenInches = Math.sqrt(x+y);
	       	Log.d("debug", "Screen inches : " + screenInches);
	       	// Rounds to one decimal: 5.47 becomes 54.7, then 55, then 5.5.
	       	screenInches = Math.round(screenInches*10.0)/10.0;
	       	
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		// current date
		Calendar today = Calendar.getInstance();
		yr = today.get(Calendar.YEAR);
		// Calendar months start at 0, so adding 1 stores January as 1.
		month = today.get(Calendar.MONTH) + 1;
		day = today.get(Calendar.DAY_OF_MONTH);
		
		//end of  current date
		
		hupaEnterSong = new Song();
		hupaExitSong = new Song();
		slowSong = new Song();

		setPage();
		Toast.makeText(this, couple.getCouplePassword(), Toast.LENGTH_LONG);
	}
	@Override
    public void onBackPressed() {
		exitDialog();    
    }	
	public void setPage(){	
		
		
        Random rnd = new Random();
    	// nextInt(20) yields 0 to 19.
    	picNumber =rnd.nextInt(20);
        picString = ""+picNumber;
		// Target sizes are reference-layout pixels times the scale ratios; makeImage takes height
		// before width.
		Bitmap welcomeLogo = makeImage("images/Music-box-android/", "musicboxlogo3", 160.0f*(generalHeight), 200f*(generalWidth)); 
		welcomeLogoImg.setImageBitmap(welcomeLogo);
		
		weddingDateBtn.setTextSize(adjustFontSize(25));
		weddingDateBtn.setOnClickListener(weddingDateBtnListener );
		
		String trying = couple.getWeddingDateDay();
		Log.i("tag", trying);
		couplePssWord = couplePasswordTxt.getText().toString();
		couple.setCouplePassword(couplePssWord);
		enterSubmitBtn.setTextSize(adjustFontSize(20));
		enterSubmitBtn.setOnClickListener(submitButtonListener);
		Bitmap logoBmp = makeImage("images/", "kangaroo-logo3", 119f*(generalHeight), 308f*(generalWidth));
		bottomLogo.setImageBitmap(logoBmp);
		
		Bitmap TopLogo = makeImage("images/Music-box-android/","top2", 213f*(generalHeight), 720f*(generalWidth));
		topLogo.setImageBitmap(TopLogo);
		
		welcomText.setTextSize(adjustFontSize(25));
		welcomText.setText("ברוכים הבאים ל:");

		
		// A stored id means an earlier login matched. The saved date and password are restored
		// into the button, the text field and the date fields, then initCouple resubmits them
		// without a tap. The date keys hold text that saveInfo built from ints, so parseInt
		// receives digits.
		if(!savedInfo.getString("id", "").equalsIgnoreCase("")){	    	
	    	weddingDateBtn.setTextSize(adjustFontSize(20));
			weddingDateBtn.setText("תאריך החתונה: "+savedInfo.getString("weddingDateDay", "")+"/"+savedInfo.getString("weddingDateMounth", "")+"/"+savedInfo.getString("weddingDateYear", ""));
			couplePasswordTxt.setText(savedInfo.getString("couplePassword", ""));
			day =  Integer.parseInt(savedInfo.getString("weddingDateDay", "")) ;
			month =  Integer.parseInt(savedInfo.getString("weddingDateMounth", ""));
			yr =  Integer.parseInt(savedInfo.getString("weddingDateYear", "")) ;
			initCouple();
	    }
		
	}

    @Override
    protected Dialog onCreateDialog(int id) {
    	
    	if(!savedInfo.getString("id", "").equalsIgnoreCase("")){
    		// The picker takes a 0-based month, hence month-1: a stored month of 3 opens on March.
    		WeddingDate = new DatePickerDialog(this,mDateSetListener, yr, month-1, day);
    	}else{
    		WeddingDate = new DatePickerDialog(this,mDateSetListener,yr,month-1,day);
    	}
	    
	    return WeddingDate;
    }
    
   //setting up date picker listener
    DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                	// Turns the picker's 0-based month back into 1-based. The button text built
                	// here is what initCouple checks to tell whether a date was chosen.
                	yr = year;
                    month = monthOfYear + 1;
                    day = dayOfMonth;
                    weddingDateBtn.setTextSize(20f*generalWidth);
                    weddingDateBtn.setText("תאריך החתונה: "+day+"/"+(month)+"/"+year);
                   
                   
                }
            };

	private View.OnClickListener submitButtonListener = new View.OnClickListener() {		
			
		@Override
		public void onClick(View view) {
			initCouple();			
		}
		
	};
	
	public void initCouple(){
		// Copies the password and date into the couple as strings. It refuses to query when the
		// password is empty or the button still shows only the bare date label.
		couplePssWord = couplePasswordTxt.getText().toString();
		couple.setCouplePassword(couplePssWord);
		couple.setWeddingDateDay(""+day);
		couple.setWeddingDateMounth(""+month);
		couple.setWeddingDateYear(""+yr);
		if( couplePasswordTxt.getText().toString().equalsIgnoreCase("")||   (weddingDateBtn.getText().toString()).equalsIgnoreCase("תאריך החתונה:")){			
			
			makeDialog("אנא הזינו תאריך חתונה וסיסמא.  ");	
			
		}else{
			
			validateCouple();	
		}		
	}
	public void validateCouple(){
		// the password is user input, so it is encoded before going into the query string
		String password;
		try {
			// UTF-8 encoding keeps the password from splitting the query: "a&b c" becomes
			// "a%26b+c". Java always supports UTF-8, so the fallback in the catch is not reached
			// in practice.
			password = URLEncoder.encode(couple.getCouplePassword(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			password = couple.getCouplePassword();
		}
		ReadJSONFeedTask readFeed = new ReadJSONFeedTask();
		// The date parts are digit strings built from ints, so they go into the query unencoded.
		readFeed.execute("http://www.server.example/androidConnection/androidConnection.asp"+"?weddingDateDay="+couple.getWeddingDateDay()+
				  "&weddingDateMounth="+couple.getWeddingDateMounth()+
				  "&weddingDateYear="+couple.getWeddingDateYear()+
				  "&couplePassword="+password);
	}
	/**
	 * Runs readJSONFeed off the main thread. onPreExecute and onPostExecute run on the UI thread,
	 * so the spinner shows before the request and is dismissed once the body arrives.
	 */
	private class ReadJSONFeedTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... urls) {
			return readJSONFeed(urls[0]);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Kept in a field so onPostExecute can dismiss it; the null title and message are
			// replaced by a bare spinner view.
			progress = ProgressDialog.show(EnterPageActivity.this, null, null);
			progress.setContentView(new ProgressBar(EnterPageActivity.this));
			progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		@Override
		protected void onPostExecute(String result) {	
			progress.dismiss();

			try{
				// readJSONFeed returns an empty body on a non-200 status or an I/O failure. An
				// empty body fails to parse as an array and ends in the catch's connection
				// message. A parsed empty array means the server matched no couple.
				JSONArray jsonArray = new JSONArray(result);
				Log.i("JSON1", 	"Number of surveys in feed: " +jsonArray.length());
				
				if(jsonArray.length()==0){
					makeDialog("הפרטים שהזנתם אינם מוכרים לשרת,\n אנא בדקו אותם ונסו שנית.");					
				}
				
				// Each element overwrites the couple's names and id, then calls saveInfo, which
				// persists them and moves on to the home menu.
				for (int i = 0; i < jsonArray.length(); i++){
					
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					couple.setBrideFamilyName(jsonObject.getString("brideFamilyName"));
				    couple.setBrideFirstName(jsonObject.getString("brideFirstName"));
				    couple.setGroomFamilyName(jsonObject.getString("groomFamilyName"));
				    couple.setGroomFirstName(jsonObject.getString("groomFirstName"));
				    couple.setId(jsonObject.getString("id"));	
				    
				    saveInfo();
				}
				
			}catch(Exception e){
				e.printStackTrace();
				Log.i("tag",  "2222222222222222222333333333333333332");
				makeDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית\nקוד שגיאה 1.");
			}

		}
	}
	/**
	 * Blocking GET that returns the body's lines joined without line breaks. A status other than
	 * 200, or a protocol or I/O error, is only logged, so the caller gets "" instead of an
	 * exception. The connection manager is shut down before returning.
	 */
	public String readJSONFeed(String URL) {
		StringBuilder stringBuilder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(URL);
		
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) 
			{
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) 
				{
					stringBuilder.append(line);
				}
			}else{
				Log.e("JSON", "Failed to download file");
			}	
		} catch (ClientProtocolException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
			Log.i("tag", "_________________++++++++++++++++**************");
		}
		client.getConnectionManager().shutdown();
		return stringBuilder.toString();
	}
	/**
	 * Writes the couple's fields under the keys that setPage reads back. commit writes
	 * synchronously, so the "id" key is stored before downloadInfo starts.
	 */
	public void saveInfo(){

		SharedPreferences.Editor editor = savedInfo.edit();
		editor.putString("weddingDateDay", couple.getWeddingDateDay());
		editor.putString("weddingDateMounth", couple.getWeddingDateMounth());
		editor.putString("weddingDateYear", couple.getWeddingDateYear());
		editor.putString("couplePassword", couple.getCouplePassword());
		editor.putString("id", couple.getId());
		editor.putString("brideFamilyName", couple.getBrideFamilyName());
		editor.putString("groomFamilyName", couple.getGroomFamilyName());
		editor.putString("brideFirstName", couple.getBrideFirstName());
		editor.putString("groomFirstName", couple.getGroomFirstName());
		
		editor.commit();
		downloadInfo();
		
	}
	
	/**
	 * Set false by the download thread after the last list is sorted; volatile so the loop in
	 * downloadInfo sees the change.
	 */
	private volatile boolean isRunning = true;
	private void downloadInfo() {    
		
		// Builds a Download for each of types 1 to 5 with the couple id, in order. The static
		// background and dance lists of Couples are emptied before types 4 and 5 and sorted after
		// them.
		Thread download = new Thread() {public void run() {
			super.run();
			dnld = new Download("http://www.server.example/androidConnection/androidHupaEnterChoice.asp?coupleId="+couple.getId(),1);
			dnld = new Download("http://www.server.example/androidConnection/androidHupaExitChoice.asp?coupleId="+couple.getId(),2);
			dnld = new Download("http://www.server.example/androidConnection/androidSlowChoice.asp?coupleId="+couple.getId(),3);
			if (Couples.backgroundSongList != null)
				Couples.backgroundSongList.removeAll(Couples.backgroundSongList);
			dnld = new Download("http://www.server.example/androidConnection/androidRekaChoice.asp?coupleId="+couple.getId(),4);
			if(Couples.backgroundSongList!=null){
				// Sorts by artist, ignoring case, so "abba" comes before "Beatles".
				Collections.sort(Couples.backgroundSongList, new Comparator<Song>() {							
					@Override
					public int compare(Song s1, Song s2) {
						return s1.getSongArtist().compareToIgnoreCase(s2.getSongArtist());
					}
				});
			}
			if (Couples.danceSongList != null)
				Couples.danceSongList.removeAll(Couples.danceSongList);
			dnld = new Download("http://www.server.example/androidConnection/androidDanceChoice.asp?coupleId="+couple.getId(),5);
			
			if(Couples.danceSongList!=null){
				Collections.sort(Couples.danceSongList, new Comparator<Song>() {							
					@Override
					public int compare(Song s1, Song s2) {
						return s1.getSongArtist().compareToIgnoreCase(s2.getSongArtist());
					}
				});
			}
			isRunning = false;
		}
	};
	download.start();
	
	
	while (isRunning); //do nothing until finished downloading
	 
	 
	Intent i = new Intent(this,HomeMenueActivity.class);
	// The couple travels under the key "COUPLE". finish removes this screen, so pressing back from
	// the menu does not return to it.
	i.putExtra("COUPLE", couple);
	startActivity(i);
	finish();
	}
	/**
	 * One-button alert with centred white text scaled by generalWidth. The button has no listener,
	 * so tapping it only dismisses the alert.
	 */
	public void makeDialog(String msg){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		txt.setText(msg);
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(18f*generalWidth);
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
	 * Replaces the default back action. Only the positive button finishes the activity; the
	 * negative button and cancelling just dismiss.
	 */
	private void exitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		txt.setText("האם ברצונכם לצאת מהאפליקציה?");
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(18f*generalWidth);
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		builder.setTitle(null);
		builder.setView(txt);
		
		builder.setPositiveButton("כן",new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int button) {
				EnterPageActivity.this.finish();
			}
		});
		
		builder.setCancelable(true);
		builder.setNegativeButton("לא", null);
		AlertDialog confirmDialog = builder.create();
		confirmDialog.show();
	}

	 /**
	  * Opens folder+asset+".jpg" from assets, decodes it through a Drawable and scales it with
	  * filtering to width x height, truncating the floats to ints. On an I/O error, such as a
	  * missing asset, it returns null, and setImageBitmap then shows no image.
	  */
	 public  Bitmap makeImage(String folder,String asset, float height,float width) {    
			    AssetManager assests =getAssets();    
			    Bitmap scaledBmp = null;
				try {
					InputStream is = assests.open(folder+asset+".jpg");
					Drawable myPic = Drawable.createFromStream(is, null);
					is.close();
					Bitmap bmp = ((BitmapDrawable)myPic).getBitmap();
					scaledBmp = Bitmap.createScaledBitmap(bmp, (int)width, (int)height, true);					
				} catch (IOException e) {
					e.printStackTrace();
				}
				return scaledBmp; 
   	}
	 /**
	  * Picks an offset to the base size from screen size and density, then multiplies by
	  * width/720. On small screens the three ifs run in order and a later match overwrites an
	  * earlier one. Density 240 gives base+3 and density 320 gives base. Density 480 at width 1080
	  * gives (25-4)*1.5 = 31.5. Density exactly 300 with width under 800 matches none and yields
	  * 0. A screen of 8 inches or more gives base+10.
	  */
	 private float adjustFontSize(int generalFontSize){
	        	float fontSizeCalculate = 0;
	        	DisplayMetrics metricsW = getResources().getDisplayMetrics();
	    	    int width = metricsW.widthPixels;        	
	        	DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
	        	int density    = metrics.densityDpi;
	     	    float generalWidth  = width / 720f;        	
	        	if(screenInches<8){
	        		if(density>350 || density<400  && width>=800 ){
	        			fontSizeCalculate = generalFontSize-4;
	        		}
	        		if (density<300 ||   density>300 &&  density<350&& width<500){
	        			fontSizeCalculate = generalFontSize+3;
	        		}
	        		if (density>300 &&  density<350 ){
	        			fontSizeCalculate = generalFontSize;
	        		}
	        	}else{
	        		fontSizeCalculate = generalFontSize+10;
	        	}
	        	return (fontSizeCalculate * generalWidth);
	        }
}
