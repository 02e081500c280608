/*
 * Drives the emergency feature end to end: the event screens start BackgroundService, and the
 * camera pushes an event with its image. The app saves the image and opens EventCallingActivity,
 * whose countdown beeps and ends by texting phone one. Before each test the service is built and
 * handed to any bindService for it. After each test the countdown timer, the event connection and
 * the static binding fields are reset, so the next test starts unbound. calling() opens the
 * countdown screen directly with chosen event data, to test messages, calls, MMS and location
 * waits.
 */
package org.dallarel.blackboxguardnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class EventTest extends AppTest {
	/**
	 * Six '#'-separated fields. The tests expect the last two as 37.5583333 and 126.8716667, that
	 * is 37 + 33.5/60 and 126 + 52.3/60. Events with only the first four fields are texted as zero
	 * coordinates.
	 */
	static final String EVENT = "0.52#0.10#1.20#3.10#3733.5000#12652.3000";
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void handOutTheService() {
		BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
		// Registers the service's binder, so the app's bindService calls for BackgroundService
		// reach this live instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, BackgroundService.class), service.onBind(null));
	}

	@After
	public void endTheService() throws InterruptedException {
		if (callingScreen != null)
			callingScreen.get().timer.cancel();
		ClientSocket.disconnectEventServer();
		// Waits for the service's event thread to end after its connection closes, so it cannot
		// deliver an event into the next test.
		waitFor(() -> !BackgroundService.eventThreadStatus());
		// These fields are static and outlive the activities. If they were not cleared here, the
		// next test would find a stale binding.
		LeopardBoxActivity.mService = null;
		LeopardBoxActivity.mBound = false;
		EventActivity.mService = null;
		EventActivity.mBound = false;
	}

	void storeDriver(String phone1) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phoneNo1TextPref", phone1)
				.putString("phoneNo2TextPref", "0105678").putString("licensePlateNumberTextPref", "12GA3456")
				.putString("driverNameTextPref", "Hong").commit();
	}

	EventPreferenceActivity openEventScreen(LeopardBoxActivity main) {
		main.findViewById(R.id.eventBtn).performClick();
		return next(main, EventPreferenceActivity.class);
	}

	/** Starts the emergency service as the Event screen's Start and the main screen do. */
	LeopardBoxActivity startService() throws InterruptedException {
		storeDriver("0101234");
		LeopardBoxActivity main = startApp();
		click(openEventScreen(main), "bindPref");
		// Pausing and resuming the main screen lets it act on the start requested from the Event
		// screen.
		mainScreen.pause().resume();
		waitForCamera("event start");
		return main;
	}

	static void click(EventPreferenceActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	String notice() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(R.id.event_notification_id).tickerText.toString();
	}

	ActivityController<EventCallingActivity> callingScreen;

	/** The countdown screen, behind the main screen that loads the driver's settings. */
	EventCallingActivity calling(String data, String jpg) {
		storeDriver("0101234");
		// The main screen is started only so it loads the stored driver settings that the
		// countdown uses.
		startApp();
		Intent intent = new Intent(app, EventCallingActivity.class).putExtra("event_data", data).putExtra("jpg_attached", jpg);
		callingScreen = Robolectric.buildActivity(EventCallingActivity.class, intent).setup();
		return callingScreen.get();
	}

	static String sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
	}

	@Test
	public void startWithoutPhoneNumberOneWarns() {
		storeDriver("");
		EventPreferenceActivity events = openEventScreen(startApp());
		click(events, "bindPref");
		assertEquals(text(R.string.AlertEmergencyInputError1), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void startedServiceTakesATriggeredEventToTheCountdownThatTextsPhoneOne() throws Exception {
		LeopardBoxActivity main = startService();
		assertEquals(text(R.string.AlertEmergencyStart), notice());

		camera.event(EVENT, jpeg());
		// The event arrives on a socket thread, so the test polls until the app has started the
		// next activity.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(saved("event_image.jpg").isFile());
		EventCallingActivity calling = next(main, EventCallingActivity.class);
		assertTrue(calling.jpgAttached);
		// A count below its starting value shows the countdown has ticked, and by then the beep
		// has been played.
		waitFor(() -> calling.count < 30);
		assertTrue(((org.robolectric.shadows.ShadowSoundPool) org.robolectric.shadow.api.Shadow.extract(beeper(calling))).wasResourcePlayed(R.raw.beep));
		// Setting count to 1 skips the rest of the countdown, so the next tick ends it and sends
		// the SMS.
		calling.count = 1;
		waitFor(() -> calling.count == 0 && dialog() != null);
		assertEquals("0101234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The expected text holds the plate and name from storeDriver and the position from EVENT,
		// each with seven decimals.
		assertEquals("EMERGENCY/12GA3456/Hong/LAT:37.5583333/LOG:126.8716667", sms());
		waitFor(() -> notice().equals(text(R.string.AlertEmergencyStop)));
	}

	@Test
	public void anEventImageLargerThanTheSocketBufferIsSavedWhole() throws Exception {
		LeopardBoxActivity main = startService();
		// 4 << 20 is 4,194,304 bytes, filled with a fixed seed so the content repeats. The sender
		// runs on its own thread, so this thread can keep pumping the main looper while the write
		// is under way. An IOException from a closed connection is ignored.
		byte[] image = new byte[4 << 20];
		new java.util.Random(3).nextBytes(image);
		new Thread(() -> {
			try {
				camera.event(EVENT, image);
			} catch (java.io.IOException closed) {
			}
		}).start();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Compares every byte, so a file cut short by a partial socket read fails the test.
		assertArrayEquals(image, java.nio.file.Files.readAllBytes(saved("event_image.jpg").toPath()));
		assertEquals(EventCallingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	static SoundPool beeper(EventCallingActivity calling) throws Exception {
		// soundPool is read by reflection because the test needs the very instance the screen
		// plays its beep on.
		java.lang.reflect.Field field = EventCallingActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return (SoundPool) field.get(calling);
	}

	@Test
	public void stopEndsTheRunningService() throws Exception {
		LeopardBoxActivity main = startService();
		click(openEventScreen(main), "unbindPref");
		mainScreen.pause().resume();
		waitForCamera("event stop");
	}

	@Test
	public void closingTheAppStopsTheRunningService() throws Exception {
		LeopardBoxActivity main = startService();
		main.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		waitForCamera("event stop");
		assertTrue(main.isFinishing());
	}

	@Test
	public void closingTheMainScreenWithoutTheDialogReleasesItsBinding() throws Exception {
		startService();
		mainScreen.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void closingTheAppWithTheServiceStartedByTheEventScreenCloses() throws Exception {
		EventActivity events = Robolectric.buildActivity(EventActivity.class).setup().get();
		LeopardBoxActivity main = startApp();
		events.findViewById(R.id.bindBtn).performClick();
		waitForCamera("event start");
		main.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void eventScreenBindsAndUnbindsTheServiceDirectly() throws Exception {
		EventActivity events = Robolectric.buildActivity(EventActivity.class).setup().get();
		startApp();
		events.findViewById(R.id.bindBtn).performClick();
		waitForCamera("event start");
		events.findViewById(R.id.unbindBtn).performClick();
		waitForCamera("event stop");
	}

	@Test
	public void cancelStopsTheCountdownAndCallDialsPhoneTwo() throws Exception {
		EventCallingActivity calling = calling(EVENT, "FALSE");
		calling.findViewById(R.id.eventCallingCancelBtn).performClick();
		int left = calling.count;
		// Sleeps in real time without idling the looper. An unchanged count shows that the
		// countdown no longer advances after cancel.
		Thread.sleep(1500);
		assertEquals(left, calling.count);

		calling.findViewById(R.id.eventCallingCallBtn).performClick();
		Intent call = shadowOf(calling).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the second stored number, 0105678, not to phone one.
		assertEquals("tel:0105678", call.getDataString());
	}

	@Test
	public void mmsHandsTheMessageAndImageOnAndTheImageOutlastsTheStopForTheMmsApp() throws Exception {
		EventCallingActivity calling = calling(EVENT, "TRUE");
		java.nio.file.Files.write(saved("event_image.jpg").toPath(), jpeg());
		calling.findViewById(R.id.eventCallingMMSBtn).performClick();
		waitFor(() -> shadowOf(calling).peekNextStartedActivity() != null);
		Intent mms = shadowOf(calling).getNextStartedActivity();
		assertEquals("0101234", mms.getStringExtra("address"));
		assertEquals("image/jpeg", mms.getType());
		assertEquals(saved("event_image.jpg").getPath(), ((android.net.Uri) mms.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// Stopping the screen while it is not finishing keeps the image for the MMS app to read.
		// Only a stop after finish removes it.
		callingScreen.pause().stop();
		assertTrue(saved("event_image.jpg").isFile());
		callingScreen.restart().start().resume();
		calling.finish();
		callingScreen.pause().stop();
		assertFalse(saved("event_image.jpg").exists());
	}

	@Test
	public void theCountdownWaitsForAFixWithoutHoldingTheMainThreadAndDropsTheListenerOnClose() throws Exception {
		// With this stored setting, the message goes out only once a fix is simulated, as the
		// waits below show. The event data here has no position fields.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("locationDetectMethodPref", "1").commit();
		EventCallingActivity calling = calling("0.52#0.10#1.20#3.10", "FALSE");
		Address address = new Address(Locale.KOREA);
		address.setAddressLine(0, "Seoul");
		shadowOf(calling.geoCoder).setFromLocation(Arrays.asList(address));
		calling.count = 1;
		waitFor(() -> calling.count == 0);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(126.9);
		shadowOf(calling.locManager).simulateLocation(fix);
		waitFor(() -> dialog() != null);
		// The address line from the stubbed geocoder is sent in place of coordinates, followed by
		// a space and a newline.
		assertEquals("EMERGENCY/12GA3456/Hong//Seoul \n", sms());
		callingScreen.pause().stop().destroy();
		// Destroying the screen must remove its location listener from the LocationManager.
		assertTrue(shadowOf(calling.locManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void theMessageGivesTheAddressWhereTheGeocoderHasOne() throws Exception {
		EventCallingActivity calling = calling(EVENT, "FALSE");
		Address address = new Address(Locale.KOREA);
		address.setAddressLine(0, "Seoul");
		shadowOf(calling.geoCoder).setFromLocation(Arrays.asList(address));
		calling.SendSMSAndMMSMessage(false);
		assertEquals("EMERGENCY/12GA3456/Hong//Seoul \n", sms());
	}

	@Test
	public void anEventWithoutPositionTextsZeroCoordinates() throws Exception {
		calling("0.52#0.10#1.20#3.10", "FALSE").SendSMSAndMMSMessage(false);
		// Missing position fields are texted as zero, with seven decimals each.
		assertEquals("EMERGENCY/12GA3456/Hong/LAT:0.0000000/LOG:0.0000000", sms());
	}
}
