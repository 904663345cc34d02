package com.quatevik.musicbox;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The app in its host against the server stand-in, with the seed couples of stubs/seed.txt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	static final String SERVER = "http://www.server.example/androidConnection/";

	@BeforeClass
	public static void server() throws InterruptedException {
		Device.waitForServer();
	}

	@Before
	public void device() {
		Device.setUp();
		// the chosen songs are static in the app, and a new test is a new start of it
		Couples.setHupaEnterChoice(null);
		Couples.setHupaExitChoice(null);
		Couples.setSlowChoice(null);
		Couples.getBackgroundSongList().clear();
		Couples.getDanceSongList().clear();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Signs a seed couple in on the sign-in page and returns the home menu it opens. */
	static HomeMenueActivity home(int day, int month, int year, String password) throws InterruptedException {
		EnterPageActivity enter = Robolectric.buildActivity(EnterPageActivity.class).setup().get();
		Device.signIn(enter, day, month, year, password);
		HomeMenueActivity home = (HomeMenueActivity) Device.next(enter, 10000);
		assertNotNull("sign-in opens the home menu", home);
		return home;
	}

	/** Taps a category tile of the home menu and returns the category page once its songs show. */
	static CategoryActivity category(HomeMenueActivity home, int tile) throws InterruptedException {
		ViewGroup row = (ViewGroup) ((ViewGroup) home.findViewById(R.id.homeWraper)).getChildAt(tile / 3);
		click(row.getChildAt(tile % 3));
		final CategoryActivity page = (CategoryActivity) Device.next(home, 5000);
		waitFor(() -> ((ViewGroup) page.findViewById(R.id.homeWraper)).getChildCount() > 0);
		return page;
	}

	static String server(String endpoint, String query) {
		try (InputStream in = new URL(SERVER + endpoint + ".asp?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stand-in forgets every choice of the couple. */
	static void clearChoices(String coupleId) {
		for (String list : new String[] { "HupaEnter", "HupaExit", "Slow", "Reka", "Dance" }) {
			Matcher m = Pattern.compile("\"songId\":\"(\\w+)\"").matcher(server("android" + list + "Choice", "coupleId=" + coupleId));
			while (m.find())
				server("androidRemoveSong", "coupleId=" + coupleId + "&songId=" + m.group(1));
		}
	}

	/** Runs what is due, and the next frame. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog) {
		return Device.texts(dialog.getWindow().getDecorView());
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int t = 0; t < 10000 && !condition.getAsBoolean(); t += 50)
			Device.run(50);
	}

	/** Whether the button shows the given asset image, by the colour of its shape. */
	static boolean shows(ImageButton button, String asset) throws Exception {
		Bitmap shown = ((BitmapDrawable) button.getDrawable()).getBitmap();
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("images/Music-box-android/" + asset + ".jpg")) {
			Bitmap image = BitmapFactory.decodeStream(in);
			int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 6), b = image.getPixel(image.getWidth() / 2, image.getHeight() / 6);
			return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 48;
		}
	}

	/** The activity that from has started, by its class, without opening it. */
	static Class<?> started(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : Class.forName(intent.getComponent().getClassName());
	}

	static Activity next(Activity from) throws InterruptedException {
		return Device.next(from, 5000);
	}
}
