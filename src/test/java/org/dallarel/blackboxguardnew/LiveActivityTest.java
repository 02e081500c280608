package org.dallarel.blackboxguardnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;

import org.junit.Test;

public class LiveActivityTest extends AppTest {
	LiveActivity openLive() {
		return openFromMain(R.id.liveBtn, LiveActivity.class);
	}

	@Test
	public void liveStartsOnTheFirstKeyFrameSwapsCamerasAndStopsOnBack() throws Exception {
		LiveActivity live = openLive();
		waitFor(() -> live.liveStarted && camera.heard.contains("live start"));

		ViewGroup screen = (ViewGroup) live.liveView.getParent();
		screen.getChildAt(1).performClick();
		waitForCamera("live camera swapped to rear");
		shadowOf(live).clickMenuItem(R.id.viewChangeMenu);
		waitForCamera("live camera swapped to front");

		live.onBackPressed();
		waitForCamera("live stop");
		assertFalse(ClientSocket.isConnected);
		assertTrue(live.isFinishing());
	}

	@Test
	public void withoutCameraLiveWarnsAndCloses() throws Exception {
		noCamera();
		LiveActivity live = openLive();
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals(text(R.string.AlertWarning), title(dialog()));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(live.isFinishing());
	}
}
