/*
 * Checks the main screen. On start-up it shows the splash, creates the BlackboxGuard folder and
 * sets two live channels. Its five buttons each open their screen, and back asks before closing. A
 * second test stores an address under which start-up shows a wait dialog while the hotspot is
 * switched, and the camera is never contacted.
 */
package org.dallarel.blackboxguardnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LeopardBoxActivityTest extends AppTest {
	@Test
	public void startShowsSplashAndMainScreenWhoseButtonsOpenEachJobAndBackAsksFirst() {
		LeopardBoxActivity main = Robolectric.buildActivity(LeopardBoxActivity.class).setup().get();

		SplashActivity splash = next(main, SplashActivity.class);
		// Five seconds of looper time let the splash's delayed finish run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(splash.isFinishing());
		// saved("") is the BlackboxGuard folder itself.
		assertTrue(saved("").isDirectory());
		assertEquals(2, ((MyApp) main.getApplication()).getLiveChannelCount());

		int[] buttons = {R.id.liveBtn, R.id.playBtn, R.id.setupBtn, R.id.eventBtn, R.id.infoBtn};
		Class<?>[] screens = {LiveActivity.class, FileViewActivity.class, LbPreferenceActivity.class,
				EventPreferenceActivity.class, InfoActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Each click's intent is popped before the next click, so the screens are checked in
			// order.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		main.onBackPressed();
		assertEquals(text(R.string.AlertCloseApp), title(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void inHotspotModeTheStartTogglesTheHotspotBehindAWaitDialog() throws Exception {
		storeCameraAddress("192.168.43.4"); // only compared with, never connected to: phone 1 is empty
		startApp();
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("WIFI AP ON..", shadowOf(wait).getTitle().toString());
		// The wait dialog closes on its own, and heard stays empty because the camera is never
		// contacted.
		waitFor(() -> !wait.isShowing());
		assertTrue(camera.heard.isEmpty());
	}
}
