/*
 * Fetches a URL with an HTTP GET on a background AsyncTask started by the constructor. It records
 * in fields whether the reply parsed as a non-empty JSON array; the parsed contents are not kept.
 * readJSONFeed runs off the main thread and sets connection and connecting. onPostExecute then
 * runs on the main thread and sets validateCouple. Callers poll the three getters, and until the
 * task ends they see the initial false, true and true.
 */
package com.quatevik.musicbox;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class Json {

	private JSONArray jsonResult;
	private boolean validateCouple = false;
	private boolean connection = true;
	/**
	 * Written by the background thread and read from others; volatile makes the write visible to
	 * them.
	 */
	private volatile boolean connecting = true;
	private Map<String, String> jsonToMap;

	public Json(String url) {
		new ReadJSONFeedTask().execute(url);
	}

	private class ReadJSONFeedTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			return readJSONFeed(urls[0]);
		}

		protected void onPostExecute(String result) {
			
			try {

				JSONArray jsonArray = new JSONArray(result);
				Log.i("JSON1", "Number of surveys in feed: "
						+ jsonArray.length());
				// An empty array means the server matched nothing, so validation fails.
				if (jsonArray.length() == 0) {
					validateCouple = false;
				} else {
					validateCouple = true;
				}

				for (int i = 0; i < jsonArray.length(); i++) {

					jsonArray.getJSONObject(i);

				}
				

			} catch (Exception e) {
				// Any body that is not a JSON array ends here, including the empty string returned
				// after a failed request.
				e.printStackTrace();
				Log.i("tag",
						"2222222222222222222333333333333333332");
				validateCouple = false;
				Log.i("test","j3");
			}
			
		}
	}

	public String readJSONFeed(String URL) {
		StringBuilder stringBuilder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(URL);
		try {

			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Any status other than 200 leaves the builder empty, so "" is returned and parsing
			// then fails.
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined without separators, which JSON tolerates because newlines
					// are only whitespace there.
					stringBuilder.append(line);
				}

			} else {
				Log.e("JSON", "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			validateCouple = false;
			Log.i("test","j1");
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException clears connection; a protocol error leaves it true.
			connection = false;
			validateCouple = false;
			connecting = false;
			Log.i("tag", "_________________++++++++++++++++**************");
			Log.i("test","j2");
		}

		client.getConnectionManager().shutdown();
		// Reached on every path, success or failure, so pollers stop waiting.
		connecting = false;
		return stringBuilder.toString();

	}

	public boolean isValidateCouple() {
		return validateCouple;
	}

	public boolean isConnection() {
		return connection;
	}

	public boolean isConnecting() {
		return connecting;
	}

}
