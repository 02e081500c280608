/*
 * Covers InfoActivity and the screens it opens. The system label shows the app version and the
 * phone hotspot's name and password, and a software check runs over the command connection. The
 * Wi-Fi setup screen sends a new name and password to the camera, and its slide buttons switch the
 * Wi-Fi mode. The model screen sets how many live channels MyApp reports. Each test starts with a
 * hotspot named mobi with password 12345678; one test replaces it to show the open and
 * unconfigured cases.
 */
package org.dallarel.blackboxguardnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class InfoTest extends AppTest {
	@Before
	public void phoneHotspot() {
		WifiConfiguration hotspot = new WifiConfiguration();
		hotspot.SSID = "mobi";
		hotspot.preSharedKey = "12345678";
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Set before each test, because both the Info label and the Wi-Fi setup name entry read
		// this configuration.
		wifi.setWifiApConfiguration(hotspot);
	}

	InfoActivity openInfo() {
		return openFromMain(R.id.infoBtn, InfoActivity.class);
	}

	@Test
	public void infoShowsVersionAndHotspotAndChecksTheCameraVersion() throws Exception {
		InfoActivity info = openInfo();
		assertEquals(" App. Version : 1.5.7\n SSID : mobi\n P/W : 12345678",
				((TextView) info.findViewById(R.id.systemInfoLabel)).getText().toString());
		info.findViewById(R.id.swVersionCheckBtn).performClick();
		// The progress dialog shown during the check also counts as showing, so the wait skips it
		// until the result dialog replaces it.
		waitFor(() -> dialog() != null && dialog().isShowing() && !(dialog() instanceof android.app.ProgressDialog));
		assertEquals("SW Version : 1.5.7", shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		// Confirming the result closes the command connection.
		assertTrue(!ClientSocket.isConnected);
	}

	@Test
	public void versionCheckWithoutCameraWarnsAndCloses() throws Exception {
		InfoActivity info = openInfo();
		noCamera();
		info.findViewById(R.id.swVersionCheckBtn).performClick();
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals(text(R.string.AlertNetworkProblem), shadowOf(dialog()).getMessage().toString());
		// The negative button on the network warning closes the Info screen.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(info.isFinishing());
	}

	@Test
	public void aHotspotWithoutPasswordKeepsItsNameAndOneWithoutConfigurationShowsOff() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration open = new WifiConfiguration();
		open.SSID = "mobi";
		wifi.setWifiApConfiguration(open);
		assertTrue(((TextView) openInfo().findViewById(R.id.systemInfoLabel)).getText().toString().contains("SSID : mobi"));
		assertEquals("mobi", ((EditText) openWifiSetup().findViewById(R.id.usernameEntry)).getText().toString());

		// A null configuration is shown as WIFI AP OFF in both the label and the setup entry.
		wifi.setWifiApConfiguration(null);
		assertTrue(((TextView) openInfo().findViewById(R.id.systemInfoLabel)).getText().toString().contains("SSID : WIFI AP OFF"));
		assertEquals("WIFI AP OFF", ((EditText) openWifiSetup().findViewById(R.id.usernameEntry)).getText().toString());
	}

	WifiSetupActivity openWifiSetup() {
		InfoActivity info = openInfo();
		info.findViewById(R.id.wifiSetupBtn).performClick();
		return next(info, WifiSetupActivity.class);
	}

	static void enter(WifiSetupActivity setup, String ssid, String password) {
		((EditText) setup.findViewById(R.id.usernameEntry)).setText(ssid);
		((EditText) setup.findViewById(R.id.passwordEntry)).setText(password);
		// Each press runs the entry checks again and shows a new dialog, which dialog() then
		// returns.
		setup.findViewById(R.id.wifiStartBtn).performClick();
	}

	@Test
	public void wifiSetupChecksTheEntriesThenSendsThemAfterTwoConfirmations() throws Exception {
		WifiSetupActivity setup = openWifiSetup();
		assertEquals("mobi", ((EditText) setup.findViewById(R.id.usernameEntry)).getText().toString());
		enter(setup, "", "12345678");
		assertEquals(text(R.string.AlertNoSSID), shadowOf(dialog()).getMessage().toString());
		// A five-character password is rejected, and the eight-character one below is accepted.
		enter(setup, "newcam", "abcde");
		assertEquals(text(R.string.AlertNoPassword), shadowOf(dialog()).getMessage().toString());

		enter(setup, "newcam", "abcdefgh");
		assertEquals(text(R.string.AlertWifiSetup), title(dialog()));
		// Two confirmations, the setup prompt and then its warning, are needed before anything is
		// sent to the camera.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.AlertWifiSetupWarning), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		waitForCamera("wifi setup: ssid newcam password abcdefgh");
		waitFor(() -> text(R.string.AlertWifiSetupOK).equals(shadowOf(dialog()).getMessage().toString()));
	}

	@Test
	public void slideButtonsSwitchAndStoreTheWifiMode() throws Exception {
		WifiSetupActivity setup = openWifiSetup();
		setup.findViewById(R.id.slide_off_btn).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The getInt defaults are the opposite of the expected value, so a missing key fails the
		// check.
		assertEquals(1, setup.getSharedPreferences("WifiModePref", 0).getInt("WifiMode", 0));
		assertEquals(View.GONE, setup.findViewById(R.id.wifi_set_layout).getVisibility());
		// Switching back on needs no confirmation dialog, unlike switching off.
		setup.findViewById(R.id.slide_on_btn).performClick();
		assertEquals(0, setup.getSharedPreferences("WifiModePref", 0).getInt("WifiMode", 1));
		assertEquals(View.VISIBLE, setup.findViewById(R.id.wifi_set_layout).getVisibility());
	}

	static ActivityController<ModelPreferenceActivity> choose(int model, Intent intent) {
		ActivityController<ModelPreferenceActivity> screen = Robolectric.buildActivity(ModelPreferenceActivity.class, intent).setup();
		((Spinner) screen.get().findViewById(R.id.spinner)).setSelection(model);
		return screen.pause().stop();
	}

	@Test
	public void modelScreenStoresTheModelAndItsLiveChannels() {
		InfoActivity info = openInfo();
		info.findViewById(R.id.modelChangeBtn).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ModelPreferenceActivity.class.getName(), intent.getComponent().getClassName());
		MyApp app = (MyApp) info.getApplication();
		// Model 1 gives one live channel, and model 0 gives two.
		ModelPreferenceActivity model = choose(1, intent).get();
		assertEquals(1, model.getSharedPreferences("ModelPref", 0).getInt("ModelNumber", 0));
		assertEquals(1, app.getLiveChannelCount());
		choose(0, intent);
		assertEquals(2, app.getLiveChannelCount());
	}
}
