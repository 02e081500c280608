/*
 * Tests LiveActivity. Streaming begins once the camera hears live start and the screen reports it
 * has started. A tap or a menu item swaps between the rear and front cameras, and back sends live
 * stop and disconnects. Other tests cover a camera that answers the login late, after the screen
 * has paused, which must not bring up a dialog. They also cover the case where no camera listens,
 * which shows a warning.
 */
package org.dallarel.blackboxguardnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LiveActivityTest extends AppTest {
	LiveActivity openLive() {
		return openFromMain(R.id.liveBtn, LiveActivity.class);
	}

	@Test
	public void liveStartsOnTheFirstKeyFrameSwapsCamerasAndStopsOnBack() throws Exception {
		LiveActivity live = openLive();
		waitFor(() -> live.liveStarted && camera.heard.contains("live start"));

		ViewGroup screen = (ViewGroup) live.liveView.getParent();
		// The view next to the live view in the same parent swaps the camera, and the menu item
		// swaps it back.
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
	public void leavingWhileTheCameraIsSlowToAnswerShowsNoDialogAfterwards() throws Exception {
		InetAddress slowCamera = InetAddress.getByName("127.0.0.3");
		try (ServerSocket command = new ServerSocket(50000, 8, slowCamera); ServerSocket stream = new ServerSocket(50001, 8, slowCamera)) {
			storeCameraAddress(slowCamera.getHostAddress());
			// The screen is paused before the login answer comes back.
			Robolectric.buildActivity(LiveActivity.class).setup().pause();
			try (Socket login = command.accept()) {
				// Two seconds of looper time pass while the camera holds back its answer.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				login.getOutputStream().write(new byte[48]); // the login answer, late
				waitFor(() -> ClientSocket.isConnected);
			}
			assertNull(ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void withoutCameraLiveWarnsAndCloses() throws Exception {
		noCamera();
		LiveActivity live = openLive();
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals(text(R.string.AlertWarning), title(dialog()));
		// The negative button on the warning closes the screen.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(live.isFinishing());
	}
}
