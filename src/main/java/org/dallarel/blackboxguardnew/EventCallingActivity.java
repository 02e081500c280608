/*
 * Shows a 30-second countdown after an event. It then builds an emergency text from the event data
 * and a reverse-geocoded address, and sends it to the first configured phone number. onCreate
 * wakes the screen and lifts the keyguard when needed, parses the "#"-separated event_data extra
 * and starts location updates as the preference says. It also starts a Timer whose ticks post
 * TimeUpdateRunnable to the main thread. When the count reaches zero, or the MMS button is
 * pressed, SendSMSAndMMSMessage runs on a worker thread and retries GetLocations before choosing
 * an address or a coordinate message. The call and cancel buttons stop the countdown before it
 * sends, and onStop and onDestroy undo the locks and the listener registration.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

public class EventCallingActivity extends Activity implements LocationListener  {

	// Code for Debugging
	private static final String TAG = "CallingActivity";
	
	// Variables
	int  count = 30;
	Context context;
	
	Timer timer;
	Handler mHandler;
	TimeUpdateRunnable mRunnable;
	TextView callingCount;
	TextView callingInfo;
	private SoundPool soundPool;
	private int soundBeep;
	
	boolean  jpgAttached= false;
	/**
	 * Set only when onCreate took the wake lock or disabled the keyguard, so onStop releases only
	 * what was taken, and resets the flag so it releases once.
	 */
	boolean	 wakeLockFlag = false;
	boolean  keyguardLockFlag = false;
		
	PowerManager.WakeLock wakeLock;
	KeyguardManager.KeyguardLock keyguardLock;
	
	AnimationSet   animationSet;
    ImageView      callImage;
	
	/**
	 * Filled from the event_data extra in onCreate; values missing from that string stay 0.
	 */
	float gSensorXValue;
	float gSensorYValue;
	float gSensorZValue;
	float gSensorShockValue;
	
	/**
	 * Kept in decimal degrees after parseLatOrLongVal; 0 means no coordinate and makes
	 * GetLocations fall back to myLocation.
	 */
	double GPSLat;
	double GPSLong;
	
    /**
     * Path of the event image in the app's save folder; sendMMS attaches it and onStop deletes it
     * when the screen finishes.
     */
    String sdFileName;
    
    String GPSData;
	String GSensorData;		
	
	// for getting location
	LocationManager locManager;
	/**
	 * Last fix from onLocationChanged, written on the main thread and read by GetLocations on a
	 * worker thread; volatile makes the write visible there.
	 */
	volatile Location  myLocation = null;
	
    Geocoder  geoCoder;
    /**
     * Address lines appended by GetLocations and read by SendSMSAndMMSMessage; nothing in this
     * class clears it.
     */
    StringBuffer juso;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.eventcalling);

		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
		// The wake lock is taken only when the screen is off, so a screen that is already lit is
		// left alone.
		if( !pm.isScreenOn() ) 
		{
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK 
				 | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
			wakeLock.acquire();
			wakeLockFlag = true;			
		}
			
		KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard is disabled only while it is showing.
		if( keyguardManager.inKeyguardRestrictedInputMode() ) 
		{
			keyguardLock = keyguardManager.newKeyguardLock("TAG");
			keyguardLock.disableKeyguard();
			keyguardLockFlag = true;
		}

		Log.d(TAG, "starting Calling service");
		
		//  Used as the context for the alert dialog
		context = this;

		// Get Application Preference
		CallPreferenceInfo.getPrefs();
						
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundBeep = soundPool.load(getBaseContext(), R.raw.beep, 1);
		
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	    sdFileName = 
	    		sdPath + "/" + LeopardBoxActivity.saveFolderName + "/event_image.jpg";
		
		// Check JPG attached
		if( (getIntent().getStringExtra("jpg_attached")).contentEquals("TRUE"))
		{
	    	jpgAttached = true;
		}
		else
		{
			jpgAttached = false;
		}	
		
		String eventData = getIntent().getStringExtra("event_data");
		// Fields come in the order X, Y, Z, shock, latitude, longitude, separated by "#"; the
		// Korean locale fixes the number format the scanner accepts.
		Scanner  scan = new Scanner(eventData);
		
		scan.useLocale(Locale.KOREA);
		scan.useDelimiter("#");
		
		gSensorXValue = scan.nextFloat();
		
		try
		{	
			// Trailing fields may be missing; each is read only if another token remains,
			// otherwise it keeps 0.
			if(scan.hasNext()==true)
				gSensorYValue = scan.nextFloat();
			if(scan.hasNext()==true)
			 	gSensorZValue = scan.nextFloat();
			if(scan.hasNext()==true)
				gSensorShockValue = scan.nextFloat();
		
			if(scan.hasNext()==true)
					 GPSLat = scan.nextDouble();
			if(scan.hasNext()==true)
					 GPSLong = scan.nextDouble();
		
			Log.i("org.dallarel.leopardbox", "Event data " + gSensorZValue + "  " + gSensorShockValue + "  " + GPSLat + "  " + GPSLong);
			
			// Zero stays the no-fix marker, so it skips the degrees-and-minutes conversion.
			if( GPSLat != 0 ) 
			{
				GPSLat = parseLatOrLongVal(GPSLat);
			}
			
			if( GPSLong != 0 ) 
			{
				GPSLong = parseLatOrLongVal(GPSLong);
			}
		}
		catch (Exception e)
		{
			// A token that isn't a number closes the screen, but finish() returns, so the rest of
			// onCreate still runs.
			Log.e("ERROR","TYPE MISMATCH");
			finish(); 
		}
	
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Preference 1 listens to GPS with no time or distance limit, and 2 to the network
		// provider at most once a second. Any other value registers nothing; with 0,
		// SendSMSAndMMSMessage makes a single geocoder attempt.
		if( CallPreferenceInfo.locationDetectPreference  == 1 ) 
		{	
			// Register the listener with the Location Manager to receive location updates. This will result GPS
			locManager.requestLocationUpdates( 
				LocationManager.GPS_PROVIDER, 	// Using GPS
				0, 								// Minimum time interval between location  updates, in milliseconds.
				0,                  			// Minimum distance between location updates, in meters.
				this);         					// A LocationListener whose onLocationChanged(Location) method will be called for each location update.
		}
		else if( CallPreferenceInfo.locationDetectPreference  == 2 )
		{
			// Register the listener with the Location Manager to receive location updates This will result Tower
			locManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 	// Using Tower
				1000, 		 						// Minimum time interval between location  updates, in milliseconds.
				0,                  				// Minimum distance between location updates, in meters.
				this);         						// A LocationListener whose onLocationChanged(Location) method will be called for each location update.
		}		

	    // The Korean locale sets the language of the address lines the geocoder returns.
	    geoCoder = new Geocoder( this, Locale.KOREA );
	    juso = new StringBuffer();

		Button callBtn = (Button) findViewById(R.id.eventCallingCallBtn);

		callBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View V)
			{
				// Cancelling the timer first stops the countdown, so the automatic text is not
				// sent. The call is placed only if voice notification is on.
				if (timer != null) timer.cancel();
				if (CallPreferenceInfo.VoiceNotificationPreference == true)
				{
					try
					{
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						// Calls the second configured number, while the texts go to the first.
						callIntent.setData(Uri.parse("tel:" + CallPreferenceInfo.phoneNo2Preference));
						startActivity(callIntent);
					}
					catch (ActivityNotFoundException ex)
					{
						Log.e(TAG, "ERROR to call");
					}
				}
			}
		});
		
		Button callCancelBtn = (Button) findViewById(R.id.eventCallingCancelBtn);

		callCancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View V)
			{
				// Cancel only stops the countdown; the screen stays open.
				if (timer != null) 	timer.cancel();
			}
		});
		
		Button mmsBtn = (Button) findViewById(R.id.eventCallingMMSBtn);
		mmsBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View V)
			{
		 		if ( timer != null ) 
		 		{
		 			timer.cancel();
		 		}
		 		// The geocoder and its retries run off the main thread, as at the countdown's end.
		 		new Thread(new Runnable() {
		 			public void run() {
		 				SendSMSAndMMSMessage(true);
		 			}
		 		}).start();
			}
		});

		mHandler = new Handler();		
		mRunnable = new TimeUpdateRunnable();
	
		callingCount = (TextView) findViewById( R.id.eventCallingCount);
		callingInfo  = (TextView) findViewById( R.id.eventCallingText);
				
		// Runs on the Timer's thread and posts each tick to the main thread through mHandler.
		// Trace: the first tick, at 100 ms, sets count to 29. The 30th tick, about 29.1 s in, sets
		// it to 0 and the posted runnable sends. The next tick finds 0 and cancels the timer.
		TimerTask myTask = new TimerTask()
		{
			@Override
			public void run()
			{
				if (count > 0)
				{
					count--;
					mHandler.post( mRunnable);
				}
				else
				{
					timer.cancel();
				}
			}
		}; // TimerTask myTask

		timer = new Timer();
		timer.schedule(myTask, 100, 1000);

	}

	@Override
	public void onPause()
	{
		Log.i(TAG, "OnPause Called");
		
		super.onPause();
	}

	@Override
	public void onLocationChanged(Location location)
	{
		Log.d("Location", "location Changed");
		// save location
		myLocation = location;
	}

	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
	
	// Countdown display; sends the SMS when the countdown reaches zero
	public class TimeUpdateRunnable implements Runnable
	{
		@Override
		public void run()
		{
			String  text;
			String  text1;
			String  text2;
			
			// A count of 0 means the wait is over and the message goes out.
			if (count == 0)
			{
				if (callingCount != null)
				{
					callingCount.setText(" ");
				}

				text1 = getResources().getString(R.string.AlertSendingEmergencyNotification);
				if (callingInfo != null)
				{
					callingInfo.setText(text1);
				}						
					
				Log.i(TAG, "SEND SMS Message");
				
				// The dialog is built here but shown only after the worker thread returns the
				// message text.
				final AlertDialog.Builder alert = new AlertDialog.Builder(context);

				text2 = getResources().getString( R.string.AlertSendingSMSMessageDetail) ;
				
				String yes = getResources().getString(R.string.AlertClose);
				
				alert.setTitle(text2);
					
				alert.setPositiveButton( yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
					
				// The geocoder and its retries run off the main thread, so location updates still
				// arrive; the dialog shows the message once it is sent.
				new Thread(new Runnable() {
					public void run() {
						final String message = SendSMSAndMMSMessage(false);
						mHandler.post(new Runnable() {
							public void run() {
								alert.setMessage(message);
								if (!isFinishing()) alert.show();
							}
						});
					}
				}).start();
			}
			else // if ( count == 0 
			{
				text = getResources().getString(R.string.AlertUserInputWaiting);

				if ( callingCount  != null )
				{
					// Shows the seconds left and beeps once per tick.
					callingCount.setText( count + " seconds" );
				}
				
				if ( callingInfo != null)
				{
					callingInfo.setText( text);
				}
				
				// Generate Beep Sound
				soundPool.play(soundBeep, 10, 10, 0, 0, 1);
			}	
			
		} // public void run
	}
		
	/**
	 * Runs on a worker thread because it sleeps between geocoder attempts. It returns the message
	 * text whether or not it was sent, and sends it only when SMS notification is on and the first
	 * number is set.
	 */
	public String SendSMSAndMMSMessage(boolean isMMS)
	{
		String  text;
		boolean juso_result = false;
		String smsMessage;
		
		try 
		{
			int retryCount;
			
			// With preference 0 the loop makes one attempt, since retryCount drops to -1 and the
			// condition fails. Otherwise it makes up to six attempts, each failure followed by a
			// one-second sleep.
			if (  CallPreferenceInfo.locationDetectPreference == 0 ) 
				retryCount = 0;
			else
				retryCount = 6;
			
			do 
			{
				juso_result = GetLocations(GPSLat, GPSLong);
				if ( juso_result == true)
					break;
				Thread.sleep(1000);
			} while( --retryCount > 0 );
		} 
		catch(Exception ex) 
		{}
		
		final String sendingText = getResources().getString( R.string.AlertEmergencySendingStart) ;
		// callingInfo is a view, so the update is posted to the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				callingInfo.setText( sendingText );
			}
		});
		
		// With an address, the message carries it after an empty field. Without one it falls back
		// to the stored coordinates, which stay 0 when the event had none, since GetLocations
		// changes only its own parameters. Example: latitude 37.5 prints as LAT:37.5000000.
		if ( juso_result == true && juso.length() != 0) 
		{
			text = getResources().getString( R.string.AlertEmergency) ;
			
			smsMessage =  text + "/" + CallPreferenceInfo.licensePlateNumberPreference + "/" + CallPreferenceInfo.driverNamePreference + "/" +
						  "/" + juso  ;				
		}	
		else
		{
			text = getResources().getString( R.string.AlertEmergency) ;
			
			smsMessage = text + "/" + CallPreferenceInfo.licensePlateNumberPreference + "/" + CallPreferenceInfo.driverNamePreference + "/"  +
						 "LAT:" + String.format("%.7f", GPSLat) + "/" +
				         "LOG:" + String.format("%.7f", GPSLong) ;
		}
		
		if (CallPreferenceInfo.SmsNotificationPreference == true  &&
			CallPreferenceInfo.phoneNo1Preference.isEmpty() == false )
		{
			if ( isMMS == true )
			{
				sendMMS( CallPreferenceInfo.phoneNo1Preference, smsMessage, sdFileName);
			}
			else
			{
				sendSMS( CallPreferenceInfo.phoneNo1Preference, smsMessage);
			}
			
		}
		
		return( smsMessage );
		
	}
	
	/**
	 * Reads a value packed as degrees times 100 plus minutes and returns decimal degrees. Example:
	 * 3730.0 gives 37 degrees and 30 minutes, and 30/60 = 0.5, so the result is 37.5.
	 */
	protected double parseLatOrLongVal(double val) {
		
		double valPost = (val / 100) - (int)(val / 100);
		valPost = valPost * 100 / 60;
		double valPre = (int)(val / 100) + valPost;

		return valPre;
		
	}
	
    /**
     * If either coordinate is 0 it uses myLocation instead, and returns false when no fix has
     * arrived yet. It asks the geocoder for at most one address and appends each of its lines to
     * juso, separated by spaces and ending with a newline. It returns false on an empty result or
     * an IOException, true otherwise.
     */
    public boolean GetLocations(double latPoint, double longPoint) 
    {
	try 
	{
	
	    if ( latPoint == 0 || longPoint == 0 ) 
	    {
	    	if ( myLocation == null ) 
	    	{
	    		return( false );
	    	}
	    	
	    	latPoint = myLocation.getLatitude();
	    	longPoint = myLocation.getLongitude();
	    	
	    }
	
	    List<Address> addresses = geoCoder.getFromLocation(
		latPoint,
		longPoint, 
		1);
	
    if (addresses != null && !addresses.isEmpty()) 
    {
		for( Address addr : addresses )
		{
		    int index = addr.getMaxAddressLineIndex();
	
		    for( int i = 0; i <= index; i++ )
		    {
		    	juso.append( addr.getAddressLine( i ) );
		    	juso.append( " " );
		    }
		    juso.append("\n");
	    }
	}
	else 
	{
	    return ( false );
	}
	}
	catch( IOException e ){
	    e.printStackTrace();
	    return ( false );
	}
	return( true );
    }
    
    
	@Override
	public void onStop() 
	{
		Log.i(TAG, "OnStop Called");
		
		if( timer != null ) 
		{
			timer.cancel();
		}

	  	// The event image is deleted when this screen closes. A stop for the app that sends the MMS
	  	// keeps it for that app.
	  	File file = new File( sdFileName );
	  	
		if( file.exists() && isFinishing() ) 
		{
			file.delete();
		}
		
		if( wakeLockFlag == true ) 
		{
			wakeLock.release();
			wakeLockFlag = false;
		}
		
		if( keyguardLockFlag == true ) 
		{
			keyguardLock.reenableKeyguard();
			keyguardLockFlag = false;
		}		
		
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Stops the updates registered in onCreate, so the listener gets no more fixes once the
		// screen is gone.
		locManager.removeUpdates(this);
		super.onDestroy();
	}
	
    private void sendSMS(String phoneNumber, String message) 
    {
    	Log.v("phoneNumber", phoneNumber);
    	Log.v("MEssage", message);
    	
		// The PendingIntent is passed as the sent-status callback; no delivery report is
		// requested.
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, Object.class), 0);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, pi, null);
		}    
    
    private void sendMMS(String phoneNumber, String message, String fileName) 
    {
    	// Hands the recipient, the text and the event image to whichever app handles image/jpeg
    	// sends; the message is sent from that app, not here.
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	
    	intent.putExtra("address", phoneNumber);
    	intent.putExtra("sms_body", message);
    	intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
    	intent.setType("image/jpeg");
    	
    	startActivity(intent);
    }
	
}
