/*
 * Tests the location-report screens. The info screen shows the stopped state and sets
 * LeopardBoxActivity's static start and stop request flags. The setup screen sends the stored
 * intervals to the camera over the event port. The HTTP client reports to a local LbsServer and
 * logs its answer, and the log view filters its entries. The static flags are cleared after each
 * test, so a request set in one test does not reach the next.
 */
package org.dallarel.blackboxguardnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import lbs.LbsServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class LbsTest extends AppTest {
	@After
	public void clearRequests() {
		LeopardBoxActivity.requestEmergencyStart = false;
		LeopardBoxActivity.requestEmergencyStop = false;
	}

	static void store(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	@Test
	public void infoShowsTheStoppedStateAndRequestsStartAndStop() {
		LbsInfoActivity info = Robolectric.buildActivity(LbsInfoActivity.class).setup().get();
		// The label holds the word for the stopped state while no report service runs.
		assertTrue(((TextView) info.findViewById(R.id.lbsInfoLabel)).getText().toString().contains("중지"));
		assertTrue(info.findViewById(R.id.lbsStartBtn).isEnabled());
		assertFalse(info.findViewById(R.id.lbsStopBtn).isEnabled());

		info.findViewById(R.id.lbsSetupBtn).performClick();
		assertEquals(LbsPreferenceActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		info.findViewById(R.id.lbsStopBtn).performClick();
		// Stop asks first, and the flag is set only after the positive button.
		assertFalse(LeopardBoxActivity.requestEmergencyStop);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(LeopardBoxActivity.requestEmergencyStop);
		info.findViewById(R.id.lbsStartBtn).performClick();
		// Start sets its flag without a dialog and closes the info screen.
		assertTrue(LeopardBoxActivity.requestEmergencyStart);
		assertTrue(info.isFinishing());
	}

	@Test
	public void setupSaveSendsTheStoredIntervalsAndStartFlagOnTheEventPort() throws Exception {
		// Stored before the screen opens, so the preference shows the value on load.
		store("lbs_transmit_rate", "5");
		startApp();
		LbsPreferenceActivity setup = Robolectric.buildActivity(LbsPreferenceActivity.class).setup().get();
		assertEquals("5", ((EditTextPreference) setup.findPreference("lbs_transmit_rate")).getText());
		((EditTextPreference) setup.findPreference("lbs_snapshot_transmit_rate")).setText("10");
		shadowOf(setup).clickMenuItem(R.id.setupSaveMenu);
		press(DialogInterface.BUTTON_POSITIVE);
		// The stored interval and the one typed into the screen are both sent, with the start flag
		// 1.
		waitForCamera("lbs setup: data interval 5 jpg interval 10 start 1");
	}

	@Test
	public void reportGoesToTheStoredLbsServerAndItsAnswerIsLogged() throws Exception {
		// Port 0 lets the system pick a free port. It is read back through server.port() and
		// stored as the server port preference.
		LbsServer server = new LbsServer(0);
		try {
			store("lbs_server_ip_address", "http://127.0.0.1");
			store("lbs_server_port", Integer.toString(server.port()));
			startApp();
			HttpClientActivity client = Robolectric.buildActivity(HttpClientActivity.class).setup().get();
			client.findViewById(R.id.lbsTestStartBtn).performClick();
			assertEquals("MOBI-001", server.reports.get(0).get("unitID"));
			// The client logs the server's reply under the GET RESPONSE tag.
			assertEquals("recorded unitID=MOBI-001 gpsLat=37.483995 gpsLong=126.879042",
					ShadowLog.getLogsForTag("GET RESPONSE").get(0).msg);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void logViewKeepsTheEntriesStartingWithTheTypedText() {
		LogViewActivity log = Robolectric.buildActivity(LogViewActivity.class).setup().get();
		EditText filter = log.findViewById(R.id.EditText01);
		ListView list = log.findViewById(R.id.ListView01);
		// The filter "re" keeps Record Start and Record Fail, so the match ignores case. An empty
		// filter brings back all 11 entries.
		filter.setText("re");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Record Start", list.getAdapter().getItem(0));
		assertEquals("Record Fail", list.getAdapter().getItem(1));
		filter.setText("");
		assertEquals(11, list.getAdapter().getCount());
	}
}
