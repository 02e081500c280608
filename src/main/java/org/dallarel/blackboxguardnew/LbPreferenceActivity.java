/*
 * Builds the device settings screen only after a connection attempt to the device server. onCreate
 * starts a worker thread that calls ClientSocket.connectServer, and a progress dialog appears if
 * that takes more than a second. The result comes back to waithandler on the UI thread. On success
 * it fetches the user setup and then inflates the preference screen; on failure it shows a warning
 * first. Preference clicks send single commands (time sync, SD format, factory default) or open
 * the advanced screen. The save menu writes the edited values back through a fresh connection. The
 * flag getNetworkConnectionResult, shared with the worker thread, gates both the delayed dialog
 * and the back key.
 */
package org.dallarel.blackboxguardnew;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.IOException;

public class LbPreferenceActivity extends PreferenceActivity 
{

	
	// 환경설정 메뉴 구성을 위한 클래스
		
	RemoteSetupInfo remoteUserSetup;
	private ProgressDialog waitDialog;
	private boolean getNetworkConnectionResult = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		remoteUserSetup = new RemoteSetupInfo();
		
        // The static context is set before the connection thread starts, so PreferenceInfo can
        // reach shared preferences when the screen is built later.
        PreferenceInfo.context = getBaseContext();
        
        createThreadAndDialog();
	}
	
	private void viewSetupWindow()
	{
		// 로컬 셋업 구성
		PreferenceInfo.setPrefs( remoteUserSetup );
		
		// setPrefs is called with remoteUserSetup before the XML is inflated. On the network-error
		// path, remoteUserSetup still holds whatever a new RemoteSetupInfo starts with.
		addPreferencesFromResource(R.xml.basicpreferences);
	    
	    // 시간 동기화 셋업 ===========================
		    Preference timeSyncPref = findPreference("timeSyncPref");
		    // findPreference returns null when the key is missing from basicpreferences, so each
		    // key used here must exist in that XML.
		    timeSyncPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		    {
		    	@Override
		    	public boolean onPreferenceClick(Preference preference) 
		    	{		        	
		    		// 환경 설정 perferences.xml 에 적용된 텍스트 값 - values.xml 에서 번역
		    		String text1 = getResources().getString(R.string.AlertSyncTime);
		    		String text2 = getResources().getString(R.string.AlertApply);
		    		String text3 = getResources().getString(R.string.AlertCancel);
		    		
		    		AlertDialog.Builder alert = new AlertDialog.Builder(LbPreferenceActivity.this);		      
		    		alert.setTitle(text1);
		           		         
		    		alert.setPositiveButton(text2, new DialogInterface.OnClickListener() 
		    		{
		    			public void onClick(DialogInterface dialog, int whichButton) 
		    			{
		    				// The command is sent only from the Apply button; Cancel just closes
		    				// the dialog.
		    				ClientSocket.sendCommandTimeSync();
		    				dialog.dismiss();
		    			}
		    		});                                      
		    		alert.setNegativeButton(text3, new DialogInterface.OnClickListener() 
		    		{
		    			public void onClick(DialogInterface dialog, int whichButton) 
		    			{
		    				dialog.dismiss();
		    			}
		    		});
		    		alert.show();
		    		// Returning true tells the preference framework the click was handled.
		    		return true;
		    	}
		    });

	    // SD 카드 포맷 셋업 ===========================
	    Preference formatPref = findPreference("formatPref");
	    formatPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
	    {
	      public boolean onPreferenceClick(Preference preference) 
	      {
	    	// 환경 설정 perferences.xml 에 적용된 텍스트 값 - values.xml 에서 번역
			String text1 = getResources().getString(R.string.AlertFormat);
			String text2 = getResources().getString(R.string.AlertApply);
			String text3 = getResources().getString(R.string.AlertCancel);
	      	
	        AlertDialog.Builder alert = new AlertDialog.Builder(LbPreferenceActivity.this);
	        alert.setTitle(text1);	         
	        // SD format needs two confirmations. Only the OK button of the second dialog sends the
	        // format command.
	        alert.setPositiveButton(text2, new DialogInterface.OnClickListener() 
	        {
	          public void onClick(DialogInterface dialog, int whichButton) 
	          {
	      		// 환경 설정 perferences.xml 에 적용된 텍스트 값 - values.xml 에서 번역
	        	  String text1 = getResources().getString(R.string.AlertFormat2);
	        	  String text2 = getResources().getString(R.string.ButtonOK);
	        	  String text3 = getResources().getString(R.string.AlertCancel);
	        	  
	        	  AlertDialog.Builder alertReconfirm = new AlertDialog.Builder(LbPreferenceActivity.this);		      
				  alertReconfirm.setTitle(text1);		           
				  
				  alertReconfirm.setPositiveButton(text2, new DialogInterface.OnClickListener() 
				  {
				       public void onClick(DialogInterface dialog, int whichButton) 
				       {
				    	   ClientSocket.sendCommandSDFormat();
				           dialog.dismiss();
				       }
				  });                                      
				  alertReconfirm.setNegativeButton(text3, new DialogInterface.OnClickListener() 
				  {
				       public void onClick(DialogInterface dialog, int whichButton) 
				       {
				           dialog.dismiss();
				       }
				  });
				  alertReconfirm.show();
	        	  
	        	  
	        	  // The first dialog is dismissed after the second one is shown, so the user sees
	        	  // only the reconfirmation.
	        	  dialog.dismiss();
	          }
	        });                                      
	        alert.setNegativeButton(text3, new DialogInterface.OnClickListener() 
	        {
	          public void onClick(DialogInterface dialog, int whichButton) 
	          {
	            dialog.dismiss();
	          }
	        });
	        
	        alert.show();
	        
	        return true;
	      }
	    });
	    
		// 고급/엔지니어용/테스트용 모드로 이동
	    Preference advanceMenuPref = findPreference("advanceMenuPref");
	    advanceMenuPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
	    {
	      public boolean onPreferenceClick(Preference preference) 
	      {
	    	  Intent myIntent = new Intent(getApplicationContext(),LbAdvancePreferenceActivity.class);
	    	  startActivity(myIntent);
	    	  return true;
	      }
	    });
	    
	    
	    // 공장 초기화  셋업 ===========================
	    Preference factoryDefaultPref = findPreference("factoryDefaultPref");
	    factoryDefaultPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
	    {
	    	public boolean onPreferenceClick(Preference preference) 
	    	{		        	
	    		// 환경 설정 perferences.xml 에 적용된 텍스트 값 - values.xml 에서 번역
	    		String text1 = getResources().getString(R.string.AlertFactoryDefault);
	    		String text2 = getResources().getString(R.string.AlertApply);
	    		String text3 = getResources().getString(R.string.AlertCancel);
	    		
	    		AlertDialog.Builder alert = new AlertDialog.Builder(LbPreferenceActivity.this);		      
	    		alert.setTitle(text1);
	           		         
	    		alert.setPositiveButton(text2, new DialogInterface.OnClickListener() 
	    		{
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{
	    				// Factory default is sent after one confirmation, like time sync.
	    				ClientSocket.sendCommandFactoryDefault();
	    				dialog.dismiss();
	    			}
	    		});                                      
	    		alert.setNegativeButton(text3, new DialogInterface.OnClickListener() 
	    		{
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{
	    				dialog.dismiss();
	    			}
	    		});
	    		alert.show();
	    		return true;
	    	}
	    });
	}
	
	
	// 서버에서 사용자 셋업 정보 수신
	//------------------------------------------------------------------------------
	public void getUserSetup()
	{
		// The request goes out first, and the reply is read from the same command socket. This
		// method runs on the UI thread from waithandler, so the reads below block it.
		ClientSocket.sendCommandGetUserSetup();
		
		CommandInfo commandInfo = new CommandInfo();
				
		try {
			// 서버가 응답을 보내지 않는 비정상적인 상황은 고려하지 않음
			ClientSocket.socketInputCommand.available();
			while(ClientSocket.socketInputCommand.available() < 0 ) Thread.sleep(1);
							
			// Reads the reply header. If the command in it is not the user-setup reply, the
			// payload is left unread and remoteUserSetup keeps its earlier contents.
			commandInfo.readDataBy(ClientSocket.socketInputCommand);
							
			// 사용자 셋업 정보 응답인 경우에만 셋업 데이터를 읽음
			if ( commandInfo.cmd == CMD_TYPE.CMD_NET_GET_USER_SETUP )
			{
				// Waits up to 5 seconds, as the login does; a reply still short by then is not read.
				for (int i = 500; ClientSocket.socketInputCommand.available() < remoteUserSetup.getSizeOfSelf(); i--) {
					// The counter is checked before each sleep, so the throw comes after 500
					// sleeps of 10 ms with the payload still short. The catch below only prints
					// it, and the caller still goes on to build the screen.
					if (i == 0) throw new IOException("setup reply short");
					Thread.sleep(10);
				}
				// Reached only when at least getSizeOfSelf() bytes are buffered, so this read does
				// not wait for more data.
				remoteUserSetup.readDataBy(ClientSocket.socketInputCommand);
			}				
		} 
		catch (Exception ex){ ex.printStackTrace(); }
		
	}
	//------------------------------------------------------------------------------
		
	
	// 서버에서 정보전송 완료 전까지 기다림
	//------------------------------------------------------------------------------
	void createThreadAndDialog()
    {
        // 서버에서 정보를 수신하는 동안 기다리는 커서를 구동하기 위한 Dailog
   	 	waitDialog 				= new ProgressDialog(this); 
        String text1 = getResources().getString(R.string.AlertConnecting);
		String text2 = getResources().getString(R.string.AlertWait);
        waitDialog.setTitle(text1);
        waitDialog.setMessage(text2); 

        
        // 서버에서 정보를 수신하는 동안 기다리는 커서를 구동한다.
       Handler handlerProgressDialog= new Handler(); 
      	// The dialog shows only if the connection attempt is still running 1000 ms later. A quick
      	// connection never shows it, and the later dismiss has nothing to close.
      	handlerProgressDialog.postDelayed(new Runnable(){

			@Override
			public void run() 
			{
				if ( getNetworkConnectionResult == false ) 
				{
					waitDialog.show();
				}
				
			}}, 1000); 
        
        
        Thread thread = new Thread( new Runnable() 
        {
        		public void run()
            	{
        			boolean result;
           		
        			// connectServer runs on this worker thread, off the UI thread.
        			result = ClientSocket.connectServer(LbPreferenceActivity.this);
        
        			// Set whether or not the connection succeeded. It marks the attempt as
        			// finished, which stops the delayed dialog from appearing and lets the back
        			// key work.
        			getNetworkConnectionResult = true;
        			
        			Message msg 	= Message.obtain();        			
        			
        			// arg1 carries the result: 1 for connected, 0 for failed.
        			if ( result == true ) msg.arg1 	= 1; 
        			else				  msg.arg1 	= 0; 
                
        			// Handing the result to waithandler moves the dialog and UI work back onto the
        			// thread that created the handler.
        			waithandler.sendMessage(msg);
                
        	}
        });
        
        thread.start();
    }  
	
	/**
	 * Created when the activity is constructed, so its messages are handled on that thread's
	 * looper, the UI thread.
	 */
	private Handler waithandler = new Handler()
    {
		public void handleMessage(Message msg) 
    	{
    		waitDialog.dismiss();
    		if( msg.arg1 == 1 ) 
    		{
    			// The setup must be fetched before viewSetupWindow so that setPrefs sees the
    			// server's values.
    			getUserSetup();
    			viewSetupWindow();
    		}
    		else
    		{
    			alertNetworkError();
    		}
        }
    };
	//------------------------------------------------------------------------------
	
	
	
	private void alertNetworkError()
    {
      	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
 		String text1 = getResources().getString(R.string.AlertClose);
        alert.setNegativeButton(text1, new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int whichButton) 
          {
            dialog.dismiss();
            // Closing the warning still builds the settings screen, which then shows the values
            // setPrefs derives without server data.
            viewSetupWindow();
          }
        });

  		String title = getResources().getString(R.string.AlertWarning);
 		String text = getResources().getString(R.string.AlertNetworkProblem);
        
        
        alert.setTitle(title);
        alert.setMessage(text); 
        alert.show();
    }
	
	public void sendUserSetup()
	{
		// Each save opens its own connection, and nothing is sent if connectServer fails.
		if( ClientSocket.connectServer(this) )
		{
			// remoteUserSetup is filled from the preferences before the header goes out, and that
			// same object is written as the payload right after it.
			PreferenceInfo.getPrefs(remoteUserSetup);
			
			ClientSocket.sendCommandSetUserSetup();
			
			try {
				remoteUserSetup.sendDataBy(ClientSocket.socketOutputCommand);
			} catch (IOException e) {
				// A write failure is only printed; the user gets no message.
				e.printStackTrace();
			}
		}
	}
	  /**
	   * XML을 사용하여 메뉴 리소스를 구성
	   */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu)
	 {
	  MenuInflater menuInflater = getMenuInflater();
	  menuInflater.inflate(R.menu.setupmenu, menu);
	  return true;
	 }
	 
	 
	/**
	* 메뉴 아이템 선택 처리
	*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.setupSaveMenu:
				{		
					String text1 = getResources().getString(R.string.AlertApplyMessage);
					String text2 = getResources().getString(R.string.AlertApply);
					String text3 = getResources().getString(R.string.AlertCancel);

					AlertDialog.Builder alert = new AlertDialog.Builder(LbPreferenceActivity.this);		      
					alert.setTitle(text1);
	           		         
					alert.setPositiveButton(text2, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							// The setup is sent only after the user confirms; Cancel discards
							// nothing and sends nothing.
							sendUserSetup();
							dialog.dismiss();
						}
					});
							     
					alert.setNegativeButton(text3, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							dialog.dismiss();
						}
					});
					alert.show();	
					
					return true;
				}
		}
		// Any other menu item falls through as not handled.
		return false;
	}
	
	
	@Override
	public void onBackPressed() 
	{
		// The back key is ignored while the connection attempt is still running. After that, the
		// socket is closed before the activity finishes.
		if ( getNetworkConnectionResult == true )
		{
			ClientSocket.disconnect();		
			super.onBackPressed();
		}
	}
}
