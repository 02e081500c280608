/*
 * Checks the setup screens against the camera: opening them shows the camera's values, saving
 * sends them back, and the time sync, format and factory default items reach it as commands.
 * openSetup waits for record_quality because the preferences may not exist yet when the activity
 * is set up. save clears camera.heard, saves through the menu, confirms, and waits for the
 * camera's "setup saved" line. After that, camera.setupFields() holds what the app sent.
 */
package org.dallarel.blackboxguardnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.junit.Test;

public class SetupTest extends AppTest {
	static String list(PreferenceActivity screen, String key) {
		return ((ListPreference) screen.findPreference(key)).getValue();
	}

	static void click(PreferenceActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	static void save(PreferenceActivity screen) throws InterruptedException {
		// Cleared first so the wait below cannot be met by a line left over from an earlier save.
		camera.heard.clear();
		shadowOf(screen).clickMenuItem(R.id.setupSaveMenu);
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> camera.heard.stream().anyMatch(line -> line.startsWith("setup saved")));
	}

	LbPreferenceActivity openSetup() throws InterruptedException {
		LbPreferenceActivity setup = openFromMain(R.id.setupBtn, LbPreferenceActivity.class);
		waitFor(() -> setup.findPreference("record_quality") != null);
		return setup;
	}

	@Test
	public void setupShowsTheCameraValuesAndSavesChangesBack() throws Exception {
		LbPreferenceActivity setup = openSetup();
		assertEquals("2", list(setup, "record_quality"));
		assertEquals("4", list(setup, "download_speed"));
		((ListPreference) setup.findPreference("record_quality")).setValue("0");
		((CheckBoxPreference) setup.findPreference("audio_rec_enable")).setChecked(false);
		save(setup);
		// Quality "0" and audio off arrive as 0 and 0 in the first two setup fields.
		assertEquals(0, camera.setupFields()[0]);
		assertEquals(0, camera.setupFields()[1]);
		setup.onBackPressed();

		// Reopening builds a new screen that reads the setup again, so "0" shows the saved value
		// came back.
		assertEquals("0", list(openSetup(), "record_quality"));
	}

	@Test
	public void aShortSetupReplyStillOpensTheScreenAfterTheWait() throws Exception {
		byte[] full = camera.setup;
		// The camera's 48-byte header still announces the full 120-byte setup, but only 60 bytes
		// follow, so the app's read comes up short. The screen must open anyway after its wait,
		// and finally restores the full setup for later tests.
		camera.setup = java.util.Arrays.copyOf(full, 60);
		try {
			openSetup();
		} finally {
			camera.setup = full;
		}
	}

	@Test
	public void settingsStoredFromTheFieldsReadBackAsTheCameraSetup() {
		startApp();
		PreferenceInfo.record_quality = 1;
		PreferenceInfo.power_off_temp = 90;
		PreferenceInfo.setPrefs();
		RemoteSetupInfo stored = new RemoteSetupInfo();
		// A round trip through stored preferences: the fields written by setPrefs come back
		// through getPrefs into a new RemoteSetupInfo.
		PreferenceInfo.getPrefs(stored);
		assertEquals(1, stored.record_quality);
		assertEquals(90, stored.power_off_temp);
	}

	@Test
	public void timeSyncFormatAndFactoryDefaultReachTheCamera() throws Exception {
		LbPreferenceActivity setup = openSetup();
		click(setup, "timeSyncPref");
		press(DialogInterface.BUTTON_POSITIVE);
		// The camera prints the date with a four-digit year first, so "time sync: 20" matches any
		// year from 2000 to 2099.
		waitFor(() -> camera.heard.stream().anyMatch(line -> line.startsWith("time sync: 20")));

		click(setup, "formatPref");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.AlertFormat2), title(dialog()));
		// Format asks twice. After the first yes, a second dialog titled AlertFormat2 shows, and
		// nothing has reached the camera yet.
		assertFalse(camera.heard.contains("SD format"));
		press(DialogInterface.BUTTON_POSITIVE);
		waitForCamera("SD format");

		click(setup, "factoryDefaultPref");
		press(DialogInterface.BUTTON_POSITIVE);
		waitForCamera("factory default");
	}

	@Test
	public void advancedSetupReadsAndSavesItsValues() throws Exception {
		LbPreferenceActivity setup = openSetup();
		click(setup, "advanceMenuPref");
		LbAdvancePreferenceActivity advanced = next(setup, LbAdvancePreferenceActivity.class);
		waitFor(() -> advanced.findPreference("power_off_temp") != null);
		assertEquals("80", list(advanced, "power_off_temp"));
		((ListPreference) advanced.findPreference("power_off_temp")).setValue("90");
		((CheckBoxPreference) advanced.findPreference("battery_saver_enable")).setChecked(false);
		save(advanced);
		// Battery saver off and temperature 90 land at setup fields 13 and 15. Field 15 held 80 by
		// default.
		assertEquals(0, camera.setupFields()[13]);
		assertEquals(90, camera.setupFields()[15]);
	}

	@Test
	public void withoutCameraTheSetupWarnsThenOpensTheScreen() throws Exception {
		noCamera();
		LbPreferenceActivity setup = openFromMain(R.id.setupBtn, LbPreferenceActivity.class);
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals(text(R.string.AlertNetworkProblem), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		// Unlike the folder list, the setup screen stays open after the warning and still builds
		// its preferences.
		assertNotNull(setup.findPreference("record_quality"));
	}
}
