/*
 * The address is stored before the main activity is built, so the app can read it at start. open
 * follows the last started intent into a new activity. run lets both the looper and background
 * threads move. show prints every visible text in a screen's view tree, plus any dialog that is
 * showing.
 */
package org.dallarel.blackboxguardnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start in its host: launches LeopardBoxActivity in Robolectric with board_ip_address set
 * to -Dcamera (default 127.0.0.1, where the camera stand-in listens), shows the main screen, then
 * presses the button named by -Dpress (live, play, setup, event or info) and shows what opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("board_ip_address", System.getProperty("camera", "127.0.0.1")).commit();
		// The host's hotspot, which a phone always has and Robolectric has only once given one.
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		WifiConfiguration hotspot = new WifiConfiguration();
		hotspot.SSID = app.getDefaultSSID();
		hotspot.preSharedKey = app.getDefaultPassword();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiApConfiguration(hotspot);
		LeopardBoxActivity main = Robolectric.buildActivity(LeopardBoxActivity.class).setup().get();
		// Builds the activity that main started while being set up, then gives it five seconds;
		// the printout tells whether it closed.
		Activity splash = open(main);
		run(5000);
		System.out.println(splash.getClass().getSimpleName() + (splash.isFinishing() ? " closed" : " still open"));
		show(main);
		String press = System.getProperty("press");
		if (press != null) {
			// For -Dpress=play this looks up R.id.playBtn by name; a name with no such id gives 0.
			main.findViewById(main.getResources().getIdentifier(press + "Btn", "id", main.getPackageName())).performClick();
			Activity screen = open(main);
			run(3000);
			show(screen);
		}
	}

	/**
	 * Takes the next started intent and builds its component's class. With nothing started, or an
	 * intent with no component, this throws.
	 */
	static Activity open(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Each 50 ms step idles the main looper for 50 ms of its clock and sleeps 50 ms of real time,
	 * so replies read on other threads can post and run. For example, 3000 ms is 60 steps.
	 */
	static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		texts(screen.getWindow().getDecorView(), "  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
	}

	/**
	 * Depth-first with the same indent at every level. Visibility is checked on each TextView
	 * alone, so one inside a hidden parent still prints.
	 */
	static void texts(View view, String indent) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), indent);
	}
}
