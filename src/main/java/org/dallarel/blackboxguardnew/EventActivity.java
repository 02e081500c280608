/*
 * Starts, binds and stops BackgroundService so that it receives events in the background, with one
 * button to start and one to stop. The bind button starts the service and then binds to it; once
 * connected, the binder hands back the service and event receiving begins at once. The service
 * reference, bound flag and intent are static, so a recreated activity sees the same service and
 * enables its buttons from BackgroundService.eventThreadStatus. Stopping calls eventReceivingStop,
 * unbinds if still bound and stops the service by the component name saved at start.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class EventActivity extends Activity {
	private static final String TAG = "EventActivity";
	
	/**
	 * Kept from startService so stopService can target the same component.
	 */
	static ComponentName mServiceName;
	static BackgroundService mService = null; // 바운드 서비스 객체 
	static boolean mBound = false; // 바운드 되었는지 체크 
	static Intent intent = null; // 서비스 인텐트 
	Button bindBtn;
	Button unbindBtn;
	
	
	private ServiceConnection mConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        // The cast holds only for a service in this process that returns its LocalBinder.
	        BackgroundService.LocalBinder binder = (BackgroundService.LocalBinder) service;
	        mService = binder.getService();
	        mBound = true;
	        mService.eventReceivingStart();
	        unbindBtn.setEnabled(true);
	        
	    }	    
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	        mBound = false;
	        Log.i("org","unBinding");
	        // On an unexpected disconnect the service is asked to stop itself.
	        mService.stopSelf();
	    }
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.event);
		
		Log.d(TAG, "starting service"); 
		
		bindBtn = (Button) findViewById(R.id.bindBtn);
		// Button states are adjusted only when a service from an earlier instance is known; on a
		// first launch both keep their layout state.
		if(mService != null){
			if(BackgroundService.eventThreadStatus){
				bindBtn.setEnabled(false);
			}else{
				bindBtn.setEnabled(true);
			}
		}
		bindBtn.setOnClickListener(new View.OnClickListener() {       
            @Override
            public void onClick(View v) {
            	intent = new Intent(EventActivity.this, BackgroundService.class);
    			// Starting before binding keeps the service alive after unbinding, until
    			// stopService is called.
    			mServiceName = startService(intent); //서비스 시작 
    			bindService(intent, mConnection, BIND_AUTO_CREATE); //인텐트와 서비스 커넥션으로 바인딩 
            }
        });
		
		unbindBtn = (Button) findViewById(R.id.unbindBtn);
		if(mService != null){
			if(!BackgroundService.eventThreadStatus){
				unbindBtn.setEnabled(false);
			}else{
				unbindBtn.setEnabled(true);
			}
		}
		unbindBtn.setOnClickListener(new View.OnClickListener() {	       
            @Override
            public void onClick(View v) {
            	if (mBound) { // 바운드 연결 되있을 경우 
        			mService.eventReceivingStop(); //동작 멈춤 
        			unbindService(mConnection); // 언바인드 
        			Log.i("org","Try unBinding");        			
        			intent.setComponent(mServiceName); 
        			stopService(intent); //서비스 종료 
        			mBound = false;  
        		} else {
        			mService.eventReceivingStop(); //동작 멈춤 
        			intent.setComponent(mServiceName); 
        			stopService(intent); // 서비스 종료 
        		}
            }
        });
	}

	@Override
	protected void onDestroy() {
		// Only the binding is released here; a started service keeps running and receiving.
		if (mBound) {
			unbindService(mConnection); // 액티비티가 종료될때 바운드 되어 있으면 언바인드
			Log.i("org","Try unBinding");
    		mBound = false;
    	}
    	super.onDestroy();
	};
}
