/*
 * Fetches song rows for one category from a server and stores them in the static song slots of
 * Couples. All the work happens inside the constructor: it saves the URL in the static strURL and
 * calls getServerData. That method POSTs a form, reads the whole response body into one string,
 * shuts the client down and parses the body as a JSON array. The category number passed in decides
 * where each parsed Song goes: 1, 2 and 3 replace the single hupaEnterChoice, hupaExitChoice and
 * slowChoice, and 4 and 5 append to the background and dance lists. The song field setters and
 * getters act as scratch storage for the row being converted.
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

// Downloads song choices from the server and stores them in Couples, by the given category number //
public class Download {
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
	  * Static, so constructing another Download replaces the URL for every instance.
	  */
	 public static String strURL;
     String TAG = "Download Users";
     /**
      * Set to false when the POST or reading its entity throws. The later steps still run and end
      * with nothing stored.
      */
     boolean connection=true;
	 String dateFilter;
	 static Handler hand;
	 /**
	  * Category chosen by the caller. Values outside 1 to 5 make getServerData parse the rows
	  * without storing any of them.
	  */
	 int num;
     static Activity context;
 	/**
 	 * The request runs synchronously here, so the constructor returns only after downloading and
 	 * parsing have finished and Couples has been updated.
 	 */
 	public Download(String url,int num){
 		this.num=num;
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
            // Turns off the Expect: 100-continue handshake, so the form body is sent together with
            // the request headers.
            params.setBooleanParameter("http.protocol.expect-continue", false);
            HttpPost httppost = new HttpPost(strURL);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httppost.setParams(params);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
	        }catch(Exception e){
                  // On failure, is stays null. The read step below then throws and is caught, and
                  // result remains the empty string.
                  Log.d(TAG, "Error in http connection "+"****************************"+ e.toString());
                  connection=false;
            }

	      //convert response to string
	      try{
		  BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
		  StringBuilder sb = new StringBuilder();
		  String line = null;
		 // Lines are joined without separators, which JSON parsing does not need.
		 while ((line = reader.readLine()) != null) 
		 {
		   sb.append(line );
		 }
		 is.close();
		 
		 result=sb.toString();
		 
	      }catch(Exception e){
                Log.d(TAG, "Error converting result "+e.toString());
           }
	      // Runs whether or not the earlier steps failed, releasing the client's connections
	      // before parsing.
	      httpclient.getConnectionManager().shutdown();
	      
	    //parse json data
	      if (!(result.equals(("null"))))// "null" means there is no data from the server
	      {
	      try{
	    	  // An empty result, as after a failed connection, is not a valid JSON array. It
	    	  // throws JSONException, which is caught below, so nothing is stored.
	    	  JSONArray jArray = new JSONArray(result);
	        for(int i=0;i<jArray.length();i++){
	        	 JSONObject json_data = jArray.getJSONObject(i);
	        	 
	        	 // For categories 1 to 3, every row overwrites the same static slot. With three
	        	 // rows, the third row's song ends up as the choice.
	        	 if (num==1) {
	        		 // Each row must carry songId, artist1, title1 and fileName. A missing key
	        		 // throws and stops the loop, with the earlier rows already stored.
	        		 this.setSongId((json_data.getString("songId")));
	                 this.setSongArtist((json_data.getString("artist1")));
	                 this.setSongTitle((json_data.getString("title1")));
	                 this.setSongFileName((json_data.getString("fileName")));
	                 song = new Song(this.getSongTitle(),this.getSongArtist(),this.getSongFileName(),this.getSongId());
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
	                 // Appends without clearing. A response of three rows adds three songs, and a
	                 // second run adds the same three again.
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
	      catch(JSONException e1){
	            Log.d(TAG, "Error parsing data "+e1.toString());
	      }
	    }
      }
	
	 

	    /**
	     * These accessors hold the values of the row currently being parsed. getServerData sets
	     * them and reads them back to build each Song.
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
