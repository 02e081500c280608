/*
 * Launcher screen: it loads the stored preferences and then, in Wi-Fi mode 0 when the saved IP
 * matches one address, turns the device's Wi-Fi access point on. It starts and binds
 * BackgroundService for event receiving, picks a layout and spacing from the model name and screen
 * size, and wires the menu buttons to other screens. The static fields hold the binding, so
 * StartEmergency, RestartEmergency, StopEmergency, onResume and the exit path all act on one
 * shared service connection. Access point changes run in SetWifiAPTask off the UI thread, and
 * isWifiControlFinished blocks exit while one is in progress.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;

public class LeopardBoxActivity extends Activity {
	
	public static final int jpgResizeFileCountLimit
					= 50;
	public static final String saveFolderName = "BlackboxGuard";
	/**
	 * Static, so the binding, the intent and the component returned by startService outlive any
	 * one instance of this screen, and the stop paths can reach a service that an earlier instance
	 * started.
	 */
	static BackgroundService mService = null;
	static boolean mBound = false;
	static Intent intent = null;
	static ComponentName mServiceName;
	static boolean requestEmergencyStart = false;
	static boolean requestEmergencyStop = false;
	
	/**
	 * Read from WifiModePref in onCreate and passed to MyApp; only mode 0 lets onCreate take the
	 * access point branch.
	 */
	public static int wifiMode = 0;
	
	public static int displayMode = 0; //0: up to 480x800, 1: width below 1080, 2: wider
	
	/******** WIFI AP ********/
	private static int constant = 0 ;
	private static int WIFI_AP_STATE_UNKNOWN=-1;
	/**
	 * These state codes are reassigned in getWifiAPState once a reading of 10 or more moves
	 * constant from 0 to 10. Anything that compares against them should therefore read a state
	 * first.
	 */
	private static int WIFI_AP_STATE_DISABLING=0+constant,
			WIFI_AP_STATE_DISABLED=1+constant,
			WIFI_AP_STATE_ENABLING=2+constant,
			WIFI_AP_STATE_ENABLED=3+constant,
			WIFI_AP_STATE_FAILED=4+constant;
	private WifiManager wifi;	
	/**
	 * Indexed by the raw state minus constant, so reading 3 or 13 logs "ENABLED".
	 */
	private final String[] WIFI_STATE_TEXTSTATE = {"DISABLING","DISABLED","ENABLING","ENABLED","FAILED"};
	/**
	 * Cleared while SetWifiAPTask is toggling the access point. LeopardBoxClose returns at once
	 * until it is true again.
	 */
	boolean isWifiControlFinished = true;
	/**
	 * The station Wi-Fi state captured before the access point is first enabled; the exit path
	 * uses it to decide whether to switch station Wi-Fi back on.
	 */
	static int systemWifiStatus = 0;
	/**
	 * Set only by the confirmed exit path; it tells SetWifiAPTask.onPostExecute to finish the
	 * screen.
	 */
	boolean isOnExit = false;
	/************************/  
 	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);          
        MyApp appState = ((MyApp)getApplicationContext());
		// The contexts must be assigned before getPrefs, which reads through them.
		PreferenceInfo.context = getBaseContext();
		CallPreferenceInfo.context = getBaseContext();		
		CallPreferenceInfo.getPrefs();
		CallPreferenceInfo.printPrefs();
		
		LbsPreferenceInfo.context = getBaseContext();		
		LbsPreferenceInfo.getPrefs();
		
		// permitAll lifts the main-thread StrictMode checks, so disk or network calls made later
		// on this thread are not flagged.
		StrictMode.ThreadPolicy policy = 
				new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		   
		if(PreferenceInfo.context != null){
			PreferenceInfo.getIpAddress();
		}
		
		SharedPreferences ModelPref;
		ModelPref = getSharedPreferences("WifiModePref", Context.MODE_PRIVATE); 
		wifiMode = ModelPref.getInt("WifiMode", 0); //ap mode 
		appState.setWifiMode(wifiMode);
		boolean isOn = false;
		
		// Debug mode skips all access point handling and the automatic emergency start below.
		if(wifiMode == 0 && !appState.getDebugMode()){
			if(PreferenceInfo.ip_address.contentEquals("192.168.43.4"))
			{
				wifi = (WifiManager) getSystemService(WIFI_SERVICE);
				systemWifiStatus = wifi.getWifiState();
				// ENABLING also counts as on, so a hotspot that is still coming up is not toggled
				// a second time.
				if (	getWifiAPState() ==  WIFI_AP_STATE_ENABLED || getWifiAPState() ==  WIFI_AP_STATE_ENABLING)		isOn = true;			

				if(!isOn){
					// With the access point off, emergency start is left to the task's
					// onPostExecute, which runs it only if the access point ends up ENABLED.
					new SetWifiAPTask(true, false).execute();			
			}
			else {
				if(!"REARVIEW".equals(appState.getModelName()))
				{
					{
						// Starts the service only when no event thread is running and a first
						// phone number is set, so relaunching does not start a duplicate.
						if(!BackgroundService.eventThreadStatus() && !CallPreferenceInfo.phoneNo1Preference.isEmpty())
						{
							StartEmergency();
						}					
					}
				}					
			}
			}
		}	
		
				
		if("MOBI".equals(appState.getModelName())){		
			ModelPref = getSharedPreferences("ModelPref", Context.MODE_PRIVATE); 
			// A saved 0 gives two live channels and 1 gives one; any other value leaves the count
			// unchanged.
			int select = ModelPref.getInt("ModelNumber", 0);
			if(select == 0){
				appState.setLiveChannelCount(2);
			}
			else if(select == 1){
				appState.setLiveChannelCount(1);
			}
			// startActivity only queues the splash screen, so this activity still sets its layout
			// below and stays underneath it.
			Intent myIntent = new Intent(this, SplashActivity.class);
			startActivity(myIntent);		
		}
		else if("LEOPARD".equals(appState.getModelName())){
			Intent myIntent = new Intent(this, SplashActivity.class);
			startActivity(myIntent);		
		}
		else if("UB1".equals(appState.getModelName())){
			Intent myIntent = new Intent(this, SplashActivity.class);
			startActivity(myIntent);		
		}
		
		
		if("MOBI".equals(appState.getModelName())){		
			setContentView(R.layout.main);	
		}
		else if("REARVIEW".equals(appState.getModelName())){		
			setContentView(R.layout.mongoose_main);		
		}
		else if("LEOPARD".equals(appState.getModelName())){		
			setContentView(R.layout.mainwithoutbg);				
		}
		else if("UB1".equals(appState.getModelName())){		
			setContentView(R.layout.mainwithoutbg);				
		}

		else{
			setContentView(R.layout.main);		
		}
				

		WindowManager manager = getWindowManager(); 
		Display display = manager.getDefaultDisplay();

		String sdPath;
		// mkdir creates only the last folder level, and a failed create is not reported.
		sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();    	
		sdPath = sdPath + "/" + saveFolderName;
		Log.i("org.dallarel.leopardbox", "Path " + sdPath);
		File fileDir = new File(sdPath);
    	if(fileDir.exists() == false)
    	{
    		fileDir.mkdir();
    	}

		int height = display.getHeight();
		int width = display.getWidth();
		
		// Worked cases: 480x800 gives 0; 480x854 is taller than 800 and narrower than 1080, so it
		// gives 1; 1080x1920 gives 2.
		if(height <= 800 && width <= 480)
			displayMode = 0;
	else if(width < 1080)
			displayMode = 1;
		else
			displayMode = 2;
		
		// Shrinks three spacer views for small screens, so the chosen layout must contain
		// dummy_vertical1 to dummy_vertical3 or the cast and lookup here fail.
		if(displayMode == 0 && !"REARVIEW".equals(appState.getModelName())){			
			TextView textView = (TextView)findViewById(R.id.dummy_vertical1);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)textView.getLayoutParams();
			params.height = 30;
			textView.setLayoutParams(params);
			
			textView = (TextView)findViewById(R.id.dummy_vertical2);
			params = (LinearLayout.LayoutParams)textView.getLayoutParams();
			params.height = 20;
			textView.setLayoutParams(params);

			textView = (TextView)findViewById(R.id.dummy_vertical3);
			params = (LinearLayout.LayoutParams)textView.getLayoutParams();
			params.height = 1;
			textView.setLayoutParams(params);
		}

		
		Button liveBtn = (Button) findViewById(R.id.liveBtn);
		liveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				Intent myIntent = new Intent(getApplicationContext(), LiveActivity.class);
				startActivity(myIntent);		
			}
		});
    
		// The play, setup, event and info buttons are looked up and wired only for models other
		// than REARVIEW.
		if(!"REARVIEW".equals(appState.getModelName())){
			Button playBtn = (Button) findViewById(R.id.playBtn);
			playBtn.setOnClickListener(new View.OnClickListener() {
		 			@Override
		 			public void onClick(View view) {		 				
	 					Intent myIntent = new Intent(getApplicationContext(), FileViewActivity.class);
	 					startActivity(myIntent);		
		 			}
		 	}); 
			
			Button setupBtn = (Button) findViewById(R.id.setupBtn);
			setupBtn.setOnClickListener(new View.OnClickListener() {
		 			@Override
		 			public void onClick(View view) {		 				
	 					Intent myIntent = new Intent(getApplicationContext(), LbPreferenceActivity.class);
	 					startActivity(myIntent);		
		 			}
		 	}); 	
			
			Button eventBtn = (Button) findViewById(R.id.eventBtn);
			eventBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {		 				
						Intent myIntent = new Intent(getApplicationContext(), EventPreferenceActivity.class);
						startActivity(myIntent);		
					}
			}); 	
			
			Button infoBtn = (Button) findViewById(R.id.infoBtn);
			infoBtn.setOnClickListener(new View.OnClickListener() {
		 			@Override
		 			public void onClick(View view) {		 				
	 					Intent myIntent = new Intent(getApplicationContext(), InfoActivity.class);
	 					startActivity(myIntent);		
		 			}
		 	}); 	
		}
		
		// The number comes from the SIM through TelephonyManager, which needs the phone-state
		// permission at run time.
		if(appState.getLbsMode()){
			//get MDN
			TelephonyManager telManager = (TelephonyManager) getBaseContext().getSystemService(
					Context.TELEPHONY_SERVICE);		
			// Strips dashes and rewrites the +82 prefix as 0. For example, "+82-10-1234-5678"
			// becomes "01012345678". A SIM without a line number gives "".
			String line1Number = telManager.getLine1Number();
			appState.setPhoneNumber(line1Number == null ? "" : line1Number.replace("-", "").replace("+82", "0"));		
			
			Log.i("PHONE", appState.getPhoneNumber());		
		}
		
    }
	
	/**
	 * One static connection is shared by every bind and unbind call in this class, so
	 * unbindService always gets the same object that was bound.
	 */
	public static ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast to LocalBinder works only for a binding to BackgroundService in this
			// process.
			BackgroundService.LocalBinder binder = (BackgroundService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;			
			mService.eventReceivingStart();
			
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Android calls this when the service connection is lost unexpectedly, not after
			// unbindService; the service is then told to stop itself.
			mBound = false;		
			Log.i("org","unBinding");
			mService.stopSelf();
		}
	};

	public void StartEmergency(){
		// Starting before binding keeps the service running as a started service after the binding
		// is released, for example in onDestroy.
		intent = new Intent(this, BackgroundService.class);
		mServiceName = startService(intent);
		bindService(intent, mConnection, 
				Context.BIND_AUTO_CREATE);
	}
	/**
	 * Any current binding and service are torn down first, so the service is stopped and started
	 * again rather than left running.
	 */
	public void RestartEmergency(){
		if (mBound) {		
			unbindService(mConnection);
			Log.i("org","Try unBinding");
			stopService(intent);
			mBound = false;			
		}	
		intent = new Intent(this, BackgroundService.class);
		mServiceName = startService(intent);
		bindService(intent, mConnection, 
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * A service that this screen never bound, such as one EventActivity started, is left alone.
	 */
	public void StopEmergency(){
		// The service is told to stop receiving events before the unbind, while mService still
		// refers to it.
		if (mBound) {	
			mService.eventReceivingStop();
			unbindService(mConnection);
			Log.i("org","Try unBinding");
			// The intent is pointed at the component that startService returned before it is used
			// to stop the service.
			intent.setComponent(mServiceName);	
			stopService(intent);		
			mBound = false;		
		}	
		else if(mService != null){
			mService.eventReceivingStop();
			intent.setComponent(mServiceName);
			stopService(intent);
		}
	}
    
	@Override
	public void onBackPressed() {
		
		String alert1 = getResources().getString(R.string.AlertCloseApp);
		String alert2 = getResources().getString(R.string.AlertExit);
		String alert3 = getResources().getString(R.string.AlertCancel);
		 
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle(alert1);
		
		alertDlg.setPositiveButton(alert2, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LeopardBoxClose();
			}
		});
		alertDlg.setNegativeButton(alert3, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDlg.show();
	 	
	}
	private void LeopardBoxClose(){
		
		MyApp appState = ((MyApp)getApplicationContext());		
		// A second confirmation while the access point is still changing is ignored rather than
		// starting another task.
		if(!isWifiControlFinished) return;		
		isOnExit = true;		
		
		if(!"REARVIEW".equals(appState.getModelName())){			
			// A running event thread goes through StopEmergency; otherwise only a live binding is
			// released and the service stopped.
			if(BackgroundService.eventThreadStatus()){
				StopEmergency();
			}
		else if(mBound== true) {	
			       unbindService(mConnection);
			       Log.i("org","Try unBinding");
			       intent.setComponent(mServiceName);
					stopService(intent);
					mBound = false;
			}
			// The event server socket is closed here as well, for every model except REARVIEW.
			if(ClientSocket.isEventConnected){	
				Log.i("org","Disconnect Event Server connection");
				ClientSocket.disconnectEventServer();			
			}
		}
		
		boolean isOn = false;
		

	if (	getWifiAPState() ==  WIFI_AP_STATE_ENABLED || getWifiAPState() ==  WIFI_AP_STATE_ENABLING)		isOn = true;			

		
		if(isOn){
			// Set before the task starts as well as inside it, so a repeat confirmation between
			// execute and doInBackground is still ignored.
			isWifiControlFinished = false;
			
			// Station Wi-Fi is restored on exit only if it was on at startup. systemWifiStatus
			// stays 0 unless the AP branch in onCreate ran.
			if(systemWifiStatus == WifiManager.WIFI_STATE_ENABLED){
				// Passing true as finish makes setWifiApEnabled switch station Wi-Fi back on after
				// the access point is down.
				new SetWifiAPTask(false, true).execute();
			}
			else{
				new SetWifiAPTask(false, false).execute();
			}
		}
		else{
			// With no access point to turn off, the default back action closes the screen at once;
			// otherwise the task's onPostExecute calls finish.
			super.onBackPressed();
		}
	}

	/**
	 * A close that skips the exit dialog, such as a rotation, releases the binding; the started
	 * service runs on.
	 */
	@Override
	protected void onDestroy() {
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		MyApp appState = ((MyApp)getApplicationContext());
		if(!"REARVIEW".equals(appState.getModelName())){
			// Each flag is cleared once its action runs, so a request acts only once. Start is
			// checked before stop, so if both are set the service is restarted and then stopped.
			if(requestEmergencyStart == true){			
				RestartEmergency();
				requestEmergencyStart = false;
			}
			if(requestEmergencyStop == true){			
				StopEmergency();
				requestEmergencyStop = false;
			}
		}	
		
		super.onResume();
	}
	      
	/**
	 * Blocks for several seconds and must run off the UI thread, as SetWifiAPTask does. The return
	 * value is the state read just after the switch request, not after the waits, and is UNKNOWN
	 * if reflection fails.
	 */
	private int setWifiApEnabled(boolean enabled, boolean wifiEnabled) {        
	Log.d("WifiAP", "*** setWifiApEnabled CALLED **** " + enabled); 
	if(enabled)
	{        
	    // Station Wi-Fi is turned off and given 1.5 seconds before the access point is enabled.
	    if (wifi.getConnectionInfo() != null ) 
	    {    
	    	wifi.setWifiEnabled(false);
	    	
	        try { Thread.sleep(1500);} catch(Exception e) {   }
	    }
	}
	
	
	WifiConfiguration wificonfiguration = null;
	int state = WIFI_AP_STATE_UNKNOWN;
	try {            
	        wifi.setWifiEnabled(false);
	        final Method method1 = wifi.getClass().getMethod("setWifiApEnabled"
	                , WifiConfiguration.class
	                , boolean.class);
	        // setWifiApEnabled and getWifiApState are not public WifiManager API, so they are
	        // called through reflection; any failure is caught and logged, and state stays
	        // UNKNOWN.
	        method1.invoke(wifi, wificonfiguration, enabled);           
	        final Method method2 = wifi.getClass().getMethod("getWifiApState");
	        state = (Integer)method2.invoke(wifi);           

	} catch (Exception e) {
	    String msg = e.getMessage();
	    msg = msg + e.getMessage();
	    Log.i("WIFI",msg);
	}
	if(!enabled){  // disable 작업
		// Polls up to 10 times at 500 ms, so at most 5 seconds, while the access point is still
		// disabling, enabled or failed, then waits another 3 seconds.
		int iTimeOut = 10;
       // wifi is shutting down & Tethered
	    // && Portable Wi-Fi Hotspot is active
		while(iTimeOut > 0 &&
				(getWifiAPState() ==  WIFI_AP_STATE_DISABLING 
				|| getWifiAPState() ==  WIFI_AP_STATE_ENABLED
				|| getWifiAPState() ==  WIFI_AP_STATE_FAILED)
				){
		        try {
		        	
		                Thread.sleep(500);
		                iTimeOut--;
		        } catch (Exception e) {}
		}                        
		
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();  
		}
		
		// wifiEnabled comes from SetWifiAPTask's finish flag, which the exit path sets only if
		// station Wi-Fi was enabled at startup.
		if(wifiEnabled)
		{
			wifi.setWifiEnabled(true);
		}
	}	
	else if(enabled){// enable 작업
		// Enabling uses the same 5 second poll, waiting while the state is enabling, disabled or
		// failed, and then waits a further 5 seconds.
		int iTimeOut = 10;
	    //wifi is turning on & Tethered
	    //&&  Portable Wi-Fi Hotspot is in active state
	   
	    while(iTimeOut > 0   &&
	    		(getWifiAPState() == WIFI_AP_STATE_ENABLING 
	    		|| getWifiAPState() == WIFI_AP_STATE_DISABLED
	    		|| getWifiAPState() == WIFI_AP_STATE_FAILED)
	    		){
	    	try {
	                Thread.sleep(500);
	                iTimeOut--;
	        } catch (Exception e) {  }
	    }          
	 
	    try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}   
	return state;
	} 

	/**
	 * Reads the access point state through reflection; a failed call gives UNKNOWN (-1), and a
	 * reading of 10 or more switches constant to 10 permanently.
	 */
	private int getWifiAPState() { 
	int state ; 
	try {          
	    final Method method2 = wifi.getClass().getMethod("getWifiApState");
	    state = (Integer)method2.invoke(wifi);           
	} catch (Exception e) {
	    state = WIFI_AP_STATE_UNKNOWN;
	} 
	// newer platforms report the AP states offset by 10
	if(state >= 10){
	    constant = 10;
	}                
	// The named states are recomputed on every call, so comparisons made after this call use the
	// current offset.
	WIFI_AP_STATE_DISABLING=0+constant;
	WIFI_AP_STATE_DISABLED=1+constant;
	WIFI_AP_STATE_ENABLING=2+constant;
	WIFI_AP_STATE_ENABLED=3+constant;
	WIFI_AP_STATE_FAILED=4+constant;
	Log.d("WifiAP", "getWifiAPState.state " + 
			(state==WIFI_AP_STATE_UNKNOWN? "UNKNOWN" : WIFI_STATE_TEXTSTATE[state-constant]));
	return state;
	}

	/**
	 * mMode true turns the access point on and false turns it off; mFinish is passed on as the
	 * flag that restores station Wi-Fi.
	 */
	class SetWifiAPTask extends AsyncTask<Void, Void, Void> {
		
	    ProgressDialog d = null;
	    boolean mMode = false;
	    boolean mFinish = false;
	    
	    public SetWifiAPTask(boolean mode, boolean finish){
	        mMode = mode;
	        mFinish = finish;	        	         
	    }
		
	    @Override
		protected void onPreExecute() {
			d = new ProgressDialog(LeopardBoxActivity.this); 
			d.setTitle("WIFI AP "+(mMode?"ON":"OFF")+"..");  
			String wait = getResources().getString(R.string.AlertWait);
			d.setMessage(wait);    
			d.show();    
			// Not cancelable, so the user cannot dismiss the wait dialog while the access point is
			// changing.
			d.setCancelable(false);
		}

	    @Override                         
		protected void onPostExecute(Void result) {   
	    	try{
	    	// dismiss can throw IllegalArgumentException if the dialog's window is already gone;
	    	// it is caught so that the steps below still run.
	    	if(d!=null) d.dismiss();    	
	    	} catch(IllegalArgumentException  e)
	    	{
	    		
	    	}
	    	// On the exit path the screen is finished once the access point change has completed.
	    	if ( isOnExit== true ) {	
	    		finish();
	    	}
						
			// The same start conditions as onCreate apply, so an access point that came up through
			// this task still starts event receiving, after a 1.5 second pause on the UI thread.
			if (	getWifiAPState() ==  WIFI_AP_STATE_ENABLED )		{
				if(BackgroundService.eventThreadStatus() == false &&
						!CallPreferenceInfo.phoneNo1Preference.isEmpty()) // Emergency
				{
					try {
						Thread.sleep(1500);
					} catch (Exception e) {
					}
					StartEmergency();					
				}
			}						
	    }           

	    @Override                          
	    protected Void doInBackground(Void... params) {                           
	    	// The flag is cleared and set again around the blocking call, so isWifiControlFinished
	    	// is false for the whole switch.
	    	isWifiControlFinished = false;
	    	setWifiApEnabled(mMode, mFinish);
	        isWifiControlFinished = true;
	        return null;                           
	    }                         

	 }

}
