package org.dallarel.blackboxguardnew;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.FileOutputStream;

/**
 * Bound service whose worker thread listens on the event connection from ClientSocket and opens
 * EventCallingActivity when a triggered event arrives.
 */
public class BackgroundService extends Service {

	private final IBinder mBinder = new LocalBinder();
	private NotificationManager notificationMgr;
	/**
	 * Static, so one flag covers every instance. eventReceivingStart sets it before the worker
	 * starts, and the worker clears it on exit.
	 */
	static volatile boolean eventThreadStatus = false;
	LbsDataInfo lbsDataInfo;
	/**
	 * Polled by the worker's loops. Setting it ends the receive loop at the next check.
	 */
	volatile boolean eventReceivingStopFlag = false;
	
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    public String getString() {
        return "TEST";
     }
    
	// Customized Binder Object  
    // when access service, get this Binder Object
	public class LocalBinder extends Binder {
        /**
         * Returns the running instance so a client bound in the same process can call its methods
         * directly.
         */
        BackgroundService getService() {
            return BackgroundService.this;
        }
    }
	
	public BackgroundService() {
		
	}
	
	/**
	 * The flag is set only while a worker runs, but the stop command and disconnect are always
	 * sent.
	 */
	public void eventReceivingStop(){
		if(eventThreadStatus)
			eventReceivingStopFlag = true;
		
		ClientSocket.sendCommandStopEvent();
		ClientSocket.disconnectEventServer();
	}	
	
	/**
	 * Resetting the flag first keeps an earlier stop request from ending the new worker at once.
	 */
	public void eventReceivingStart() {
		if(!eventThreadStatus) {
			eventReceivingStopFlag = false;
			eventThreadStatus = true;
			Thread thr = new Thread(null, new ServiceWorker(), "BackgroundService");
			thr.start();			
		}
	}
	
	public static boolean eventThreadStatus(){
		return eventThreadStatus;
	}
	
	/**
	 * Waits 5 seconds, shows the start notification and connects. It then reads commands until a
	 * triggered event is handled, a stop is requested or any exception occurs. It always finishes
	 * by clearing the status, stopping the service and showing the stop notification.
	 */
	class ServiceWorker implements Runnable {		
		public void run() {
			eventThreadStatus = true;
			Log.i("TAG","SEND Start Connection");
			String text = getResources().getString(R.string.AlertEmergencyStart);

			try {
				// wait for a while of event socket handler
				Thread.sleep(5000);
				
				// display service status
				displayNotificationMessage(text);
        		
				lbsDataInfo = new LbsDataInfo();  // create LbsDataInfo object
				
				// create a event server connection and receive a event
				if(ClientSocket.connectEventServer(getApplication())) {
					ClientSocket.sendCommandStartEvent();
					
					MyApp myApp = (MyApp)getApplication().getApplicationContext();
					
					// LBS setup is sent only when both the app mode and the stored preference
					// enable it.
					if((myApp.getLbsMode() == true) && (LbsPreferenceInfo.lbs_enable == true)) {
						ClientSocket.sendCommandSetLbsSetup();
						LbsSetupInfo lbsSetup = new LbsSetupInfo();
						LbsPreferenceInfo.getPrefs(lbsSetup);
						lbsSetup.sendDataBy(ClientSocket.socketOutputEvent);						
					}				

					// receive signal loop for event 
					while(eventReceivingStopFlag != true) {
						CommandInfo commandInfo = new CommandInfo();
													
						Log.i("TAG","Event Loop Start");
						
						// waiting for a new incoming event
						while(ClientSocket.socketInputEvent.available()  < commandInfo.getSizeOfSelf()) {
							if(eventReceivingStopFlag == true) break;
							Thread.sleep(1000);
							if(eventReceivingStopFlag == true) break;
						}
						
						// if a new incomming event occurred
						commandInfo.readDataBy(ClientSocket.socketInputEvent);

						Log.i("org.dallarel.leopardbox", "Event Server Comming");
						
						// A heartbeat is only logged, and the loop waits for the next command.
						if(commandInfo.cmd == CMD_TYPE.CMD_NET_GSENSOR_EVENT_ALIVE) {   //Is it a alive signal(heartbeat)?
							Log.i("org.dallarel.leopardbox", "Event Server Alived!");
						} else if(commandInfo.cmd == CMD_TYPE.CMD_NET_GSENSOR_EVENT_TRIGGERED) {   //Comming emergency event
							Log.i("org.dallarel.leopardbox", "Event Server Gsensor Emergency Event Started!"); 
							RemoteEventInfo remoteEventInfo = new RemoteEventInfo();
							
							// waiting after read event struction data
							while(ClientSocket.socketInputEvent.available() < remoteEventInfo.getSizeOfSelf()) {
								if(eventReceivingStopFlag == true) break;
								Thread.sleep(1);
							}
							
							// read remoteEvent info structure
							remoteEventInfo.readDataBy(ClientSocket.socketInputEvent);
							
							// if incomming event is equipped jpg file, then the file is receiving too.
							if (remoteEventInfo.attachedJPG == 1) {
								
								String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
								sdPath += "/" + LeopardBoxActivity.saveFolderName;
								String sdFileName = sdPath + "/event_image.jpg"; 
								
								Log.i("org.dallarel.leopardbox", " sdFileName "+sdFileName);
								
								FileOutputStream fileOutput;

								// A negative size leaves the receive loop, so the worker ends
								// without opening the activity.
								if (remoteEventInfo.jpg_size < 0) {
									Log.i("org.dallarel.leopardbox", " Invalid JPG size : " + remoteEventInfo.jpg_size);
									break;
								}

					        	// Is it possible to create local jpg file?
					        	try {				        		
					        		// If the file cannot be created, the receive loop also ends
					        		// with no activity started.
					        		fileOutput = new FileOutputStream(sdFileName);
					        	} catch (Exception e) {
					        		Log.i("org.dallarel.leopardbox", " File I/O Exception");
					        		break;
					        	}
					        	
					        	// wait for the first chunk; the copy below waits for the rest
					        	while(ClientSocket.socketInputEvent.available() < Math.min(remoteEventInfo.jpg_size, 8192)) {
					        		if(eventReceivingStopFlag == true) break;
					        		Thread.sleep(1);
					        	}					      
					        	
					        	// Read JPG Image File from Socket and write to local file
				        		byte[] data = new byte[Math.min(remoteEventInfo.jpg_size, 8192)];
				        		int remaining = remoteEventInfo.jpg_size;
				        		while (remaining > 0) {
				        			int readCount = ClientSocket.socketInputEvent.read(data, 0, Math.min(remaining, data.length));
				        			// End of stream stops the copy. The file keeps whatever bytes
				        			// arrived before it.
				        			if (readCount < 0) break;
				        			fileOutput.write(data, 0, readCount);
				        			remaining -= readCount;
				        		}
								fileOutput.flush();	
								fileOutput.close();
								
								Log.i("org.dallarel.leopardbox", " JPG File Save OK>>>>");
							}
							
							// Decoded with the platform default charset; the NUL padding of the
							// 64-byte field is dropped so the last number parses.
							String eventData = new String(remoteEventInfo.event_data).trim();
							
					    	Intent intent = new Intent(BackgroundService.this, EventCallingActivity.class);
					    	// Required when starting an activity from a Service context.
					    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	Bundle extras = new Bundle();
					    	        					    	
					    	extras.putString("event_data",eventData);
					    	// The receiving activity gets this as the string "TRUE" or "FALSE",
					    	// not a boolean.
					    	if(remoteEventInfo.attachedJPG == 1)
					    		extras.putString("jpg_attached","TRUE");
					    	else
					    		extras.putString("jpg_attached","FALSE");
					    	intent.putExtras(extras);
					                   
					    	// After starting the activity the loop is left, so each worker run
					    	// handles at most one triggered event.
					    	startActivity(intent); 		
						    
					    	// Loop 1 close
							break;
						}						
					}
				} 
			} catch (Exception e) {
				Log.e("org.dallarel.leopardbox", "Event Server Error", e);
			}
		 
			// Reached after normal exit and after any swallowed exception. Clearing the status
			// lets eventReceivingStart launch a new worker.
			eventThreadStatus = false;
			stopSelf();
			String stopText = getResources().getString(R.string.AlertEmergencyStop);
			displayNotificationMessage(stopText);
		}		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();	  
		notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	    
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}
	
	/**
	 * Uses one fixed id, so the start and stop messages replace each other. Tapping opens
	 * LeopardBoxActivity.
	 */
	private void displayNotificationMessage(String message) {
		
		Notification notification = new Notification(R.drawable.le_icon, message, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LeopardBoxActivity.class), 0);

		notification.setLatestEventInfo(this, "Blackbox Guard - Emegency Service ", message, contentIntent);
		notificationMgr.notify(R.id.event_notification_id, notification);		
	}
}
