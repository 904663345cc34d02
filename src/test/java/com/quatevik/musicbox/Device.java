package com.quatevik.musicbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part for the start and the tests: runs the app's clock, opens each activity the
 * app starts, reads what a screen shows, and stands in for the media decoder.
 */
public class Device {

	/** The URLs that MediaPlayer was handed, in order. */
	public static final List<String> played = new ArrayList<String>();

	public static void waitForServer() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the server stand-in does not answer on 127.0.0.1:80");
	}

	/**
	 * Frames come only as the clock runs, so animations don't move it on; and the decoder: media
	 * is playable, for one second, when the server serves it.
	 */
	public static void setUp() {
		ShadowChoreographer.setPaused(true);
		played.clear();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			String url = ReflectionHelpers.getField(dataSource, "dataSource");
			played.add(url);
			return status(url) == 200 ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null;
		});
	}

	public static int status(String url) {
		try {
			return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
		} catch (Exception e) {
			return -1;
		}
	}

	/** Lets the app's clock run for ms, in step with real time, as on a device. */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the app until from starts another activity, and opens that one. */
	public static Activity next(Activity from, long timeoutMs) throws InterruptedException {
		for (long t = 0; t < timeoutMs; t += 50) {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null)
				return open(intent);
			run(50);
		}
		return null;
	}

	public static Activity open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Fills the sign-in page as a user does, and submits it. */
	public static EnterPageActivity signIn(EnterPageActivity enter, int day, int month, int year, String password) {
		enter.findViewById(R.id.weddingDateButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		((EditText) enter.findViewById(R.id.passWordEditText)).setText(password);
		enter.findViewById(R.id.enterSubmitButton).performClick();
		return enter;
	}

	/** Runs the app until a new message dialog shows, and returns it. */
	public static AlertDialog dialogAfter(Dialog before, long timeoutMs) throws InterruptedException {
		for (long t = 0; t < timeoutMs; t += 50) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != before && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
				return (AlertDialog) d;
			run(50);
		}
		return null;
	}

	/** The visible texts under a view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	/** Draws what the window shows into target/screens/name.png. */
	public static void screen(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
