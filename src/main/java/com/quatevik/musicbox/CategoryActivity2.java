/*
 * Shows one song category downloaded from a server as a table of rows, lets the user preview songs
 * through one shared MediaPlayer, and sends the picks back to the server. onResume clears the page
 * and reloads couple details and the category title from the default SharedPreferences. It draws
 * header images scaled from a 720x1280 reference layout and starts an AsyncTask for the category's
 * JSON song list. About 100 ms later it loads the couple's saved choices into static Couples
 * lists. The song list is de-duplicated and drawn as radio rows for hupaEnter, hupaExit and slow1,
 * which each hold one stored song, or as checkbox rows that feed the background or dance list. The
 * flags isChoice, isAllSaved and isRadio decide whether leaving by back, home or info first asks
 * to save; saving goes through confirmation dialogs that wait for each server request before
 * navigating.
 */
package com.quatevik.musicbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class CategoryActivity2 extends Activity{
	
	private TableLayout categoryTable;
	/**
	 * Songs of the current category, in feed order after checkForDoubles; row i of either table
	 * and the radio index handed to grg both refer to index i here.
	 */
	private List<Song> songs;
	public SharedPreferences savedInfo;
	private SharedPreferences.Editor editor ;
	private ImageView leftSpeaker;
	private ImageView buttomLogo;
	private Couples couple;
	private int height;
	private int width;
	/**
	 * Screen size divided by the 720x1280 reference; every image size is multiplied by these two
	 * factors.
	 */
	private float generalHeight;
	private float generalWidth;
	private int density;
	private ImageButton homeButton;
	private ImageButton infoButton;
	private ImageButton saveButton;
	private TextView categoryName;
	private MediaPlayer mediaPlayer;
	private ProgressDialog  progress;
	private ProgressDialog  progressBar;
	private int progressBarStatus = 0;
	private Animation slideAnimation;
		
	private ArrayList<View> radioButtons;

	/**
	 * Recomputed from mediaPlayer.isPlaying() at the start of each play click, so it carries state
	 * only inside one click and the completion listener.
	 */
	private boolean playPause = false;
	private boolean intialStage = true;
	private boolean play = false;
	
	/**
	 * Row whose play button was clicked last; its icon goes back to the idle picture when a
	 * different row is clicked.
	 */
	private View lastView = null;
	
	
	private GRadioGroup grg;
	
	/**
	 * True once a checkbox is ticked, and false again when the ticked list empties; on radio pages
	 * it turns true when a selection is confirmed. Together with isAllSaved it decides whether
	 * leaving the page asks to save.
	 */
	private boolean isChoice = false;
	/**
	 * Set by the save button and by completed saves; the cancel buttons of the save dialogs put it
	 * back to false, so that leaving asks again.
	 */
	private boolean isAllSaved = false;
	/**
	 * Decided in checkForDoubles: true for the single-choice categories drawn by setRadioTable,
	 * false for checkbox tables.
	 */
	private boolean isRadio;
	private Json dnld;
	/**
	 * Volatile because initChoices spins on it in the calling thread while its worker thread
	 * writes it; only that worker assigns it, setting it to false.
	 */
	private volatile boolean isRunning = true;
	private Download choicesDnld;
	/**
	 * Outcome of the latest server request made by the add and replace methods; callers read it
	 * after those methods return to decide whether to navigate.
	 */
	private boolean checkConnection = true;
	/**
	 * Set when a save is attempted while the stored background or dance list already holds 40 or
	 * more songs.
	 */
	private boolean isListFull = false;
	
	private ArrayList<Song> coupleDanceSongs = new ArrayList<Song>();
	private ArrayList<Song> coupleBackgroundSongs = new ArrayList<Song>();
	private ArrayList<Song> categoryChoices = new ArrayList<Song>();
	/**
	 * Songs ticked on this page, including saved songs that setTable pre-ticks; the add methods
	 * send exactly this list.
	 */
	private List<Song> checkedSongs;

	private boolean checked = false;
	
	private int RadioButtonSong;
	private String changeButton;

    private int returnPlay;

	
	/**
	 * Binds the views and creates the objects that onResume and the listeners rely on; no songs
	 * are loaded here, so every return to the page reloads them in onResume.
	 */
	@Override
	  protected void onCreate(Bundle savedInstanceState) {	  
	    super.onCreate( savedInstanceState);
	    
	    
	    // Passing 0 turns off the window's enter and exit animations for this activity.
	    getWindow().setWindowAnimations(0);
	    setContentView(R.layout.home_menue_activity);
	        
        savedInfo =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        categoryName = (TextView) findViewById(R.id.homeTextView);
        leftSpeaker = (ImageView) findViewById(R.id.homeLeftSpeakerImageView); 
        homeButton = (ImageButton) findViewById(R.id.homeHomeImageButton);
        infoButton = (ImageButton) findViewById(R.id.homeInfoImageButton);   
	    buttomLogo =(ImageView) findViewById(R.id.homeLogoImageView); 
        categoryTable = (TableLayout)findViewById(R.id.homeWraper); 
        saveButton = (ImageButton)findViewById(R.id.homeChoicesButton);
	    songs =  new ArrayList<Song>();	   
	    checkedSongs = new ArrayList<Song>();
	    // One player serves the whole page: Player tasks set its source and every play button
	    // stops or resets it, so only one preview sounds at a time.
	    mediaPlayer = new MediaPlayer();
	    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);		
		
		height = getResources().getDisplayMetrics().heightPixels;
		width = getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080x1920 screen gives 1920/1280 = 1.5 and 1080/720 = 1.5, so a 150 by 150
		// button image becomes 225 by 225 pixels.
		generalHeight = height/1280f; 
		generalWidth  = width/720f;    
		// Resources.getSystem() is a static call reached through the instance; it returns the
		// system resources, so this is the device's density in dpi.
		density = getResources().getSystem().getDisplayMetrics().densityDpi; 
		
		slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_anima);
		slideAnimation.setRepeatCount(600);

		radioButtons = new ArrayList<View>();

		
        grg = new GRadioGroup();	

	    // These assignments copy references, not lists, so the checkbox listeners later see
	    // whatever those static list objects contain at that time.
	    coupleDanceSongs = Couples.danceSongList;
	    coupleBackgroundSongs = Couples.backgroundSongList; 
		

		// Makes the hardware volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
	  }

	/**
	 * Rebuilds the page on every resume: the song lists and table rows are cleared, and a spinner
	 * stays up until the song feed returns, before the steps below run in order.
	 */
	@Override
    protected void onResume() {
      super.onResume();
      songs.clear();
      checkedSongs.clear();
      categoryTable.removeAllViews();

      // Untitled spinner; ReadJSONFeedTask.onPostExecute dismisses it whether the feed parses or
      // not.
      progress =   ProgressDialog.show(this,null, null);	 
	  progress.setContentView(new ProgressBar(this));
	  progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);

	  // initCatogory writes categoryName before setPage reads it, so these two calls must keep
	  // this order.
	  initCouple();
	  initCatogory();  
	  setPage();        
	  // Returns at once; the rows are built later in onPostExecute on the main thread.
	  getSongs();
      Handler handler = new Handler();

      // Defers initChoices by 100 ms on the main looper so onResume can return first; initChoices
      // then holds this thread until its download thread finishes.
      handler.postDelayed(new Runnable() 
       {	
          public void run() 
          {
          	initChoices();
          }
      }, 100);		
    }
	
	
	  //When back button is pressed
    public void onBackPressed() {
		String cat = savedInfo.getString("category", "");	

		// Checkbox pages ask to save only when at least one song is ticked and unsaved; radio
		// pages ask when grg reports a choice and nothing has been saved. Otherwise playback stops
		// and the home menu replaces this activity.
		if(isRadio ==false){
			if(isChoice==true && isAllSaved==false && checkedSongs.size()>0 ){  
				exitDialog(false);
			}else{
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();		
				}

				Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class );
				startActivity(nextIntent);	
				finish();
			}
		}else{
			if(grg.isChoice==true && isAllSaved==false ){
				exitDialog(false);
			}else{
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();		
				}
				Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class );
				startActivity(nextIntent);	
				finish();	
			}
		}

    }	
    
    /**
     * Rebuilds the couple from the default SharedPreferences; any missing key becomes an empty
     * string, so couple.getId() can be empty and is then sent as an empty coupleId in every
     * request.
     */
    public void initCouple(){  
		String weddingDateDay = savedInfo.getString("weddingDateDay", "");
		String weddingDateMounth = savedInfo.getString("weddingDateMounth", "");
		String weddingDateYear = savedInfo.getString("weddingDateYear", "");
		String couplePassword = savedInfo.getString("couplePassword", "");
		String id = savedInfo.getString("id", "");	
		String groomFirstName=savedInfo.getString("groomFirstName", "");
		String brideFirstName=savedInfo.getString("brideFirstName", "");
		String groomFamilyName=savedInfo.getString("groomFamilyName", "");
		String brideFamilyName=savedInfo.getString("brideFamilyName", "");
			

		couple = new Couples(weddingDateDay, weddingDateMounth, weddingDateYear,  couplePassword,  id, 
			groomFirstName, brideFirstName, groomFamilyName, brideFamilyName);
		
		Couples.setBackgroundSongList(Couples.backgroundSongList);
		Couples.setDanceSongList(Couples.danceSongList);
    }
    
	private void initCatogory()	{
	
			// Maps the stored category key, compared ignoring case, to its display title and
			// commits it under categoryName. A key with no match writes nothing, so categoryName
			// keeps whatever an earlier call stored.
			String cat = savedInfo.getString("category", "");	
			
			if(cat.equalsIgnoreCase("alternative1")){
				editor = savedInfo.edit();
				editor.putString("categoryName","אלטרנטיבי");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("chillOut")){
				editor = savedInfo.edit();
				editor.putString("categoryName","CHILL OUT");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("eighties1")){
				editor = savedInfo.edit();
				editor.putString("categoryName","80's");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("hipHop")){
				editor = savedInfo.edit();
				editor.putString("categoryName","HIP HOP");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("hits")){
				editor = savedInfo.edit();
				editor.putString("categoryName","HITS");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("hp1")){
				editor = savedInfo.edit();
				editor.putString("categoryName","מסיבה עברית");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("hr1")){
				editor = savedInfo.edit();
				editor.putString("categoryName","רוק ישראלי");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("hupaEnter")){
				editor = savedInfo.edit();
				editor.putString("categoryName","כניסה לחופה");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("hupaExit")){
				editor = savedInfo.edit();
				editor.putString("categoryName","שבירת כוס");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("twotousend1")){
				editor = savedInfo.edit();
				editor.putString("categoryName","2000's");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("mizrahi")){
				editor = savedInfo.edit();
				editor.putString("categoryName","ים תיכוני");
				editor.commit();
			}		
			if(cat.equalsIgnoreCase("newWave")){
				editor = savedInfo.edit();
				editor.putString("categoryName","גל חדש");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("nineties1")){
				editor = savedInfo.edit();
				editor.putString("categoryName","90's");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("rekaEnglish")){
				editor = savedInfo.edit();
				editor.putString("categoryName","רקע לועזי");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("rekaHebrew")){
				editor = savedInfo.edit();
				editor.putString("categoryName","רקע עברית");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("russian1")){
				editor = savedInfo.edit();
				editor.putString("categoryName","רוסית");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("seventies1")){
				editor = savedInfo.edit();
				editor.putString("categoryName","70's");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("sixties1")){
				editor = savedInfo.edit();
				editor.putString("categoryName","60's");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("slow1")){
				editor = savedInfo.edit();
				editor.putString("categoryName","סלואו");
				editor.commit();
			}	
			if(cat.equalsIgnoreCase("trance")){
				editor = savedInfo.edit();
				editor.putString("categoryName","TRANCE");
				editor.commit();
			}	
			
	}
    
	private void setPage(){		
		Random randomGenerator = new Random();
		int picNumber  = randomGenerator .nextInt(20);
		String s = ""+picNumber;

        // adjustFontSize(21) on a 1080-pixel-wide, 480 dpi screen gives (21 - 4) * 1.5 = 25.5,
        // which is truncated to 25.
        categoryName.setTextSize(adjustFontSize(21));
        categoryName.setText(savedInfo.getString("categoryName", ""));

 
        // Each makeImage call scales a bundled asset to its reference size times the screen
        // factors; on a 720x1280 screen this banner is exactly 720 by 213 pixels.
        Bitmap leftSpeakerBt = makeImage("images/Music-box-android/top2", generalHeight*213f, generalWidth*720f) ;
		leftSpeaker.setImageBitmap(leftSpeakerBt);			
		
		//Set home Button
 		Bitmap home  = makeImage("images/Music-box-android/home",generalHeight*150f, generalWidth*150f); 
		homeButton.setImageBitmap(home);	
		homeButton.setOnClickListener(homeButtonListener); 
		
		
		//Set Info Button
 		Bitmap info  = makeImage("images/Music-box-android/info",generalHeight*150f, generalWidth*150f); 
 		infoButton.setImageBitmap(info);	
 		infoButton.setOnClickListener(infoButtonListener);  		
 		
 		//Set choice Button
 		Bitmap choise  = makeImage("images/Music-box-android/add",generalHeight*150f, generalWidth*390f); 
 		saveButton.setImageBitmap(choise);	
 		saveButton.setOnClickListener(saveButtonListener);  
 		
 		//Set ButtomLogo
 		Bitmap ButtomLogo  = makeImage("images/kangaroo-logo3",generalHeight*119f, generalWidth*308f);
 		buttomLogo.setImageBitmap(ButtomLogo);
	}
	
	private OnClickListener infoButtonListener = new View.OnClickListener() {
		 
		public void onClick(View v) {

			// infoFrom is committed before any check, so it is stored even when the user stays to
			// answer the save dialog.
			editor = savedInfo.edit();
			editor.putString("infoFrom", "1");
			editor.commit();

			
			// The same checks as onBackPressed, but aimed at InfoPageActivity; exitDialog(true)
			// tells the save dialogs that the info page is the destination.
			if(isRadio==false){
				if(isChoice==true && isAllSaved==false && checkedSongs.size()>0 ){
					exitDialog(true);
				}else{
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();		
					}
		    	    Intent nextIntent = new Intent(CategoryActivity2.this, InfoPageActivity.class);
		    	    startActivity(nextIntent);
		    	    finish();
				}
			}else{
				if(grg.isChoice==true && isAllSaved==false ){
					exitDialog(true);
				}else{
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();		
					}
		    	    Intent nextIntent = new Intent(CategoryActivity2.this, InfoPageActivity.class);
		    	    startActivity(nextIntent);
		    	    finish();
				}
			}		
		}
	};

	private OnClickListener homeButtonListener = new View.OnClickListener() {
		 
		public void onClick(View v) {
	    	// The same checks as onBackPressed; exitDialog(false) leads to the home menu after the
	    	// save question.
	    	if(isRadio==false){
	    		if(isChoice==true && isAllSaved==false && checkedSongs.size()>0){
	    			exitDialog(false);
	    		}else{
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();		
					}
					Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class );
					startActivity(nextIntent);	
					finish();	    		
	    		}
	    	}else{
	    		if(grg.isChoice==true && isAllSaved==false ){
	    			exitDialog(false);
	    		}else{
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();		
					}
					Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class );
					startActivity(nextIntent);	
					finish();	    		
	    		}
	    	}
		} 
	};
	
	private OnClickListener saveButtonListener = new View.OnClickListener() {
		 
		public void onClick(View v) {
			// Marked saved before any dialog opens; the cancel buttons of the follow-up dialogs
			// set it back to false.
			isAllSaved = true;

			String cat = savedInfo.getString("category", "");
					
			// Checkbox pages: ticked songs go to the makeDialogSongs confirmation, and an empty
			// list only shows a toast.
			if(!checkedSongs.isEmpty()){
				if(isChoice ==true && isRadio==false){ 
					makeDialogSongs(false,false); 
				}
			}else{ 
				if(isRadio==false){
					Toast.makeText(CategoryActivity2.this,"לא נבחרו שירים חדשים", Toast.LENGTH_SHORT).show();
				}
			}
			
			if(isRadio==true){
				// A value of 0 or more from grg.getNomOfSong() is used below as the songs index of
				// the selected radio row.
				if(grg.getNomOfSong()>=0){

					// The add confirmation appears only when this category has no stored song yet;
					// when one exists, the block further down offers to replace it.
					if((cat.equalsIgnoreCase("hupaEnter")   && Couples.getHupaEnterChoice()   ==   null) ||
					   (cat.equalsIgnoreCase("hupaExit")    && Couples.getHupaExitChoice()   ==   null) ||
				       (cat.equalsIgnoreCase("slow1")       && Couples.getSlowChoice()       ==   null) ){						
					
						makeDialogMainSongs("בחרתם בשיר:\n"+songs.get(grg.getNomOfSong()).getSongTitle()+
			    	    	    				" - "+songs.get(grg.getNomOfSong()).getSongArtist()+
			    	    	    				".\nתוכלו לראות את רשימת השירים\n" +
			    	    	    				"המלאה בדף 'הבחירות שלכם'." ,false);		
					}
					isChoice = true;
				}
		    	if(isChoice==false){
		    		Toast.makeText(CategoryActivity2.this, "לא נבחר שיר" , Toast.LENGTH_SHORT).show(); 
		    	}
		    	// Also runs when isChoice is true from an earlier press, because on radio pages
		    	// nothing shown clears isChoice.
		    	if(isChoice ==true && ((cat.equalsIgnoreCase("hupaEnter")    && Couples.getHupaEnterChoice()   !=   null) ||
	    	    			               				(cat.equalsIgnoreCase("hupaExit")     && Couples.getHupaExitChoice()    !=   null) ||
	    	    			               				(cat.equalsIgnoreCase("slow1")        && Couples.getSlowChoice()        !=   null))){
		    	    										
		    	    replaceDialog(false,false);
		    	}
			}
				
		}
	};
    
	   
	   //Get the couple's saved choices from the server
	   public void initChoices(){
		   // Runs the five saved-choice downloads one after another on a worker thread while this
		   // thread spins on isRunning, so the setters at the end run after the worker is done.
		   // The background and dance lists are each emptied before their Download and sorted by
		   // artist after it.
		   Thread networkThread = new Thread() {
			   	   
			   public void run() {
				   super.run();  
				   // Each Download constructor returns before the next line runs, so the five
				   // requests are made in this order.
				   choicesDnld = new Download("http://www.musicbox-server.example/androidConnection/androidHupaEnterChoice.asp?coupleId=" + couple.getId(), 1);
				   choicesDnld = new Download("http://www.musicbox-server.example/androidConnection/androidHupaExitChoice.asp?coupleId=" + couple.getId(), 2);
				   choicesDnld = new Download("http://www.musicbox-server.example/androidConnection/androidSlowChoice.asp?coupleId=" + couple.getId(), 3); 
				   
				   // Calling removeAll with the list itself empties it in place, keeping the same
				   // list object that other fields reference.
				   if(Couples.backgroundSongList!= null) { 
					   Couples.backgroundSongList.removeAll(Couples.backgroundSongList); 
				   }
				   choicesDnld = new Download("http://www.musicbox-server.example/androidConnection/androidRekaChoice.asp?coupleId="+ couple.getId(), 4 );
				   
				   if(Couples.backgroundSongList!= null) {
					   // Sorts by artist name ignoring case; for example "abba" comes before
					   // "Beatles".
					   Collections.sort(Couples.backgroundSongList, new Comparator<Song>(){
						   public int compare(Song s1, Song s2) {
							   return s1.getSongArtist().compareToIgnoreCase(s2.getSongArtist());
						   	}
				   		});
				   	}
				   	if(Couples.danceSongList!= null) { 	
						Couples.danceSongList.removeAll(Couples.danceSongList);
				   	}
				   	choicesDnld = new Download("http://www.musicbox-server.example/androidConnection/androidDanceChoice.asp?coupleId="+ couple.getId(), 5);
				   	if(Couples.danceSongList!= null) { 
						Collections.sort(Couples.danceSongList, new Comparator<Song>(){
				       	public int compare(Song s1, Song s2) {
				       	    return s1.getSongArtist().compareToIgnoreCase(s2.getSongArtist());
				       	}
				   	}); 
				   	}
				   	// Cleared last, after both sorts, which ends the wait in the calling thread.
				   	isRunning = false; 
	   			}
	   		};networkThread.start();
	   	// Wait until the download thread has finished
	   	while(isRunning){
	   	}  
	   	
	   	// Reached once the worker has set isRunning to false, or at once if it was already false
	   	// from an earlier call.
	   	Couples.setBackgroundSongList(Couples.backgroundSongList);
	   	Couples.setDanceSongList(Couples.danceSongList);
	}


    
    public void getSongs(){
    	// The category key goes into the request as stored; ReadJSONFeedTask fetches it off the
    	// main thread and builds the table when it returns.
    	String adress = "http://www.musicbox-server.example/androidConnection/androidCategory.asp?category=" +savedInfo.getString("category", "");
    	new ReadJSONFeedTask().execute(adress );	  	
    } 
    
    public String readJSONFeed(String URL) {
	    // Blocking GET that joins the body lines with no separator. A non-200 status or an I/O
	    // error yields an empty string, which new JSONArray rejects in onPostExecute, so the user
	    // sees the error dialog.
	    StringBuilder stringBuilder = new StringBuilder();
	    HttpClient client = new DefaultHttpClient();
	    HttpGet httpGet = new HttpGet(URL);
	    try {
	      HttpResponse response = client.execute(httpGet);
	      StatusLine statusLine = response.getStatusLine();
	      int statusCode = statusLine.getStatusCode();
	      if (statusCode == 200) {
	        HttpEntity entity = response.getEntity();
	        InputStream inputStream = entity.getContent();
	        BufferedReader reader =  new BufferedReader(new InputStreamReader(inputStream));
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
	      Log.i("tag","_________________++++++++++++++++**************");
	    }
	    // Each call creates its own client, so its connection manager is shut down on every path
	    // before returning.
	    client.getConnectionManager().shutdown();
	    return stringBuilder.toString();
	  }
    
    private class ReadJSONFeedTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... urls) {
        	// Runs on a background thread; the string it returns is handed to onPostExecute on the
        	// main thread.
        	return readJSONFeed(urls[0]);  	
        }  	
        
        protected void onProgressUpdate(Integer... progress){
            while (progress[0] < 100 ){
                Toast.makeText(CategoryActivity2.this, "% downloaded",Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onPreExecute() {
          super.onPreExecute();
        }
 
        @Override
        protected void onPostExecute(String result) {
    	   // Dismissed first, so the spinner closes on success, on an empty result and on a parse
    	   // failure alike.
    	   progress.dismiss();
           try {
  	          JSONArray jsonArray = new JSONArray(result);
  	          Log.i("JSON1", "Number of surveys in feed: " + jsonArray.length());
  	        	Couples.setBackgroundSongList(Couples.backgroundSongList);
  	        	Couples.setDanceSongList(Couples.danceSongList);
  	        	// An empty array shows a dialog whose OK button returns to the home menu; the loop
  	        	// then adds nothing and an empty table is built.
  	        	if(jsonArray.length()==0){
  	        		makeDialog("הפרטים שהזנתם אינם מוכרים לשרת,\n אנא בדקו אותם ונסו שנית.");	
  	        	}
  	          // Process each song in array
  	          for (int i = 0; i < jsonArray.length(); i++) {

  		            JSONObject jsonObject = jsonArray.getJSONObject(i);
  		                   	    
  		            // Every object must carry title1, artist1, fileName and id1; a missing key
  		            // throws JSONException, which stops the loop and shows the error dialog with
  		            // the songs read so far left in the list.
  		            Song  song  =  new Song(jsonObject.getString("title1"),jsonObject.getString("artist1"), jsonObject.getString("fileName"), jsonObject.getString("id1"));
  		            songs.add(song);
	
  	          }
  	          // Called only after all songs are read, because it both prunes the list and picks
  	          // which table layout to build.
  	          checkForDoubles();	     
  	        }
  	     	catch (Exception e) {
  	     		e.printStackTrace();
  	     		Log.i("tag","2222222222222222222333333333333333332");
  	     		makeDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.");
  	        }
        }
    } 
    
    
    public void checkForDoubles(){
 	   
        	// Compares every pair by title and artist ignoring case and removes entry j when it
        	// matches entry i at another index; for example, with [A, B, a], where a matches A,
        	// the pass at i = 0 removes index 2.
        	for(int i = 0; i<songs.size();i++ ){
        		String title = songs.get(i).songTitle;
            	String artist = songs.get(i).songArtist;
       		for(int j=0; j<songs.size(); j++){
       			if(title.equalsIgnoreCase(  songs.get(j).songTitle ) ){
       				if(artist.equalsIgnoreCase( songs.get(j).songArtist ) ){
       	        		if(i!=j){
       	        			songs.remove(j);
       	        		}
       				}
       			}
       		}
        	}
    	   
     Couples.setBackgroundSongList(Couples.backgroundSongList);
     Couples.setDanceSongList(Couples.danceSongList);
        
      // Only hupaEnter, slow1 and hupaExit get the single-choice radio table; every other category
      // gets checkbox rows.
      if(savedInfo.getString("category", "").equalsIgnoreCase("hupaEnter")|| 
    	 savedInfo.getString("category", "").equalsIgnoreCase("slow1")    || 
    	 savedInfo.getString("category", "").equalsIgnoreCase("hupaExit")){
    	  setRadioTable();
      }else
      { 
    	Couples.setBackgroundSongList(Couples.backgroundSongList);
    	Couples.setDanceSongList(Couples.danceSongList);
       
        setTable(); 
        
      }

    }
    
    private void setRadioTable(){
    	// Set before the rows are built, so the back, home, info and save handlers take their
    	// radio branches for this page.
    	isRadio = true;
      	   for (int i = 0; i < songs.size(); i++){
	           	LayoutInflater li10 =  (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	View 	 songsView = li10.inflate(R.layout.category_rdio_row_activity, null);
	        	ImageButton playButton = (ImageButton)songsView.findViewById(R.id.ctagoryRadioRowPlayImageButton);	
	        	playButton.setOnClickListener( playButtonListener2(songs.get(i).getFileName(),0,songsView));	        	
	 			playButton.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));
	   	
	       		RadioButton rdioButton = (RadioButton)songsView.findViewById(R.id.radioButton1); 
	       		// The same index i goes to radioButtons and to grg, and the save paths read
	       		// songs.get(grg.getNomOfSong()), so rows must be added in songs order.
	       		radioButtons.add(i, rdioButton);
	       		grg.addButton(rdioButton,i);
	       		
	        	TextView songTitle  = (TextView)songsView.findViewById(R.id.categoryRadioRowTitleTextView);
	        	TextView songArtist = (TextView)songsView.findViewById(R.id.categoryRadioRowArtistTextView);           	
	        	songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15)); 
	        	songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));           	
	        	// Later checks override earlier ones: a 45-character title gets size 15, then 12,
	        	// then 10.
	        	if(songs.get(i).getSongTitle().length()>30)songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(12));  	            	
	        	if(songs.get(i).getSongArtist().length()>30)songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(12));              	
	        	if(songs.get(i).getSongTitle().length()>40)songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(10));         	
	        	if(songs.get(i).getSongArtist().length()>40)songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(10));       	
	        	songTitle.setText( songs.get(i).getSongTitle() );
	        	songArtist.setText( songs.get(i).getSongArtist() );
	                 	
	      
	       		categoryTable.addView(songsView);

		    }
    	}
    
    
    public void setTable(){
    	// Set before the rows are built, so the leave and save handlers take their checkbox
    	// branches.
    	isRadio = false;
    		 String cat = savedInfo.getString("category", "");
    		for (int i = 0; i < songs.size(); i++){
    			 LayoutInflater li10 =  (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			 	View 	 songsView = li10.inflate(R.layout.category_row_activity, null);
    			 	
    			 	ImageButton playButton = (ImageButton)songsView.findViewById(R.id.ctagoryRowPlayImageButton);  			 	
    			 	
    			 	playButton.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));    			 	
    			 	playButton.setOnClickListener( playButtonListener(songs.get(i).getFileName(),0,songsView));
    			
    			 	CheckBox checkBox = (CheckBox)songsView.findViewById(R.id.categoryRowCheckBox);   			
    			 	checkBox.setOnCheckedChangeListener	(checkBoxlistener(songs.get(i),songsView));
    		
    			 	TextView songTitle  = (TextView)songsView.findViewById(R.id.categoryRowTitleTextView);
    			 	TextView songArtist = (TextView)songsView.findViewById(R.id.categoryRowArtistTextView);           	     			 	
    			 	
    			 	songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15)); 
    			 	songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(15));           	
    			 	if(songs.get(i).getSongTitle().length()>30)songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(12));  	            	
    			 	if(songs.get(i).getSongArtist().length()>30)songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(12));              	
    			 	if(songs.get(i).getSongTitle().length()>40)songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(10));         	
    			 	if(songs.get(i).getSongArtist().length()>40)songArtist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjustFontSize(10));          	
    			 	songTitle.setText( songs.get(i).getSongTitle() );
    			 	songArtist.setText( songs.get(i).getSongArtist() );
    			 	// Background categories pre-tick the songs already in the background list, and
    			 	// all others those in the dance list, matching by file name ignoring case.
    			 	if(cat.equalsIgnoreCase("rekaEnglish") ||cat.equalsIgnoreCase("rekaHebrew")){
    			 		for(int j = 0; j<Couples.backgroundSongList.size(); j++ ){
    			 			if(songs.get(i).getFileName().equalsIgnoreCase(Couples.backgroundSongList.get(j).getFileName())){
    			 				checkedSongs.add(songs.get(i));  
    			 				// setChecked fires the listener attached above, so isChoice
    			 				// becomes true and the listener also adds the song unless its id
    			 				// is already in the couple list it checks.
    			 				checkBox.setChecked(true);  		 			 	
    			 			}
    			 		}
    			 	}else{
    			 		for(int d = 0; d<Couples.danceSongList.size(); d++ ){
    			 			if(songs.get(i).getFileName().equalsIgnoreCase(Couples.danceSongList.get(d).getFileName())){
    			 				checkedSongs.add(songs.get(i));
    			 				checkBox.setChecked(true);
    			 			}
    			 		}
    			 	}    			 	
    			 	categoryTable.addView(songsView);
    		}
    }		
    /**
     * Play toggle for one checkbox row. When nothing is playing, the player is reset and a Player
     * task loads this row's file. When anything is playing, even another row's song, it is stopped
     * and reset and nothing new starts, so a second click then starts this row.
     */
    public OnClickListener  playButtonListener(final String fileName, final int play, final View songsView){

        return new View.OnClickListener() {

            public void onClick(View v) {  
                ImageButton playButton = (ImageButton)songsView.findViewById(R.id.ctagoryRowPlayImageButton); 
                playButton.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));
                // On the first click ever, this row is treated as the previous one so the lookup
                // below has a view to search.
                if(lastView==null){lastView = songsView;}
                ImageButton playButton2 = (ImageButton)lastView.findViewById(R.id.ctagoryRowPlayImageButton);

                if(lastView!=songsView){
                	playButton2.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));	
                }

                if(mediaPlayer.isPlaying()==false ){
                    playPause = false;
                    playButton.setImageBitmap(makeImage("images/Music-box-android/play2",generalHeight*90f, generalWidth*90f));
                	// stop and reset return the player to the idle state that setDataSource in
                	// Player requires.
                	mediaPlayer.stop();
                	mediaPlayer.reset();
                }else{
                    playPause = true;
                    playButton.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));	
                    
               }
                if(playPause==false){
                    // The file name is placed between the songs base address and .mp3; playback
                    // itself starts in Player.onPostExecute once prepare succeeds.
                    new Player().execute("http://musicbox-server.example/songs/"+fileName+".mp3");
    				
     				playPause = true;
    			}else {
    				mediaPlayer.stop();
                    playButton.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));
    				playPause = false;
    				mediaPlayer.reset();
    			}				
                
                
     			lastView = songsView;   		
            }
        };
    }  
    
    
    public OnClickListener  playButtonListener2(final String fileName, final int play, final View songsView){

        return new View.OnClickListener() {

            // The radio-row variant; the toggle logic lives in playRadioSound.
            public void onClick(View v) {  
            	playRadioSound(songsView, fileName);
            }
        };
    }  
    
    public void playSound(View songsView,String fileName) { 
    	ImageButton playButton = (ImageButton)songsView.findViewById(R.id.ctagoryRowPlayImageButton); 
        playButton.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));

        if(lastView==null){lastView = songsView;}
        ImageButton playButton2 = (ImageButton)lastView.findViewById(R.id.ctagoryRowPlayImageButton);

        if(lastView!=songsView){
        	playButton2.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));	
        }

        if(mediaPlayer.isPlaying()==false ){
            playPause = false;
            playButton.setImageBitmap(makeImage("images/Music-box-android/play2",generalHeight*90f, generalWidth*90f));
        	mediaPlayer.stop();
        	mediaPlayer.reset();
        }else{
            playPause = true;
            playButton.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));	
            
       }
        if(playPause==false){
            new Player().execute("http://musicbox-server.example/songs/"+fileName+".mp3");
			
 				playPause = true;
		}else {
			mediaPlayer.stop();
            playButton.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));
			playPause = false;
			mediaPlayer.reset();
		}				
        
        
	  lastView = songsView; 
    }
    
    public void playRadioSound(View songsView,String fileName){
    	// The same toggle as playButtonListener but with the radio row's button id; this row's
    	// icon is not reset first, so it shows play2 only when a new song is requested.
    	ImageButton playButton = (ImageButton)songsView.findViewById(R.id.ctagoryRadioRowPlayImageButton); 

      if(lastView==null){lastView = songsView;}
      ImageButton playButton2 = (ImageButton)lastView.findViewById(R.id.ctagoryRadioRowPlayImageButton);

      if(lastView!=songsView){
      	playButton2.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));	
      }

      if(mediaPlayer.isPlaying()==false ){
          playPause = false;
          playButton.setImageBitmap(makeImage("images/Music-box-android/play2",generalHeight*90f, generalWidth*90f));
      	mediaPlayer.stop();
      	mediaPlayer.reset();
      }else{
          playPause = true;
          playButton.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));	
          
     }
      if(playPause==false){
          new Player().execute("http://musicbox-server.example/songs/"+fileName+".mp3");

				playPause = true;
		}else {
			mediaPlayer.stop();
          playButton.setImageBitmap(makeImage("images/Music-box-android/play01",generalHeight*90f, generalWidth*90f));
			playPause = false;
			mediaPlayer.reset();
		}				
      
      
	  lastView = songsView; 
    }
    
    public OnCheckedChangeListener checkBoxlistener(final Song song, final View songsView){

        return new OnCheckedChangeListener() {


            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	
            	
            	CheckBox box = (CheckBox)songsView.findViewById(R.id.categoryRowCheckBox);

            	
            	checked = true;
            	String cat = savedInfo.getString("category", "");
 
                // Ticking adds the song only when its id is not already in the couple's stored
                // list for this kind of category.
                if (isChecked){

                	isChoice = true;
                	boolean songExist = false;
                        	
                	if(cat.equalsIgnoreCase("rekaEnglish") ||cat.equalsIgnoreCase("rekaHebrew")){
                		for(int j = 0; j<coupleBackgroundSongs.size(); j++ ){
                			if(coupleBackgroundSongs.get(j).getSongId().equalsIgnoreCase(song.getSongId())){
                				songExist = true;
                			}
                		}
                		
                	}
                	else
                	{   
                		for(int j = 0; j<coupleDanceSongs.size(); j++ ){
                			if(coupleDanceSongs.get(j).getSongId().equalsIgnoreCase(song.getSongId())){
                				songExist = true;
                			}
                		}

                		

                	}
                	if(!songExist)
                	{
                		checkedSongs.add(song);
                	}               	

                	
                }
                // Unticking removes the song and clears isChoice once no ticked songs remain, so
                // leaving no longer asks to save.
                if(!isChecked){
                	checkedSongs.remove(song);
                	isChoice = !checkedSongs.isEmpty();
                }

                
            }
        };
    } 
    
    public OnCheckedChangeListener checkBoxlistener2(final Song song, final View songsView){

        return new OnCheckedChangeListener() {


            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	
            	
            	CheckBox box = (CheckBox)songsView.findViewById(R.id.categoryRowCheckBox);

            	
            	checked = true;
            	String cat = savedInfo.getString("category", "");
 
                if (isChecked){

                    
                	isChoice = true;

                        	
                	if(cat.equalsIgnoreCase("rekaEnglish") ||cat.equalsIgnoreCase("rekaHebrew")){
                		for(int j = 0; j<coupleBackgroundSongs.size(); j++ ){
                			if(coupleBackgroundSongs.get(j).getSongId().equalsIgnoreCase(song.getSongId())){
                				checkedSongs.add(song);
                			}
                		}
                		
                	}
                	else
                	{   
                		for(int j = 0; j<coupleDanceSongs.size(); j++ ){
                			if(coupleDanceSongs.get(j).getSongId().equalsIgnoreCase(song.getSongId())){
                				checkedSongs.add(song);
                			}
                		}

                		

                	}           	

                	
                }
 
                if(!isChecked){
                	checkedSongs.remove(song);
                	categoryChoices.remove(song);
                	isChoice = false;
                }

                
            }
        };
    } 
    
    
    
    private void addMainSongs(boolean exit){

		// For the single-choice category whose stored song is still null, sends the selected radio
		// song to the server and records it in Couples on success; failure shows makeDialog2 with
		// the caller's exit flag and sets checkConnection to false.
		final String cat = savedInfo.getString("category", "");
	    
	    if(cat.equalsIgnoreCase("hupaEnter") && Couples.getHupaEnterChoice()== null ){
			    dnld = new Json("http://www.musicbox-server.example/androidConnection/androidAddSongHupaEnter.asp?coupleId=" + couple.getId() + "&songId=" +songs.get(grg.getNomOfSong()).getSongId());

			    // Spins until dnld.isConnecting() is false, so isConnection() is read only after
			    // the request ends; the calling thread waits here.
			    while(dnld.isConnecting()){}	    	
				if( dnld.isConnection()==false ){				
					makeDialog2("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.",exit);
					checkConnection = false;
				}else{ 
					checkConnection = true;
					Couples.setHupaEnterChoice(songs.get(grg.getNomOfSong()));				
				}
		}
	    if(cat.equalsIgnoreCase("hupaExit")  && Couples.getHupaExitChoice() ==null ){
			    dnld = new Json("http://www.musicbox-server.example/androidConnection/androidAddSongHupaExit.asp?coupleId=" + couple.getId() + "&songId=" +songs.get(grg.getNomOfSong()).getSongId());


			    while(dnld.isConnecting()){}	
			    
				if( dnld.isConnection()==false ){				
					makeDialog2("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.",exit);
					checkConnection = false;
				}else{ 
					checkConnection = true;
					Couples.setHupaExitChoice(songs.get(grg.getNomOfSong()));							
				}
		}
	    if(cat.equalsIgnoreCase("slow1")     && Couples.getSlowChoice()     == null ){
			    dnld = new Json("http://www.musicbox-server.example/androidConnection/androidAddSongSlow.asp?coupleId=" + couple.getId() + "&songId=" + songs.get(grg.getNomOfSong()).getSongId());


			    while(dnld.isConnecting()){}	  
					if( dnld.isConnection()==false ){				
						makeDialog2("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.",exit);
						checkConnection = false;
					}else{ 
						checkConnection = true;
						Couples.setSlowChoice(songs.get(grg.getNomOfSong()));					
					}
	    }	    
}

    private void addBackgroundSongs(Song song){
    	
    	
    	// Replaces the saved background songs that appear on this page with the ticked ones. Each
    	// saved song whose file name matches a row here is first removed on the server and
    	// locally, then each ticked song is added back and the list is re-sorted by artist.
    	// Because pre-ticked saved songs are in checkedSongs, ticking keeps or adds a song and
    	// unticking drops it.
    	isAllSaved = false;

    	// The limit of 40 is tested once, against the size before this call's removals and
    	// additions.
    	if(Couples.getBackgroundSongList().size()<40){
    		for(int i=0; i<Couples.backgroundSongList.size(); i++)
    		{
    			for(int j=0;j<songs.size();j++)
    			{
    				if(Couples.backgroundSongList.get(i).getFileName().equalsIgnoreCase(songs.get(j).getFileName())){

    					dnld = new Json("http://www.musicbox-server.example/androidConnection/androidRemoveSong.asp?coupleId=" + couple.getId() + "&songId=" +songs.get(j).getSongId());
    					while(dnld.isConnecting()){}
			    		if( dnld.isConnection()==false ){				
			    			// A failed removal shows makeDialog, whose OK button leaves for the
			    			// home menu; the loops keep going and checkConnection is left
			    			// unchanged.
			    			makeDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.");
						}else{ 
				        	Couples.backgroundSongList.remove(songs.get(j));
						}	    				        	    				
    				}
    			}    		
    		}
    		for(int i=0; i<checkedSongs.size(); i++)
    		{
				dnld = new Json("http://www.musicbox-server.example/androidConnection/androidAddSongReka.asp?coupleId=" + couple.getId() + "&songId="+checkedSongs.get(i).songId);
				while(dnld.isConnecting()){}
	    		if( dnld.isConnection()==false ){
	    			makeDialog2("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.",false);
	    			// checkConnection is set by every add request, so after the loop it holds the
	    			// result of the last one.
	    			checkConnection = false;
				}else{
					Couples.backgroundSongList.add(checkedSongs.get(i));
	                checkConnection = true;
		        	    Collections.sort(Couples.getBackgroundSongList(), new Comparator<Song>(){
		        	    	public int compare(Song s1, Song s2) {
		        	    	    return s1.getSongArtist().compareToIgnoreCase(s2.getSongArtist());
		        	    	}
		        	    });
				}
    		}

    	}else{
    	isListFull = true;
    	}
}	
   
    private void addDanceSongs(Song song){
    	
    	// The same removal-then-add sequence as addBackgroundSongs, applied to the dance list and
    	// its own add request.
    	isAllSaved = false;
    	
    	if(Couples.getDanceSongList().size()<40){
    		
    		for(int i=0; i<Couples.danceSongList.size(); i++)
    		{
    			for(int j=0;j<songs.size();j++)
    			{
    				if(Couples.danceSongList.get(i).getFileName().equalsIgnoreCase(songs.get(j).getFileName())==true){

    					dnld = new Json("http://www.musicbox-server.example/androidConnection/androidRemoveSong.asp?coupleId=" + couple.getId() + "&songId=" +songs.get(j).getSongId());
					    while(dnld.isConnecting()){}	
			    		if( dnld.isConnection()==false ){				
			    			makeDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.");
						}else{ 
				        	Couples.danceSongList.remove(songs.get(j)); 
				        							
						}	    				
    				}
    			}
    		}
    		
    		for(int i=0; i<checkedSongs.size(); i++)
    		{

				dnld = new Json("http://www.musicbox-server.example/androidConnection/androidAddSongDance.asp?coupleId=" + couple.getId() + "&songId="+checkedSongs.get(i).songId);


				while(dnld.isConnecting()){}  
				
	    		if( dnld.isConnection()==false ){				
	    			makeDialog2("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.",false);
	    			checkConnection = false;
				}else{ 
					Couples.danceSongList.add(checkedSongs.get(i));
	                checkConnection = true;
		        	    Collections.sort(Couples.getDanceSongList(), new Comparator<Song>(){
		        	    	public int compare(Song s1, Song s2) {
		        	    	    return s1.getSongArtist().compareToIgnoreCase(s2.getSongArtist());
		        	    	}
		        	    });		    		  
				}
 

    		}
    	}else{
    	isListFull = true;
    	}				    

}
    
    
    
    @Override
    protected void onStop() {
      super.onStop();
    }

    @Override
    protected void onDestroy() {
      // Releases the player's resources; Player.onPostExecute checks the field for null before
      // calling start.
      mediaPlayer.release();
      mediaPlayer = null;
      super.onDestroy();
    }
    
public void makeDialog(String msg){
		
		// Message dialog whose only button goes to the home menu and finishes this activity; since
		// it is cancelable, back just closes it and leaves the page as it is.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
		    TextView txt = new TextView(this);
		    txt.setText(msg); 
		    txt.setPadding(10,10,10,10);
		    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,adjustFontSize(18));
		    txt.setTextColor(Color.WHITE);
		    txt.setGravity(Gravity.CENTER);
		    builder.setTitle(null);	    
		    builder.setView(txt);


        builder.setCancelable(true);
        builder.setNegativeButton(
                       "אישור",
                       new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int button) {
               	    	    Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class);
            	    	    startActivity(nextIntent);
            	    	    finish();
                           }
                       });
        AlertDialog confirmDialog = builder.create();
        confirmDialog.show();
	
	}	
		
 private void exitDialog(final boolean info){
	 // Asks whether to save before leaving. Yes leads to the same save dialogs as the save button,
	 // passing exit as true so they navigate after saving. No stops playback and goes to the info
	 // page when info is true, otherwise to the home menu.
	 final String cat = savedInfo.getString("category", "");
	 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView txt = new TextView(this);
		txt.setText("האם ברצונכם לשמור על הבחירות\n שלכם בדף זה?"); 
		txt.setPadding(10,10,10,10);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,adjustFontSize(18));
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		builder.setTitle(null);	    
		builder.setView(txt);

         builder.setPositiveButton(
                 "כן",
                 new DialogInterface.OnClickListener() {
                	 public void onClick(DialogInterface dialog, int button) {
	                 if(!checkedSongs.isEmpty() && isChoice==true && isRadio==false){
		    				makeDialogSongs(true, info); 
	    			}
	    			// On radio pages with a selection, a category with no stored song gets the add
	    			// confirmation, and one with a stored song gets the replace confirmation.
	    			if(isRadio ==true ){
				        if(grg.getNomOfSong()>=0){

							if((cat.equalsIgnoreCase("hupaEnter")   && Couples.getHupaEnterChoice()   ==   null) ||
							   (cat.equalsIgnoreCase("hupaExit")    && Couples.getHupaExitChoice()   ==   null) ||
						       (cat.equalsIgnoreCase("slow1")       && Couples.getSlowChoice()       ==   null) ){						
							
								makeDialogMainSongs("בחרתם בשיר:\n"+songs.get(grg.getNomOfSong()).getSongTitle()+
					    	    	    				" - "+songs.get(grg.getNomOfSong()).getSongArtist()+
					    	    	    				".\nתוכלו לראות את רשימת השירים\n" +
					    	    	    				"המלאה בדף 'הבחירות שלכם'." ,true);		
							}else
							{
								replaceDialog(true,info);
							}
							isChoice = true;
				    	}
		    	    	
		    	    }
                 }
                 });  
       builder.setCancelable(true);
       builder.setNegativeButton(
                      "לא",
                      new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int button) {                         	  
                      	    if(info == false)
                      	    {
                        		if(mediaPlayer.isPlaying()){
            	    				mediaPlayer.stop();		
            	    			}
                    	    	Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class);
                    	    	startActivity(nextIntent);
                    	    	finish();
                      	    }else{
                          		if(mediaPlayer.isPlaying()){
              	    				mediaPlayer.stop();		
              	    			}
                    	    	Intent nextIntent = new Intent(CategoryActivity2.this, InfoPageActivity.class);
                    	    	startActivity(nextIntent);
                    	    	finish();
                      	    }
                      }
                  });
       AlertDialog confirmDialog = builder.create();
       confirmDialog.show();
}
 

public void makeDialog2(String msg, final boolean exit){
	
	    // Message dialog that goes home only when exit is true; with false it just closes and
	    // leaves the user on the page to retry.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);

		    TextView txt = new TextView(this);
		    txt.setText(msg); 
		    txt.setPadding(10,10,10,10);
		    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,adjustFontSize(18));
		    txt.setTextColor(Color.WHITE);
		    txt.setGravity(Gravity.CENTER);
		    builder.setTitle(null);	    
		    builder.setView(txt);


    builder.setCancelable(true);
    builder.setNegativeButton(
                   "אישור",
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int button) {
                    	   if (exit==true){
                    		if(mediaPlayer.isPlaying()){
        	    				mediaPlayer.stop();		
        	    			}
                	    	Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class);
                	    	startActivity(nextIntent);
                	    	finish();                        		            
                    	   }
                       }
                   });
    AlertDialog confirmDialog = builder.create();
    confirmDialog.show();

}	
private void makeDialogMainSongs(String msg, final boolean exit){ 
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    TextView txt = new TextView(this);
	    txt.setText(msg); 
	    txt.setPadding(10,10,10,10);
	    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,adjustFontSize(18));
	    txt.setTextColor(Color.WHITE);
	    txt.setGravity(Gravity.CENTER);
	    builder.setTitle(null);	    
	    builder.setView(txt);

     builder.setPositiveButton(
             "אישור",
             new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                	// addMainSongs waits for its request, so checkConnection is current when the
                	// next line reads it.
                	addMainSongs(exit);
                	if(checkConnection==true && exit==true){
	                	if(mediaPlayer.isPlaying()){
							mediaPlayer.stop();		
						}
		    	    	Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class);  
		    	    	startActivity(nextIntent);
		    	    	finish();	  
                       }
                    	              	
                }
             });
   builder.setCancelable(true);
   builder.setNegativeButton(
                  "ביטול",
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int button) { 
                    	  // Cancel undoes the saved mark set by the save button, so leaving later
                    	  // asks again.
                    	  isAllSaved = false;
                      }
                  });
   AlertDialog confirmDialog = builder.create();
   confirmDialog.show();
	
}

 
 private void makeDialogSongs(final boolean exit, final boolean info){
		// Confirms saving the ticked list; OK hands over to addSongHandler with the same exit and
		// info flags.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
		    TextView txt = new TextView(this);
		    txt.setText("השירים שבחרתם ישמרו.\nניתן לעיין ולערוך\nאת רשימת השירים המלאה\nבדף 'הבחירות שלכם'."); 
		    txt.setPadding(10,10,10,10);
		    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,adjustFontSize(18));
		    txt.setTextColor(Color.WHITE);
		    txt.setGravity(Gravity.CENTER);
		    builder.setTitle(null);	    
		    builder.setView(txt);

            builder.setPositiveButton(
                    "אישור",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int button) {
                        	addSongHandler(exit, info);
                        }
                    });

        builder.setCancelable(true);
        builder.setNegativeButton(
                       "ביטול",
                       new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int button) {
                        	   
                        	   // Cancel clears the saved mark and, when the dialog was reached
                        	   // from a leave request, still leaves without saving.
                        	   isAllSaved = false;
                        	   if(info == true)
                               {
		                           		if(mediaPlayer.isPlaying()){
		               	    				mediaPlayer.stop();		
		               	    			}
	                    	    	   Intent nextIntent = new Intent(CategoryActivity2.this, InfoPageActivity.class);
	                    	    	   startActivity(nextIntent);
	                    	    	   finish();
                               }
                        	   if(exit ==true){
			                    		if(mediaPlayer.isPlaying()){
			        	    				mediaPlayer.stop();		
			        	    			}
	                    	    	   Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class);
	                    	    	   startActivity(nextIntent);
	                    	    	   finish();
                               }
                           }
                       });
        AlertDialog confirmDialog = builder.create();
    	  confirmDialog.show();
 } 
 private void replaceDialog(final boolean exit, final boolean info){

	 
		// The stored choice for the current category must be non-null here, because its title is
		// read without a check; the callers open this dialog only when it exists.
		String songName = "";
		final String cat = savedInfo.getString("category", "");
		if(cat.equalsIgnoreCase("hupaEnter")){
			songName = Couples.getHupaEnterChoice().getSongTitle(); 
		}
	    if(cat.equalsIgnoreCase("hupaExit")){
	    	songName = Couples.getHupaExitChoice().getSongTitle();
	    }
	    if(cat.equalsIgnoreCase("slow1")){
	    	songName = Couples.getSlowChoice().getSongTitle();
	    }	
	 
	 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			    TextView txt = new TextView(this);
			    txt.setText("כבר בחרתם בשיר\n"+songName+"\nהאם ברצונכם להחליפו?"); 
			    txt.setPadding(10,10,10,10);
			    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,adjustFontSize(18));
			    txt.setTextColor(Color.WHITE);
			    txt.setGravity(Gravity.CENTER);
			    builder.setTitle(null);	    
			    builder.setView(txt);

            builder.setPositiveButton(
                    "אישור",
                    new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
	                  	  // The old song is removed on the server first. On failure the method
	                  	  // returns, keeping the old choice and isAllSaved true. On success the
	                  	  // choice is set to null, and that null is what lets addMainSongs add the
	                  	  // newly selected song.
	                  	  if(cat.equalsIgnoreCase("hupaEnter")){ 
	                		    dnld = new Json("http://www.musicbox-server.example/androidConnection/androidRemoveSong.asp?coupleId=" + couple.getId() + "&songId=" + Couples.getHupaEnterChoice().getSongId());
							    while(dnld.isConnecting()){}
								if( dnld.isConnection()==false ){				
									makeDialog2("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.",exit);
									isAllSaved = true;
									return;
								}else{ 
									Couples.setHupaEnterChoice(null);
								}
	                    	}
	                    	if(cat.equalsIgnoreCase("hupaExit")){
	                		    dnld = new Json("http://www.musicbox-server.example/androidConnection/androidRemoveSong.asp?coupleId=" + couple.getId() + "&songId=" + Couples.getHupaExitChoice().getSongId());
							    while(dnld.isConnecting()){}
								if( dnld.isConnection()==false ){				
									makeDialog2("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.",exit);
									isAllSaved = true;
									return;
								}else{ 
									Couples.setHupaExitChoice(null);
								}                     	    	
	                    	}
	                    	if(cat.equalsIgnoreCase("slow1")){
	                		    dnld = new Json("http://www.musicbox-server.example/androidConnection/androidRemoveSong.asp?coupleId=" + couple.getId() + "&songId=" + Couples.getSlowChoice().getSongId());
							    while(dnld.isConnecting()){}
								if( dnld.isConnection()==false ){				
									makeDialog2("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.",exit);
									isAllSaved = true;
									return;
								}else{ 
									Couples.setSlowChoice(null);
								}                      	    	
	                    	}
	                    	
	                    	addMainSongs(exit);
                    	

                    	   // info is tested before exit, so a leave that started from the info
                    	   // button ends on the info page.
                    	   if(info ==true){
	 	                    		if(mediaPlayer.isPlaying()){
              	    				mediaPlayer.stop();		
              	    			}
                    	    	   Intent nextIntent = new Intent(CategoryActivity2.this, InfoPageActivity.class);
                    	    	   startActivity(nextIntent);
                    	    	   finish();
                    	   }
                    	   else if(exit ==true){
	                    		if(mediaPlayer.isPlaying()){
        	    				mediaPlayer.stop();		
        	    			}
                    	    	Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class);
                    	    	startActivity(nextIntent);
                    	    	finish();

                    	   }

                    }
                });
            builder.setCancelable(true);
            builder.setNegativeButton(
                           "ביטול",
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int button) {
                            	   isAllSaved = false;
                               }
                           });
            AlertDialog confirmDialog = builder.create();
        	  confirmDialog.show();
	}
   
 public void  addSongHandler(boolean exit, boolean info){
	 	String cat = savedInfo.getString("category", "");
		if(checkedSongs.size()>0){
				// one call sends the whole checked list
				if(cat.equalsIgnoreCase("rekaEnglish")||cat.equalsIgnoreCase("rekaHebrew")){
						addBackgroundSongs(checkedSongs.get(0));
				}else{
						addDanceSongs(checkedSongs.get(0));
				}
				
				// A failed add has already shown a dialog; returning keeps checkedSongs intact, so
				// a retry sends them again.
				if(checkConnection==false){
					return;
				}
				
				// A full list shows a dialog that goes home only when exit is true; the ticked
				// songs are kept.
				if(isListFull==true){
					makeDialog2("רשימת השירים מלאה!\n" +"ניתן לערוך את רשימת השירים\n" +
					"בדף 'הבחירות שלכם'." , exit);
					return;
				}			
		    // Cleared only after sending; removeAll with the list itself empties it in place.
		    checkedSongs.removeAll(checkedSongs);

			isAllSaved = true;

		}	


         
		// Navigation also runs when nothing was ticked, so a leave request with an empty list
		// still leaves.
		if(info ==true){
     		if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();		
			}
      	    Intent nextIntent = new Intent(CategoryActivity2.this, InfoPageActivity.class);
      	    startActivity(nextIntent);
      	    finish();
		}else if(exit ==true){
        	Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class);
        	startActivity(nextIntent);
        	finish();

		}

}
 
 public void addSongHandler2(boolean exit, boolean info){
	 	String cat = savedInfo.getString("category", "");
		if(checkedSongs.size()>0){
			for(int i = 0; i<categoryChoices.size(); i++)
			{     
				if(cat.equalsIgnoreCase("rekaEnglish")||cat.equalsIgnoreCase("rekaHebrew")){
						addBackgroundSongs(categoryChoices.get(i));
				}else{
						addDanceSongs(categoryChoices.get(i));

				}
				
				if(checkConnection==false){
					return;
				}
				
				if(isListFull==true){
					makeDialog2("רשימת השירים מלאה!\n" +"ניתן לערוך את רשימת השירים\n" +
					"בדף 'הבחירות שלכם'." , exit);
					return;
				}			
			}	  
		    checkedSongs.removeAll(checkedSongs);

			isAllSaved = true;

		}		

			if(checkConnection==true){
				if(isListFull==true){
					makeDialog2("רשימת השירים מלאה!\n" +"ניתן לערוך את רשימת השירים\n" +
					"בדף 'הבחירות שלכם'." ,exit);
				}else{
					isAllSaved = true;
		        if(info ==true){
		     		if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();		
					}
					checkedSongs.removeAll(checkedSongs);
		      	    Intent nextIntent = new Intent(CategoryActivity2.this, InfoPageActivity.class);
		      	    startActivity(nextIntent);
		      	    finish();
				}else if(exit ==true){
		     		if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();		
					}
					checkedSongs.removeAll(checkedSongs);
		        	Intent nextIntent = new Intent(CategoryActivity2.this, HomeMenueActivity.class);
		        	startActivity(nextIntent);
		        	finish();

				}
			}
		}

}

 
 private void removeDanceSong(Song removeSong){

     Toast.makeText(this, "DanceSongRemoved:" + removeSong.getSongTitle(), Toast.LENGTH_SHORT).show(); 
}
 
 private void removeBackgroundSong(Song removeSong){
 	
	   Toast.makeText(this, "RekaSongRemoved:" + removeSong.getSongTitle(), Toast.LENGTH_SHORT).show();
}
  

 	class Player extends AsyncTask<String, Void, Boolean>{

	  /**
	   * Created in the field initializer, so the spinner appears as soon as a Player is
	   * constructed, before execute calls onPreExecute.
	   */
	  private  ProgressDialog  progress = ProgressDialog.show(CategoryActivity2.this,null, null);	
	  @Override
		  protected Boolean doInBackground(String... params) {
			  
			  Boolean prepared;
	
	  try {
		  // Requires the player to be idle; the play handlers call reset before they create a
		  // Player.
		  mediaPlayer.setDataSource(params[0]);

		  // When a song plays to its end, the flags return to their starting values; the row icon
		  // is not changed here.
		  mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			 
			  public void onCompletion(MediaPlayer mp) {
				  intialStage = true;
				  playPause = false;

				  Log.i("test","1");
			  }
		  });
	      
	           
		  // prepare blocks while the stream is fetched and buffered, so it runs here in
		  // doInBackground off the main thread.
		  mediaPlayer.prepare();
		  
		  prepared = true;

		  Log.i("test","2");
	  } catch (IllegalArgumentException e) {
		  	Log.d("IllegarArgument", e.getMessage());
		  	prepared = false;
		  	e.printStackTrace();
	    	Log.i("test","3");
	    	// Dialogs must be built on the main thread, hence runOnUiThread; onPostExecute later
	    	// also shows makeDialog2, because prepared is false.
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			makeDialog("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.");
	    		}
	    	});
	    	     	
	   } catch (SecurityException e) {
		   prepared = false;
		   e.printStackTrace();
	    	Log.i("test","4");
	  } catch (IllegalStateException e) {
		  prepared = false;
	      e.printStackTrace();
	    	Log.i("test","5");
	  } catch (IOException e) {
		  prepared = false;
	      e.printStackTrace();
	      
	    	Log.i("test","6");
	  }
	  
	  return prepared;
  }
 
 
 @Override
	  protected void onPostExecute(Boolean result) {
	  super.onPostExecute(result);
	  if(progress.isShowing()){
		  progress.cancel();
	  }
	  Log.d("Prepared", "//" + result);
	  // Starts only if prepare succeeded and onDestroy has not released the player and set the
	  // field to null.
	  if(result && mediaPlayer != null){
		  mediaPlayer.start();
	  }
	  
	  intialStage = false;
      // Any failure shows a dialog that keeps the user on the page.
      if(result == false){
   	   makeDialog2("נראה כי אין חיבור לרשת,\nאנא בדוק את החיבור ונסה שנית.",false);

      }
	 
 }
 
		    public Player() {
		}
		    
 @Override
		   protected void onPreExecute() {
		 super.onPreExecute();

		  // Replaces the spinner dialog's content with a bare ProgressBar.
		  progress.setContentView(new ProgressBar(CategoryActivity2.this));
		  progress.setVolumeControlStream(AudioManager.STREAM_MUSIC);
 }
 }
    

   /**
    * Loads the asset folder + ".jpg" and scales it to exactly width by height pixels, truncating
    * the floats; for example, 90 times 1.5 gives 135. Returns null if the asset cannot be opened
    * or read.
    */
   public Bitmap makeImage(String folder, float height, float width){
	   AssetManager assets = getAssets();
	   Bitmap scaledBmp = null;
	try {
		InputStream is = assets.open(folder+".jpg");
		Drawable myPic = Drawable.createFromStream(is, null);
		is.close();
		Bitmap bitmap = ((BitmapDrawable)myPic).getBitmap();
		scaledBmp = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
			
	} catch (IOException e) {
		e.printStackTrace();
	}
	return scaledBmp;
   }
   
   
   /**
    * Picks a base size by screen density, then scales it by width / 720. Example: width 1080 and
    * 480 dpi give (15 - 4) * 1.5 = 16.5, so 16. Example: width 480 and 320 dpi match the middle
    * range and width < 500, giving (15 + 4) * 0.667 = 12.67, so 12.
    */
   private int adjustFontSize(int generalFontSize){
		int width = getResources().getDisplayMetrics().widthPixels;
		int density = getResources().getSystem().getDisplayMetrics().densityDpi;
		float generalWidth  = width/720f; 
		int fontSize = 0;
		

		if(density > 350 ){
			fontSize = generalFontSize - 4;
		}
		if(density > 300 && density < 350 ){
			fontSize = generalFontSize;
		}
		// This later test overrides the one above for mid-density screens narrower than 500
		// pixels, and also covers every density below 300.
		if(density<300 || density > 300 && density < 350 && width<500 ){
			fontSize = generalFontSize + 4;
		}		

		return (int) (fontSize* generalWidth);
	}  
   
}
