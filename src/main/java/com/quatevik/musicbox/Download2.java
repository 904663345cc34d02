/*
 * Fetches the songs for every category in one request and stores them in the static song slots of
 * Couples. The constructor saves the URL in the static strURL and runs getServerData, which POSTs
 * a form, reads the whole body into a string and parses it as a JSON array. Rows whose songId is
 * one of five marker words set the field num to a category. Every other row is turned into a Song
 * and stored according to the num currently set: 1 to 3 replace the entrance, exit and slow
 * choices, and 4 and 5 append to the background and dance lists. Because num carries state from
 * one row to the next, row order decides each song's category.
 */
package com.quatevik.musicbox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Downloads all song choices from the server; marker rows select the category of the rows that follow them //
public class Download2 {
	private String id;
	private String coupleId;
	
	private String songId;
	private String songTitle;
	private String songArtist;
	private String songFileName;
	
	private Song song;
	
	
	public SharedPreferences savedInfo;
	 ArrayList<Song> songsResultList = new ArrayList<Song> ();
	 ArrayList<Song> songsResultList2 = new ArrayList<Song> ();
	 ArrayList<String> songIdResultList = new ArrayList<String> ();
	 
	 /**
	  * Static and shared by every Download2 instance; the latest constructor call sets it.
	  */
	 public static String strURL;
     String TAG = "Download Users";
     boolean connection=true;
	 String dateFilter;
	 static Handler hand;
	 /**
	  * Starts at 0, so rows that come before the first marker match no category and are skipped.
	  */
	 int num=0;
	 
     static Activity context;
 	/**
 	 * Blocks until the request and parsing finish, so Couples holds the results when the
 	 * constructor returns.
 	 */
 	public Download2(String url){
 		    try {
 			   strURL = url;  
 			   getServerData();
            } catch (Exception e) {
            	e.printStackTrace();
             Log.i("DWONLOAD", "1");
            }
        }
 		
  private void getServerData() {  
	  InputStream is = null;
	  HttpClient httpclient = new DefaultHttpClient();
      String result = "";
      ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("",""));
      nameValuePairs.add(new BasicNameValuePair("",""));

      //http post
      try{
            HttpParams params = new BasicHttpParams();
            // Disables the Expect: 100-continue handshake, so the form body goes out with the
            // first request.
            params.setBooleanParameter("http.protocol.expect-continue", false);
            HttpPost httppost = new HttpPost(strURL);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httppost.setParams(params);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
	        }catch(Exception e){
                  // If this fails, is stays null and the read below throws and is caught. result
                  // then stays empty, which later fails JSON parsing, so nothing is stored.
                  Log.d(TAG, "Error in http connection "+"****************************"+ e.toString());
                  connection=false;
            }

	      //convert response to string
	      try{
		  BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
		  StringBuilder sb = new StringBuilder();
		  String line = null;
		 while ((line = reader.readLine()) != null) 
		 {
		   sb.append(line );
		 }
		 is.close();
		 
		 result=sb.toString();
		 
	      }catch(Exception e){
                Log.d(TAG, "Error converting result "+e.toString());
           }
	      // Runs on every path, closing the client's connections before parsing starts.
	      httpclient.getConnectionManager().shutdown();
	      
	    //parse json data
	      if (!(result.equals(("null"))))// "null" means there is no data from the server
	      {
	      try{
	    	  // The body must be a JSON array; any other text throws JSONException, which is
	    	  // caught below, and no rows are stored.
	    	  JSONArray jArray = new JSONArray(result);
	        for(int i=0;i<jArray.length();i++){
	        	 JSONObject json_data = jArray.getJSONObject(i);
	        	 
	        	 // The marker test ignores case, so "enterchoice" also switches the category. A
	        	 // marker row is never stored as a song and needs only the songId key. For
	        	 // example, rows EnterChoice, A, DanceChoice, B, C set hupaEnterChoice to A and
	        	 // append B, then C, to the dance list.
	        	 if (json_data.getString("songId").equalsIgnoreCase("EnterChoice")) {
	        		 num=1;
	        		 Log.d(json_data.getString("songId"), "1");
				}else if (json_data.getString("songId").equalsIgnoreCase("ExitChoice")) {
					num=2;
				}else if (json_data.getString("songId").equalsIgnoreCase("SlowChoice")) {
					num=3;
				}else if (json_data.getString("songId").equalsIgnoreCase("RekaChoice")) {
					num=4;
				}else if (json_data.getString("songId").equalsIgnoreCase("DanceChoice")) {
					num=5;
				}else {
					
		        // Only song rows reach this point. They need artist1, title1 and fileName as well
		        // as songId, and a missing key throws, ending the loop with earlier rows kept.
		        if (num==1) {
		        	Log.d(json_data.getString("songId"), "2");
	        		 this.setSongId((json_data.getString("songId")));
	                 this.setSongArtist((json_data.getString("artist1")));
	                 this.setSongTitle((json_data.getString("title1")));
	                 this.setSongFileName((json_data.getString("fileName")));
	                 song = new Song(this.getSongTitle(),this.getSongArtist(),this.getSongFileName(),this.getSongId());
	                 // Two song rows after one EnterChoice marker leave only the second as the
	                 // choice.
	                 Couples.setHupaEnterChoice(song);
	                 
	        	}
		        if (num==2) {
	        		 this.setSongId((json_data.getString("songId")));
	                 this.setSongArtist((json_data.getString("artist1")));
	                 this.setSongTitle((json_data.getString("title1")));
	                 this.setSongFileName((json_data.getString("fileName")));
	                 song = new Song(this.getSongTitle(),this.getSongArtist(),this.getSongFileName(),this.getSongId());
	                 Couples.setHupaExitChoice(song);
	                 
	        	 }
		        if (num==3) {
	        		 this.setSongId((json_data.getString("songId")));
	                 this.setSongArtist((json_data.getString("artist1")));
	                 this.setSongTitle((json_data.getString("title1")));
	                 this.setSongFileName((json_data.getString("fileName")));
	                 song = new Song(this.getSongTitle(),this.getSongArtist(),this.getSongFileName(),this.getSongId());
	                 Couples.setSlowChoice(song);

	        	 }
		        if (num==4) {
	        		 this.setSongId((json_data.getString("songId")));
	                 this.setSongArtist((json_data.getString("artist1")));
	                 this.setSongTitle((json_data.getString("title1")));
	                 this.setSongFileName((json_data.getString("fileName")));
	                 song = new Song(this.getSongTitle(),this.getSongArtist(),this.getSongFileName(),this.getSongId());
	                 // Appends without clearing, so repeated downloads add the same songs again.
	                 // Download appends to the same static lists, so both results accumulate.
	                 Couples.getBackgroundSongList().add(song);
	        	 }
		        if (num==5) {
	        		 this.setSongId((json_data.getString("songId")));
	                 this.setSongArtist((json_data.getString("artist1")));
	                 this.setSongTitle((json_data.getString("title1")));
	                 this.setSongFileName((json_data.getString("fileName")));
	                 song = new Song(this.getSongTitle(),this.getSongArtist(),this.getSongFileName(),this.getSongId());
	                 Couples.getDanceSongList().add(song);
	        	 } 
		        }
	        }
	        
	      }
	      catch(JSONException e1){
	            Log.d(TAG, "Error parsing data "+e1.toString());
	      }
	    }
      }
	
	 

	    /**
	     * The song fields serve as scratch space for the current row and end up holding the values
	     * of the last stored song.
	     */
	    public String getSongId() {
			return songId;
		}

		public void setSongId(String songId) {
			this.songId = songId;
		}

		public String getCoupleId() {
			return coupleId;
		}

		public void setCoupleId(String coupleId) {
			this.coupleId = coupleId;
		}

		public String getSongTitle() {
			return songTitle;
		}

		public void setSongTitle(String songTitle) {
			this.songTitle = songTitle;
		}

		public String getSongArtist() {
			return songArtist;
		}

		public void setSongArtist(String songArtist) {
			this.songArtist = songArtist;
		}

		public String getSongFileName() {
			return songFileName;
		}

		public void setSongFileName(String songFileName) {
			this.songFileName = songFileName;
		}

		
		public ArrayList<Song> getSongsResoultList() {
			return songsResultList;
		}

		public void setSongsResoultList(ArrayList<Song> resoultList) {
			this.songsResultList = resoultList;
		}

		public  ArrayList<String> getSongIdResoultList() {
			return songIdResultList;
		}

		public void setSongIdResoultList(ArrayList<String> resoultList) {
			this.songIdResultList = resoultList;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
		
	    
}
