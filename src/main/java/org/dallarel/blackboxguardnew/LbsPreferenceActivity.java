/*
 * Lets the user edit LBS settings from the preferences XML and send them to the event server. The
 * save menu asks for confirmation, then sendLbsSetup connects, loads the shared preferences into
 * the static fields of LbsPreferenceInfo, and copies those into lbsSetup. It then writes the
 * set-LBS command followed by the three-int payload on the event socket. Values edited on screen
 * reach the server only through this save path.
 */
package org.dallarel.blackboxguardnew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.IOException;

public class LbsPreferenceActivity extends PreferenceActivity 
{
	private final static String TAG = "LBSPreferenceActivity";
	
	LbsSetupInfo lbsSetup;	
	static Intent intent = null;
	static Preference ServerTestPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The screen is inflated from R.xml.preferences. lbsSetup is only filled at save time, not
		// here.
		addPreferencesFromResource(R.xml.preferences);
		lbsSetup = new LbsSetupInfo();
	}
	
	
	
	private void alertInputError()
    {
      	AlertDialog.Builder alert = new AlertDialog.Builder(this);
      	
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int whichButton) 
          {
            dialog.dismiss();
          }
        });
    	        
 		String title = getResources().getString(R.string.AlertWarning);
 		String text = getResources().getString(R.string.AlertEmergencyInputError1);
        
        alert.setTitle(title);
        alert.setMessage(text); 
        alert.show();
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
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

					AlertDialog.Builder alert = new AlertDialog.Builder(LbsPreferenceActivity.this);		      
					alert.setTitle(text1);
	           		         
					alert.setPositiveButton(text2, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							// Sending happens only after the user confirms the apply dialog.
							sendLbsSetup();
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
		return false;
	}
	
	private void sendLbsSetup() 
	{
		// Uses the event-server connection, not the command connection used by the device settings
		// screen. Nothing is sent if the connection fails.
		if ( ClientSocket.connectEventServer(this) )
		{	
			// This no-argument load must run first, because the next call copies the static fields
			// it fills. If LbsPreferenceInfo.context is null, the load does nothing and the fields
			// keep their previous values.
			LbsPreferenceInfo.getPrefs();
			LbsPreferenceInfo.getPrefs(lbsSetup);	
			
			try 
			{
				ClientSocket.sendCommandSetLbsSetup();
				// The command header is written first, and the 12-byte LbsSetupInfo payload
				// follows on the same event stream.
				lbsSetup.sendDataBy( ClientSocket.socketOutputEvent );
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}  

}
