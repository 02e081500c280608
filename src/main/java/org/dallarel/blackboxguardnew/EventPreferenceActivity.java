/*
 * Preference screen that loads the call preferences and offers two actions. One requests an
 * emergency start and the other a stop, each by setting a static flag on LeopardBoxActivity and
 * closing the screen. Which action is enabled depends on whether a service exists and whether
 * BackgroundService reports its event thread running. Starting is refused with a warning dialog
 * while the first phone number is empty.
 */
package org.dallarel.blackboxguardnew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class EventPreferenceActivity extends  PreferenceActivity {
	
	// For Getting Preference Information
	static Preference bindPref;
	static Preference unBindPref;
	
    static Intent intent = null;
    
    private static final String TAG = "EventPreferenceActivity"; // Code for Debugging	

 	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.callpreferences);
        
        bindPref = findPreference("bindPref");

    	// With no service, the start entry keeps its enabled state from the XML; with one, it is
    	// enabled only while the event thread is stopped.
    	if( LeopardBoxActivity.mService != null )	{
			
			if( BackgroundService.eventThreadStatus == true ) {
				bindPref.setEnabled(false);
			}	
			else {
				bindPref.setEnabled(true);
			}
		}		
		
        bindPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
				// Preferences are reloaded first, so a number just entered on this screen counts.
				CallPreferenceInfo.getPrefs();
				if( !CallPreferenceInfo.phoneNo1Preference.isEmpty() ) {
	            	LeopardBoxActivity.requestEmergencyStart = true;
		    		finish();
				}
				else {
					alertInputError( );
				}
                return true;
            }
        });
 
        unBindPref = findPreference("unbindPref");
        
		// Stop is enabled only when a service exists and its event thread runs; in every other
		// case it is disabled.
		if( LeopardBoxActivity.mService != null ) {
			if( BackgroundService.eventThreadStatus == true ) {
				unBindPref.setEnabled(true);
			}	
			else {
				unBindPref.setEnabled(false);
			}
		}
		else {
			unBindPref.setEnabled(false);
		}

        unBindPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
				    LeopardBoxActivity.requestEmergencyStop = true;
					finish();
                    return true;
                }
            });
	} // public void onCreate
 	
	private void alertInputError( ) 
	{
		AlertDialog.Builder  alert = new AlertDialog.Builder(this);

	    alert.setNegativeButton("Close", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	            // Canceled.
	            dialog.dismiss();
	        }
	    });

	    String failure   = getResources().getString( R.string.AlertWarning);
	    String text = getResources().getString(R.string.AlertEmergencyInputError1);

	    alert.setTitle( failure );
	    alert.setMessage(text);


	    alert.show();
	}
 
	@Override
	protected void onDestroy ()
	{  
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Reloads CallPreferenceInfo before closing so values edited here are picked up.
		CallPreferenceInfo.getPrefs();
        super.onBackPressed();
	}
}
