/*
 * Runs the app's activities under Robolectric against one shared DashCamera, whose card folder and
 * list of heard lines the tests inspect. Each test starts with the heard list cleared and the
 * camera address set to 127.0.0.1. After each test, both client connections are closed and the
 * card is emptied. startApp, openFromMain and next walk from the main screen to the screen under
 * test by popping started intents. waitFor pumps the main looper until a reply from a background
 * thread has arrived.
 */
package org.dallarel.blackboxguardnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import camera.DashCamera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as its launcher does, against one camera stand-in shared by all tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Created on first use and kept for the whole run, so every test talks to the same camera.
	 * Tests must not rely on what earlier tests left in heard, which is why it is cleared before
	 * each one.
	 */
	static DashCamera camera;

	@Before
	public void pointAtCamera() throws Exception {
		if (camera == null)
			camera = new DashCamera(Files.createTempDirectory("card").toFile());
		camera.heard.clear();
		storeCameraAddress("127.0.0.1");
	}

	/** Points the app at a loopback address where nothing listens. */
	static void noCamera() {
		storeCameraAddress("127.0.0.2");
	}

	/**
	 * Writes the address both to the stored preference and to PreferenceInfo.ip_address, so the
	 * app sees it whether it reads the preference or the static field.
	 */
	static void storeCameraAddress(String address) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("board_ip_address", address).commit();
		PreferenceInfo.ip_address = address;
	}

	@After
	public void disconnect() {
		ClientSocket.disconnect();
		ClientSocket.disconnectEventServer();
		// Deletes two levels only, folders and the files inside them, which is the layout onCard
		// creates.
		for (File folder : camera.card.listFiles()) {
			for (File f : folder.listFiles())
				f.delete();
			folder.delete();
		}
	}

	ActivityController<LeopardBoxActivity> mainScreen;

	/** The main screen, with the splash it starts passed over. */
	LeopardBoxActivity startApp() {
		mainScreen = Robolectric.buildActivity(LeopardBoxActivity.class).setup();
		// Pops the splash intent that setup starts, so the next intent a test reads is the one its
		// own action started.
		shadowOf(mainScreen.get()).getNextStartedActivity();
		return mainScreen.get();
	}

	/** Starts the app and opens the screen behind one of the main screen's buttons. */
	<T extends Activity> T openFromMain(int button, Class<T> type) {
		LeopardBoxActivity main = startApp();
		main.findViewById(button).performClick();
		return next(main, type);
	}

	/** Builds the activity that {@code from} started last, which must be of the given class. */
	<T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round advances the main looper by 10 ms and also sleeps 10 ms of real time so
		// socket threads can progress; 1500 rounds give up after about 15 s. The final idle runs
		// any callback the last change posted, before the check.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	static void waitForCamera(String line) throws InterruptedException {
		waitFor(() -> camera.heard.contains(line));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog, e.g. DialogInterface.BUTTON_POSITIVE. */
	static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static File saved(String name) {
		return new File(Environment.getExternalStorageDirectory(), "BlackboxGuard/" + name);
	}

	/** A real JPEG, as the camera's thumbnails are. */
	static byte[] jpeg() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Encodes a blank 64 x 48 RGB image with ImageIO, so code in the app that decodes images
		// receives valid JPEG data.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	static File onCard(String folder, String name, byte[] data) throws Exception {
		File dir = new File(camera.card, folder);
		// mkdirs lets several files share one folder; disconnect removes the folder again after
		// the test.
		dir.mkdirs();
		return Files.write(new File(dir, name).toPath(), data).toFile();
	}
}
