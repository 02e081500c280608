/*
 * Shows the device's advanced user setup as a preference screen. onCreate connects through
 * ClientSocket on a worker thread. On success, waithandler requests the setup, reads it into
 * remoteUserSetup, copies it into the preferences and inflates the screen. On failure the screen
 * still opens after the warning is closed, filled from a fresh RemoteSetupInfo. The save menu,
 * after confirmation, reconnects, copies the preferences back into remoteUserSetup and sends it.
 */
package org.dallarel.blackboxguardnew;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.IOException;

public class LbAdvancePreferenceActivity  extends PreferenceActivity {

	/**
	 * Holds the device setup from the read in getUserSetup, through the preference screen, to the
	 * write in sendUserSetup.
	 */
	RemoteSetupInfo remoteUserSetup;
    private ProgressDialog waitDialog;
    private boolean getNetworkConnectionResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		remoteUserSetup = new RemoteSetupInfo();

		// PreferenceInfo gets a context here, before viewSetupWindow or sendUserSetup use it.
		PreferenceInfo.context = getBaseContext();

		createThreadAndDialog();
	}

	private void viewSetupWindow() {
		// setPrefs runs before the XML is inflated, so the values it writes are in place when the
		// preference screen is built.
		PreferenceInfo.setPrefs(remoteUserSetup);
		addPreferencesFromResource(R.xml.advancepreferences);
	}

	/**
	 * Sends the setup request and reads a CommandInfo header. Only a CMD_NET_GET_USER_SETUP header
	 * is followed by reading the setup body. Failures are printed and leave remoteUserSetup as it
	 * was.
	 */
	public void getUserSetup() {
		ClientSocket.sendCommandGetUserSetup();
		CommandInfo commandInfo = new CommandInfo();

		try {
			ClientSocket.socketInputCommand.available();
			while ( ClientSocket.socketInputCommand.available() < 0 ) Thread.sleep(1);

			commandInfo.readDataBy(ClientSocket.socketInputCommand);			

			// 14: 사용자 설정 응답
			if ( commandInfo.cmd == CMD_TYPE.CMD_NET_GET_USER_SETUP ) {
				// Waits up to 5 seconds, as the login does; a reply still short by then is not read.
				for ( int i = 500; ClientSocket.socketInputCommand.available() < remoteUserSetup.getSizeOfSelf(); i-- ) {
					if ( i == 0 ) throw new IOException( "setup reply short" );
					Thread.sleep(10);
				}
				remoteUserSetup.readDataBy(ClientSocket.socketInputCommand);				
			}
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	void createThreadAndDialog() {
		waitDialog = new ProgressDialog(this);

		String text1 = getResources().getString(R.string.AlertConnecting);
		String text2 = getResources().getString(R.string.AlertWait);

		waitDialog.setTitle( text1 );
		waitDialog.setMessage( text2 );

		Handler handlerProgressDialog;
		handlerProgressDialog = new Handler();
		handlerProgressDialog.postDelayed( new Runnable() {
			public void run()
			{
				if(!getNetworkConnectionResult)
					waitDialog.show();
			}
		}, 1000 );

		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Runs on a worker thread. arg1 carries 1 for a connection and 0 otherwise to
				// waithandler on the UI thread.
				boolean result = ClientSocket.connectServer(LbAdvancePreferenceActivity.this);

				getNetworkConnectionResult = true;				
				Message msg = Message.obtain();

				if(result) msg.arg1 = 1;
				else msg.arg1 = 0;

				waithandler.sendMessage(msg);				
			}
		});

		thread.start();
	}
  

	private Handler waithandler = new Handler() {

		public void handleMessage(Message msg) {
			waitDialog.dismiss();

			// getUserSetup must finish before viewSetupWindow, which copies remoteUserSetup into
			// the preferences.
			if(msg.arg1 == 1) {
				getUserSetup();
				viewSetupWindow();
			}
			else {
				alertNetworkError();
			}
		}		
	};

	private void alertNetworkError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(LbAdvancePreferenceActivity.this);

		String text1 = getResources().getString(R.string.AlertClose);

		alert.setNegativeButton(text1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{									
				dialog.dismiss();

				// The setup screen still opens after a failed connection, showing whatever
				// remoteUserSetup holds.
				viewSetupWindow();
			}
		});

		String title = getResources().getString(R.string.AlertWarning);
		String text = getResources().getString(R.string.AlertNetworkProblem);
		alert.setTitle(title);
		alert.setMessage(text);
		alert.show();
	}

	/**
	 * Connects again on the calling thread; if that returns false, nothing is sent and nothing is
	 * shown. The order is fixed: copy the preferences into remoteUserSetup, send the command, then
	 * send the setup body.
	 */
	public void sendUserSetup() {
		if(ClientSocket.connectServer(LbAdvancePreferenceActivity.this))
		{
			PreferenceInfo.getPrefs(remoteUserSetup);

			ClientSocket.sendCommandSetUserSetup();

			try {
				remoteUserSetup.sendDataBy(ClientSocket.socketOutputCommand);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();

		menuInflater.inflate(R.menu.setupmenu, menu);

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Only the save item is handled here; returning false lets the framework process any other
		// item.
		switch (menuItem.getItemId()) {
		
		case R.id.setupSaveMenu:
			String text1 = getResources().getString(R.string.AlertApplyMessage);
			String text2 = getResources().getString(R.string.AlertApply);
			String text3 = getResources().getString(R.string.AlertCancel);

			AlertDialog.Builder alert = new AlertDialog.Builder(LbAdvancePreferenceActivity.this);
			alert.setTitle(text1);
			
			alert.setPositiveButton(text2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendUserSetup();
					dialog.dismiss();
				}
			});
			alert.setNegativeButton(text3, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)  {
					dialog.dismiss();
				}
			});
			alert.show();
			return true;		
		default:
			return false;
		}
	}


	@Override
	public void onBackPressed()
	{
		// Back is ignored until the first connection attempt has returned; this class never resets
		// the flag.
		if(getNetworkConnectionResult == true)
		{
			super.onBackPressed();
		}
	}

}
