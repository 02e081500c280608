/*
 * Lets the user enter a hotspot name and passphrase, check them, confirm twice, send them through
 * ClientSocket and then restart the device's Wi-Fi access point with them. getSysInfo reads the
 * current access point settings by reflection when the screen is built. The fields gSSID and
 * gPassword carry values from the form to the background SetWifiAPTask, which calls
 * setWifiApEnabled and then reports the outcome from getWifiAPState. Hidden WifiManager methods
 * are reached only through reflection, and getWifiAPState rewrites the shared static state codes
 * each time it runs, so comparisons against them must follow a call to it. A separate toggle hides
 * or shows the setup layout and stores the chosen mode under WifiMode in the WifiModePref
 * preferences.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiSetupActivity extends Activity {
	
	/**
	 * Offset added to each access point state code. It starts at 0, and getWifiAPState sets it to
	 * 10 the first time a reported state is 10 or more; nothing sets it back for the life of the
	 * process.
	 */
	private static int constant = 0;
	/**
	 * Returned when the reflective state query fails; unlike the codes below it never takes the
	 * offset.
	 */
	private static int WIFI_AP_STATE_UNKNOWN = -1;
	/**
	 * These initial values assume an offset of 0; getWifiAPState reassigns all five from the
	 * current offset, so they are only meaningful right after that call.
	 */
	private static int WIFI_AP_STATE_DISABLING = constant + 0;
	private static int WIFI_AP_STATE_DISABLED = constant + 1;
	private static int WIFI_AP_STATE_ENABLING = constant + 2;
	private static int WIFI_AP_STATE_ENABLED = constant + 3;
	private static int WIFI_AP_STATE_FAILED = constant + 4;	
	
	/**
	 * Hold the hotspot name and passphrase: set from the current configuration by getSysInfo,
	 * replaced with the form contents when the start button is pressed, and read later by
	 * setWifiApEnabled on the task's worker thread.
	 */
	private  String gSSID;
	private  String gPassword;
	
	/**
	 * Labels are indexed by state minus the offset, so their order must match the offsets 0 to 4
	 * used for the state codes.
	 */
	private final String[] WIFI_STATE_TEXTSTATE = new String[] {
		"DISABLING",
		"DISABLED",
		"ENABLING",
		"ENABLED",
		"FAILED",
	};
	
	public static final String TAG = WifiSetupActivity.class.getSimpleName();
	/**
	 * Obtained in getSysInfo and fetched again just before the task runs; every reflective call
	 * below goes through it.
	 */
	private WifiManager wifi;
	
	private RelativeLayout wifi_layout;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifisetup);
		
        // Must run before the fields are filled, since it sets gSSID and gPassword from the
        // current hotspot configuration.
        getSysInfo();	
        
        EditText wifiSSID = (EditText)findViewById(R.id.usernameEntry);
        wifiSSID.setText(gSSID);
        EditText wifiPassword = (EditText)findViewById(R.id.passwordEntry);
        wifiPassword.setText(gPassword);
        
    
        Button wifiStartBtn = (Button) findViewById(R.id.wifiStartBtn); 
        wifiStartBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View V) {
			
				EditText wifiSSID = (EditText)findViewById(R.id.usernameEntry);
				// The fields are re-read on every press, so the task uses whatever is on screen at
				// that moment.
				gSSID = wifiSSID.getText().toString();
				
		        EditText wifiPassword = (EditText)findViewById(R.id.passwordEntry);
		        gPassword = wifiPassword.getText().toString();
				
		        if(gSSID.isEmpty()){
		        	
				  AlertDialog.Builder alert = new AlertDialog.Builder(WifiSetupActivity.this); 
				  alert.setNegativeButton("Close", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				  });
				  
				  String title = getResources().getString(R.string.AlertWarning);  
				  String text = getResources().getString(R.string.AlertNoSSID);        
					
				  alert.setTitle(title);
				  alert.setMessage(text);				  
				 
				  alert.show();				 			        
		        } else {
		        	
		        // Only the length is checked, against the eight-character WPA passphrase minimum:
		        // "abc1234" (7 characters) shows the warning, while "abc12345" (8) proceeds.
		        if(gPassword.length() < 8 ){
		        	 
					  AlertDialog.Builder alert = new AlertDialog.Builder(WifiSetupActivity.this); 
					  alert.setNegativeButton("Close", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					  });
					  
					  String title = getResources().getString(R.string.AlertWarning);  
					  String text = getResources().getString(R.string.AlertNoPassword);        
						
					  alert.setTitle(title);
					  alert.setMessage(text);				  
					 
					  alert.show();					 
				 
		         
		        } else {
		        	
		        	String text1 = getResources().getString(R.string.AlertWifiSetup);
		        	String text2 = getResources().getString(R.string.AlertApply);
		        	String text3 = getResources().getString(R.string.AlertCancel);
		        	
					AlertDialog.Builder alert1 = new AlertDialog.Builder(WifiSetupActivity.this);
		        	alert1.setTitle(text1);				
								
					// Applying opens a second warning dialog, and the hotspot is changed only if
					// that one is confirmed too.
					alert1.setPositiveButton(text2, new DialogInterface.OnClickListener() {	
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							//wifi sharing popup
							String text0 = getResources().getString(R.string.AlertWifiSetupTitle);
							String text2 = getResources().getString(R.string.AlertApply);
							String text3 = getResources().getString(R.string.AlertCancel);
							
							String text4 = getResources().getString(R.string.AlertWifiSetupWarning);
							
					        AlertDialog.Builder alert = new AlertDialog.Builder(WifiSetupActivity.this); 
				
					        alert.setTitle(text0);	
					        alert.setMessage(text4);
					        
					        alert.setPositiveButton(text2, new DialogInterface.OnClickListener() {	 
					                @Override
					                public void onClick(DialogInterface dialog, int which) {
					                	
							            // The settings are sent only when the connection succeeds,
							            // but the hotspot restart below runs either way.
							            if(ClientSocket.connectServer(WifiSetupActivity.this))
							            { 	
							             ClientSocket.sendCommandSetWifiSetup(); 
							             
							             ClientSocket.sendWifiInfo(gSSID, gPassword);
							            }
							         
							         wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
							         // The restart blocks for many seconds, so it runs on the
							         // task's worker thread rather than the UI thread.
							         new SetWifiAPTask(false, false).execute();
							            
					                	dialog.dismiss();					                							                	
					                }					                
					            });
					        alert.setNegativeButton(text3, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
					        });
					        
							alert.show();
						
						}
					});					

					alert1.setNegativeButton(text3, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});		
					
					alert1.show();
									
		        }
		        }
				
			}
        });
		
        
        Button wifiCancelBtn = (Button) findViewById(R.id.wifiCancelBtn);               
        wifiCancelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View V) {
				finish();
			}
        });
        
        
        
        final ImageView mNotification_on_btn = (ImageView) findViewById(R.id.slide_on_btn);
		final ImageView mNotification_off_btn = (ImageView) findViewById(R.id.slide_off_btn);		 
		wifi_layout = (RelativeLayout)findViewById(R.id.wifi_set_layout);
		
		 MyApp myApp = (MyApp)getApplicationContext();
		  // A stored mode of 1 starts with the setup layout hidden and only the on control
		  // visible.
		  if(myApp.getWifiMode() == 1){
			   wifi_layout.setVisibility(View.GONE);
			   mNotification_on_btn.setVisibility(View.VISIBLE);
			   mNotification_off_btn.setVisibility(View.GONE);
		  }		 
		 
		 mNotification_on_btn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	mNotification_off_btn.setVisibility(View.VISIBLE);
	            	mNotification_on_btn.setVisibility(View.GONE);
	            	
	            	wifi_layout.setVisibility(View.VISIBLE);

	            	// commit writes synchronously, so mode 0 is stored before the click handler
	            	// returns.
	            	SharedPreferences pref = getSharedPreferences("WifiModePref", MODE_PRIVATE);
	                SharedPreferences.Editor editor = pref.edit();
	                editor.putInt("WifiMode", 0);
	                editor.commit();
	                	                
	            	}
		 	});	 
		 
		 mNotification_off_btn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	              
	            	String text0 = getResources().getString(R.string.AlertWifiSetupTitle);
	    			String text2 = getResources().getString(R.string.AlertApply);
	            	String text3 = getResources().getString(R.string.AlertCancel);
	            	String text4 = getResources().getString(R.string.AlertChangeWifiMode);
	 					
	            	  AlertDialog.Builder alert = new AlertDialog.Builder(WifiSetupActivity.this); 		        	
					
				      alert.setTitle(text0);	
				      alert.setMessage(text4);
				      
				      alert.setPositiveButton(text2, new DialogInterface.OnClickListener() {	 
				          
				    	  @Override
				          public void onClick(DialogInterface dialog, int which) {	                		                	
				        	// Mode 1 is saved only on confirmation; cancelling leaves both the
				        	// layout and the stored mode unchanged.
				        	wifi_layout.setVisibility(View.GONE);
	        		            
	        		        mNotification_on_btn.setVisibility(View.VISIBLE);
	        		    	mNotification_off_btn.setVisibility(View.GONE);
	        		    	dialog.dismiss();
	        		    	
	        	    	SharedPreferences pref = getSharedPreferences("WifiModePref", MODE_PRIVATE);
	        	        SharedPreferences.Editor editor = pref.edit();
	        	        editor.putInt("WifiMode", 1);
	        	        editor.commit();		    	
				      }					                
				 });
				 alert.setNegativeButton(text3, new DialogInterface.OnClickListener(){
				     @Override
				     public void onClick(DialogInterface dialog, int which) {
				    	dialog.dismiss();
				   }
				 });
	        
			     alert.show();
		 	}
		 });
	}
	
	/**
	 * Reads the current hotspot configuration through the hidden getWifiApConfiguration method. If
	 * reflection fails or returns null, an empty configuration is used, so the name takes the
	 * placeholder text.
	 */
	public void getSysInfo(){
		
		wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	     	 
	     WifiConfiguration wifiConfig = null;
	      
	    try {
	    	Method method = wifi.getClass().getMethod("getWifiApConfiguration"); 
	    	wifiConfig = (WifiConfiguration) method.invoke(wifi); 
	    } catch (Exception e1) {
	          e1.printStackTrace();
	    }
	    // Without a configuration the hotspot reads as off.
	    if(wifiConfig == null) wifiConfig = new WifiConfiguration();
	  
	    // A missing or empty name gives the placeholder "WIFI AP OFF".
	    if(wifiConfig.SSID != null && wifiConfig.SSID.length() != 0)
	    	gSSID = wifiConfig.SSID;
	    else
	    	gSSID = "WIFI AP OFF";
		
	    if(wifiConfig.preSharedKey != null && wifiConfig.preSharedKey.length() != 0)
	    	gPassword = wifiConfig.preSharedKey;
	    else
	    	gPassword = "WIFI AP OFF";
	    
	    // Replaces whatever the branch above chose with the raw preSharedKey, so gPassword ends
	    // null when the configuration has no key.
	    gPassword = wifiConfig.preSharedKey;	    
	}
	
	boolean isWifiControlFinished = true;
	@Override
	public void onBackPressed() {
		// Back is ignored while doInBackground is changing the hotspot, so the activity cannot be
		// left mid-restart. Once Back is allowed, an open ClientSocket connection is closed first.
		if (isWifiControlFinished) {

			if (ClientSocket.isConnected)
				ClientSocket.disconnect();

			super.onBackPressed();
		}
	}
	
	/**
	 * Shows a progress dialog that cannot be cancelled, runs setWifiApEnabled on a worker thread,
	 * then reports success or failure from a fresh state query and finishes the activity when the
	 * report is closed.
	 */
	class SetWifiAPTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog d = null;
		boolean mMode, mFinish;

		public SetWifiAPTask(final boolean mode, final boolean finish) {
			mMode = mode;
			mFinish = finish;
		}

		@Override
		protected void onPreExecute() {
			d = new ProgressDialog(WifiSetupActivity.this);
			d.setTitle("WIFI AP ON ..");
			
			String text = getResources().getString(R.string.AlertWait);
			d.setMessage(text);
			
			d.show();
			d.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached, for example after the activity was recreated; that case is ignored.
			try {
				if (d != null)
					d.dismiss();
			} catch (IllegalArgumentException e) {
			}
			
			// Each operand calls getWifiAPState again, and Java evaluates the left operand first,
			// so each comparison reads codes refreshed for the current offset. Disabled, failed or
			// unknown count as failure; any other state, including enabling, counts as success.
			if( (getWifiAPState() == WIFI_AP_STATE_DISABLED) || getWifiAPState() == WIFI_AP_STATE_FAILED || getWifiAPState() == WIFI_AP_STATE_UNKNOWN)
			{										
				AlertDialog.Builder alert = new AlertDialog.Builder(WifiSetupActivity.this);
            	alert.setNegativeButton("Close", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						
						Method method1 = null;
						
						try {
							method1 = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}     			        
			    
						if (method1 != null) try {
							// Tries once more to turn the access point on, passing no
							// configuration, before the activity closes; any failure is only
							// logged.
							method1.invoke(wifi, null, true);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						
						dialog.dismiss();
						
						finish();
					}
                });
            	
            	//WIFI AP ON 에러메시지
                String title = getResources().getString(R.string.AlertWarning);
            	String text = getResources().getString(R.string.AlertWifiSetupFail);          
            	            	
    			alert.setTitle(title);
    			alert.setMessage(text);				  
    					
    			alert.show();
			}
			else{			
				
				AlertDialog.Builder alert = new AlertDialog.Builder(WifiSetupActivity.this);
            	alert.setNegativeButton("Close", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
                });
            	
                String title = getResources().getString(R.string.AlertInfo);
            	String text = getResources().getString(R.string.AlertWifiSetupOK);          
            	            	
    			alert.setTitle(title);
    			alert.setMessage(text);				  
    					
    			alert.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The flag brackets the blocking call so onBackPressed ignores Back while it runs.
			isWifiControlFinished = false;
			setWifiApEnabled(mMode, mFinish);
			isWifiControlFinished = true;
			return null;
		}
	}
	
    /**
     * Disables station Wi-Fi and the access point, waits for the access point to leave the
     * disabling or enabled states, builds a WPA configuration from gSSID and gPassword, enables
     * the access point with it and waits for it to come up. The returned state is the one read
     * right after the enable call, not after the wait. In the worst case it blocks about 1.5 + 5 +
     * 3 + 10 + 3 = 22.5 seconds.
     */
    private int setWifiApEnabled(boolean mode, boolean finish) {    	

	    // Station Wi-Fi is turned off first, with a 1.5 second pause before the access point is
	    // touched.
	    if (wifi.getConnectionInfo() != null) {
	    	wifi.setWifiEnabled(false);
	    	try { Thread.sleep(1500); } catch(Exception e) {}
	    }
	    
	    int state = WIFI_AP_STATE_UNKNOWN;
	    
	    WifiConfiguration netConfig = null;
	    
	    try {

	        wifi.setWifiEnabled(false);
	        Method method1 = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
	        // A null configuration with false turns the access point off.
	        method1.invoke(wifi, null, false);
	        
	        Method method2 = wifi.getClass().getMethod("getWifiApState");
	        state = (Integer) method2.invoke(wifi);
	        
	    } catch (Exception e) {
	        Log.e("wifi", String.valueOf(e.getMessage()));
	    }
	    
		// Waits at most 10 × 500 ms = 5 s while the access point is still disabling, enabled or
		// failed. The counter drops only after an uninterrupted sleep.
		int loopMax = 10;		
		while (loopMax > 0	&& ((getWifiAPState() == WIFI_AP_STATE_DISABLING)	|| getWifiAPState() == WIFI_AP_STATE_ENABLED || getWifiAPState() == WIFI_AP_STATE_FAILED) ) {			
			try {
				Thread.sleep(500);
				loopMax--;
			} catch (Exception e) {
			};
		}
		
		try {
			// A fixed 3 s pause follows, however the loop ended.
			Thread.sleep(3000);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
	    
    	try{
	        wifi.setWifiEnabled(false);
	
	        netConfig = new WifiConfiguration();  
	        
			netConfig.SSID = gSSID;
			netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			netConfig.preSharedKey = gPassword;
			// API levels above 10 get RSN with WPA2-PSK, older ones WPA with WPA-PSK; both allow
			// TKIP and CCMP ciphers.
			if (Build.VERSION.SDK_INT > 10) {
				netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
			} else {
				netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			}
			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	
	        Method method1 = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
	        method1.invoke(wifi, netConfig, true);          
	
	        Method method2 = wifi.getClass().getMethod("getWifiApState");		
	        state = (Integer) method2.invoke(wifi);
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "", e);
		}
	    
		// Waits at most 20 × 500 ms = 10 s while the access point is enabling, disabled or failed.
		loopMax = 20;				
		while((loopMax > 0)	&& ((getWifiAPState() == WIFI_AP_STATE_ENABLING) || getWifiAPState() == WIFI_AP_STATE_DISABLED
				            || getWifiAPState() == WIFI_AP_STATE_FAILED)) {
			try {
				Thread.sleep(500);
				loopMax--;
			} catch (Exception e) {}
		}
		
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	        
		return state;
    }
    
    /**
     * Queries getWifiApState by reflection and returns -1 when the call fails. A result of 10 or
     * more switches the static offset to 10, after which all five state codes are recomputed. For
     * example, a reported 13 makes ENABLED equal 13 and logs label index 13 − 10 = 3, "ENABLED".
     */
    private int getWifiAPState() {
    	
        int state = WIFI_AP_STATE_UNKNOWN;
        
        try {
            Method method2 = wifi.getClass().getMethod("getWifiApState");          
            state = (Integer) method2.invoke(wifi);
        } catch (Exception e) {
        }

        // some devices report the AP states offset by 10
        if (state >= 10)
            constant = 10;

        WIFI_AP_STATE_DISABLING = constant + 0;
        WIFI_AP_STATE_DISABLED = constant + 1;
        WIFI_AP_STATE_ENABLING = constant + 2;
        WIFI_AP_STATE_ENABLED = constant + 3;
        WIFI_AP_STATE_FAILED = constant + 4;	

        Log.d("WifiAP", "getWifiAPState.state "
				+ ((state == WIFI_AP_STATE_UNKNOWN) ? "UNKNOWN" : WIFI_STATE_TEXTSTATE[state - constant]));
        
        return state;
    }

}
