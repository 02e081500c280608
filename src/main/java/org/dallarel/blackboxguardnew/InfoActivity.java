/*
 * Shows the app version and the phone's hotspot name and key, and lets the user query the device's
 * software version over ClientSocket. The query connects on a worker thread, raises a wait dialog
 * only if connecting takes over a second, and passes the outcome to waithandler on the UI thread,
 * which reads the version and shows it. SetWifiAPTask restarts the hotspot off the UI thread
 * through hidden WifiManager methods called by reflection. While it works it clears
 * isWifiControlFinished so Back is ignored. getWifiAPState normalises device state codes by
 * shifting the shared state constants.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InfoActivity extends Activity {

	MyApp myApp;
	
	/**
	 * Version parts filled by getRemoteVersion from the reserved fields of the reply. They stay 0
	 * until a matching reply is read, so a failed read shows 0.0.0.
	 */
	int sw_version_code_0 = 0;
	int sw_version_code_1 = 0;
	int sw_version_code_2 = 0;
	int hw_version_code_0 = 0;
	int hw_version_code_1 = 0;
	int hw_version_code_2 = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myApp = (MyApp) getApplicationContext();
		
		// Only the model name "MOBI" gets the layout with the logo and the model change button,
		// which is wired further down under the same test.
		if("MOBI".equals(myApp.getModelName())) setContentView(R.layout.info);
		else setContentView(R.layout.infowithoutlogo);

		getSysInfo();
		
		Button swVersionCheckBtn = (Button) findViewById(R.id.swVersionCheckBtn);

		swVersionCheckBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Thread, Dialog 만들기
				createThreadAndDialog();
			}

		});
		Button wifiSetupBtn = (Button) findViewById(R.id.wifiSetupBtn);

		wifiSetupBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(getApplicationContext(), WifiSetupActivity.class);
				InfoActivity.this.startActivity(myIntent);
			}
		});
		 
		if("MOBI".equals(myApp.getModelName()))
		{
			Button modelChangeBtn = (Button) findViewById(R.id.modelChangeBtn);
	
			modelChangeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent myIntent = new Intent(getApplicationContext(), ModelPreferenceActivity.class);
					InfoActivity.this.startActivity(myIntent);
				}
			});
		}
		
	}

	void createThreadAndDialog() {
		// Reset so the delayed check below treats this attempt as pending; the worker sets it true
		// once connectServer returns, whatever the result.
		getNetworkConnectionResult = false;
		waitDialog = new ProgressDialog(this);

		String text1 = getResources().getString(R.string.AlertConnecting);
		String text2 = getResources().getString(R.string.AlertWait);

		waitDialog.setTitle( text1 );
		waitDialog.setMessage( text2 );

		Handler handlerProgressDialog;
		handlerProgressDialog = new Handler();
		// The dialog appears only if the connection is still pending after 1000 ms, so a quick
		// connect never shows it.
		handlerProgressDialog.postDelayed( new Runnable() {
			public void run()
			{
				if(!getNetworkConnectionResult)
					waitDialog.show();
			}
		}, 1000 );

		Thread thread = new Thread(new Runnable() {
			public void run() {
				// connectServer runs on this worker thread. Its outcome reaches the UI thread
				// through waithandler as arg1, 1 for success and 0 for failure.
				boolean result = ClientSocket.connectServer(InfoActivity.this);

				getNetworkConnectionResult = true;				
				Message msg = Message.obtain();

				if(result) msg.arg1 = 1;
				else msg.arg1 = 0;

				waithandler.sendMessage(msg);				
			}
		});
		
		thread.start();
	}
  

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed on the main
	 * thread, so handleMessage runs on the UI thread and may touch dialogs and views.
	 */
	private Handler waithandler = new Handler() {

		public void handleMessage(Message msg) {
			// Dismissed whether or not the delayed runnable ever showed it.
			waitDialog.dismiss();

			if(msg.arg1 == 1) {
				// Reads the reply before the dialog is built, so the version fields are already
				// set when the message string is assembled.
				getRemoteVersion();

				AlertDialog.Builder alert = new AlertDialog.Builder(InfoActivity.this);       
				alert.setTitle("System Version");
				alert.setMessage("SW Version : " + Integer.toString(sw_version_code_0) + "." + 
						 Integer.toString(sw_version_code_1) + "." +
						 Integer.toString(sw_version_code_2));
			
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{									
						// Closing the version dialog also drops the server connection if it is
						// still open.
						if(ClientSocket.isConnected) ClientSocket.disconnect();
						dialog.dismiss();
					}
				});
				alert.show();
			}
			else {
				alertNetworkError();
			}
		}		
	};

	/**
	 * Offers only a Close button, which also finishes the activity, so a failed connection takes
	 * the user back to the previous screen.
	 */
	private void alertNetworkError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(InfoActivity.this);
		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{									
				dialog.dismiss();

				InfoActivity.this.finish();
			}
		});

		String title = getResources().getString(R.string.AlertWarning);
		String text = getResources().getString(R.string.AlertNetworkProblem);
		alert.setTitle(title);
		alert.setMessage(text);
		alert.show();
	}


	/**
	 * Hotspot SSID and key read by getSysInfo. setWifiApEnabled reuses them to rebuild the hotspot
	 * configuration.
	 */
	private String gSSID;
	private String gPassword;
	
	public void getSysInfo() {
		wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		
		WifiConfiguration wifiConfig = null;
		try {
			// getWifiApConfiguration is not in the public WifiManager API, so it is looked up by
			// reflection. Any failure leaves wifiConfig null and is printed.
			Method method = wifi.getClass().getMethod("getWifiApConfiguration");
			wifiConfig = (WifiConfiguration)method.invoke(wifi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a configuration the hotspot reads as off.
		if(wifiConfig == null) wifiConfig = new WifiConfiguration();
		
		if(wifiConfig.SSID == null || wifiConfig.SSID.length() == 0)
			gSSID = "WIFI AP OFF";
		else
			gSSID = wifiConfig.SSID;
				
		if(wifiConfig.preSharedKey == null || wifiConfig.preSharedKey.length() == 0)
			gPassword = "WIFI AP OFF";
		else
			gPassword = wifiConfig.preSharedKey;
		
		gPassword = wifiConfig.preSharedKey;
		
		TextView systemInfoView = (TextView)findViewById(R.id.systemInfoLabel);
		
		systemInfoView.setText( " App. Version : " + myApp.getAppVersion() + "\n SSID : " + gSSID + "\n P/W : " + gPassword);
	}
	
	/**
	 * Sends the version request and reads one CommandInfo reply from the socket input. Only a
	 * CMD_NET_GET_VERSION reply updates the fields: reserved0 to reserved2 hold software,
	 * reserved3 to reserved5 hardware. Any exception is swallowed and the fields keep their
	 * previous values.
	 */
	public void getRemoteVersion() {
		ClientSocket.sendCommandGetSwVersion();
		CommandInfo commandInfo = new CommandInfo();

		try {
			while ( ClientSocket.socketInputCommand.available() < 0 ) Thread.sleep(1);

			commandInfo.readDataBy(ClientSocket.socketInputCommand);			

			// 22: SW/HW 버전 응답
			if ( commandInfo.cmd == CMD_TYPE.CMD_NET_GET_VERSION ) {
				sw_version_code_0 = commandInfo.reserved0;
				sw_version_code_1 = commandInfo.reserved1;
				sw_version_code_2 = commandInfo.reserved2;
				hw_version_code_0 = commandInfo.reserved3;
				hw_version_code_1 = commandInfo.reserved4;
				hw_version_code_2 = commandInfo.reserved5;
			}
		}
		catch ( Exception ex ) {
		}
	}


	@Override
	public void onBackPressed()
	{
		// Back is ignored while SetWifiAPTask is working. Otherwise any open server connection is
		// closed before leaving.
		if(isWifiControlFinished == true)
		{
			if(ClientSocket.isConnected) ClientSocket.disconnect();
			super.onBackPressed();
		}
	}


	@Override    
	public void onResume() {
			// Rereads the hotspot settings each time the activity comes to the front, for example
			// on return from WifiSetupActivity. On first start this runs after the call in
			// onCreate.
			getSysInfo();
	    super.onResume();
	}

	//wifi ap 설정을 위함
	private WifiManager wifi;                            // Wifi 매니저의 인스턴스 변수

	/**
	 * Offset for the state codes below: 0 at first, then 10 for good once getWifiAPState sees a
	 * state of 10 or more. Being static, it and the shifted constants carry over to later
	 * instances.
	 */
	private static int constant = 0;

	// wifi ap 상태 값
	private static int WIFI_AP_STATE_UNKNOWN = -1;    // UNKNOWN
	/**
	 * Not final: getWifiAPState rewrites these on every call as constant plus 0 to 4.
	 */
	private static int WIFI_AP_STATE_DISABLING = 0;
	private static int WIFI_AP_STATE_DISABLED = 1;    // Disabled 상태
	private static int WIFI_AP_STATE_ENABLING = 2;
	private static int WIFI_AP_STATE_ENABLED = 3;     // Enable 상태
	private static int WIFI_AP_STATE_FAILED = 4;      // Fail 상태

	// wifi ap 상태 값 Text Message
	private final String[] WIFI_STATE_TEXTSTATE = new String[] {
		"DISABLING","DISABLED","ENABLING","ENABLED","FAILED"
	};

	private ProgressDialog waitDialog;
	private boolean getNetworkConnectionResult = false;
	
	
	/**
	 * Stops wifi and any running hotspot, then restarts the hotspot with gSSID and gPassword. It
	 * blocks for up to about 22.5 s: 1.5 s after turning wifi off, up to 10 polls of 500 ms while
	 * the hotspot goes down, a 3 s pause, up to 20 polls of 500 ms while it comes up, and a final
	 * 3 s. The returned state is the one read just after the enable call, not after polling. It
	 * stays WIFI_AP_STATE_UNKNOWN if reflection throws first.
	 */
	private int setWifiApEnabled(boolean takeFocus, boolean finish) {
		WifiConfiguration netConfig = null;
		int state = WIFI_AP_STATE_UNKNOWN;

		if(wifi.getConnectionInfo() != null)
		{
			wifi.setWifiEnabled(false);
			try{ Thread.sleep(1500); }catch(Exception e){}
		}

		//모든 AP 중단 
		try {
			wifi.setWifiEnabled(false);
			Method method = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			// A null configuration with false turns the hotspot off.
			method.invoke(wifi, netConfig, false);
			method = wifi.getClass().getMethod("getWifiApState");
			state = (Integer) method.invoke(wifi);
		} catch (Exception e) {
			Log.e("wifi", e.getMessage());
		}

		int nt = 10;

		// Java evaluates getWifiAPState() before the constant on the right, so each comparison
		// already uses the shifted values on devices whose codes start at 10.
		while(( nt > 0 ) &&
				((getWifiAPState() == WIFI_AP_STATE_DISABLING) || (getWifiAPState() == WIFI_AP_STATE_ENABLED) ||
						(getWifiAPState() == WIFI_AP_STATE_FAILED)))
		{
			try{ Thread.sleep(500); nt--; }catch(Exception e){}
		}


		// 상태 안전 구간
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 



		try {

			netConfig = new WifiConfiguration();
			netConfig.SSID = gSSID;
			netConfig.preSharedKey = gPassword;     

			netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);            
			// API levels above 10 get RSN with WPA2-PSK; older ones get WPA with WPA-PSK.
			if(Build.VERSION.SDK_INT > 10)
			{
				netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
			}
			else
			{
				netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			}

			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);            
			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);            


			Method method = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);           

			method.invoke(wifi, netConfig, true);            

			method = wifi.getClass().getMethod("getWifiApState");            
			state = (Integer) method.invoke(wifi);

		} catch (Exception e) {
			Log.e("wifi", e.getMessage());
		}

		nt = 20;

		// Keeps waiting while the hotspot reads as enabling, disabled or failed, for up to 20
		// polls (10 s).
		while(( nt > 0 ) &&
				((getWifiAPState() == WIFI_AP_STATE_ENABLING) || (getWifiAPState() == WIFI_AP_STATE_DISABLED) ||
						(getWifiAPState() == WIFI_AP_STATE_FAILED)))
		{
			try{ Thread.sleep(500); nt--; }catch(Exception e){}
		}

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 

		return state;
	}

	/**
	 * Reads the raw hotspot state by reflection, or -1 if that throws. A value of 10 or more sets
	 * constant to 10 and rebases the five state constants. A raw 13 then equals
	 * WIFI_AP_STATE_ENABLED and logs WIFI_STATE_TEXTSTATE[3], "ENABLED".
	 */
	private int getWifiAPState() {

		int state = WIFI_AP_STATE_UNKNOWN;
		try {
			Method method = wifi.getClass().getMethod("getWifiApState");

			state = (Integer) method.invoke(wifi);
		} catch (Exception e) {
		}


		// 일부 기기는 상태 값이 10부터 시작함
		if(state >= 10) constant = 10;

		WIFI_AP_STATE_DISABLING = constant + 0;
		WIFI_AP_STATE_DISABLED = constant + 1;
		WIFI_AP_STATE_ENABLING = constant + 2;
		WIFI_AP_STATE_ENABLED = constant + 3;
		WIFI_AP_STATE_FAILED = constant + 4;

		Log.d("WifiAP", "getWifiAPState.state " +(state==WIFI_AP_STATE_UNKNOWN?"UNKNOWN"
				:WIFI_STATE_TEXTSTATE[state-constant]));

		return state;
	}
	
	/**
	 * False only while SetWifiAPTask.doInBackground runs; onBackPressed reads it.
	 */
	boolean isWifiControlFinished = true;
	
	class SetWifiAPTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Passed through unchanged to setWifiApEnabled.
		 */
		boolean mMode, mFinish;
		
		public SetWifiAPTask(boolean mode, boolean finish) {
			this.mMode = mode;
			this.mFinish = finish;
		}

		ProgressDialog d = null;

		@Override
		protected void onPreExecute() {
			d = new ProgressDialog(InfoActivity.this);
			d.setTitle("WIFI AP ON ..");
			String text = getResources().getString(R.string.AlertWait);
			d.setMessage(text);
			d.show();
			d.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Void unused) {
			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached, for example after the activity has gone; that case is ignored.
			try {
				if (d != null)
					d.dismiss();
			} catch (IllegalArgumentException e) {
			}

			// A hotspot that still reads disabled or failed after the task counts as a failed
			// setup.
			if(getWifiAPState() == WIFI_AP_STATE_DISABLED || getWifiAPState() == WIFI_AP_STATE_FAILED)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(InfoActivity.this);
				alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{								
						Method method = null;
						try {
							method = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						try {
							// On the failure path, Close calls setWifiApEnabled with a null
							// configuration and true, then finishes the activity.
							method.invoke(wifi, null, true);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}

						dialog.dismiss();
						InfoActivity.this.finish();
					}
				});

				String title = getResources().getString(R.string.AlertWarning);
				String text = getResources().getString(R.string.AlertWifiSetupFail);
				alert.setTitle(title);
				alert.setMessage(text);
				alert.show();
			}
			else {
				AlertDialog.Builder alert = new AlertDialog.Builder(InfoActivity.this);
				alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)  {
						dialog.dismiss();
					}
				});

				String title = getResources().getString(R.string.AlertInfo);
				String text = getResources().getString(R.string.AlertWifiSetupOK);
				alert.setTitle(title);
				alert.setMessage(text);
				alert.show();
			}
			// Refreshes the SSID and key shown, whichever branch ran.
			getSysInfo();
		}

		@Override
		protected Void doInBackground(Void... args) {
			isWifiControlFinished = false;
			setWifiApEnabled(mMode, mFinish);	
			isWifiControlFinished = true;
			return null;
		}
	}


}
