/*
 * Caches LBS settings from the app's default shared preferences in static fields, then copies them
 * into an LbsSetupInfo. Callers must call getPrefs() before getPrefs(LbsSetupInfo), because the
 * second call reads only the statics.
 */
package org.dallarel.blackboxguardnew;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class LbsPreferenceInfo {
	
	public static Context context = null; 
	
    
	public static int lbs_transmit_rate;
	public static int lbs_snapshot_transmit_rate;
    public static boolean lbs_enable; 
    public static String lbs_server_ip_address; 
    public static String lbs_server_port; 


    
    public static void getPrefs() 
    {
        // With no context set, the call is a no-op and the statics keep their old values.
        if ( context != null )
        {	
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);    
        	
        	lbs_enable 					= prefs.getBoolean("lbs_enable", true);
        	// The rates are stored as strings and parsed here. An unset key gives "2", which
        	// becomes 2; a non-numeric string would make Integer.valueOf throw.
        	lbs_transmit_rate 			= Integer.valueOf(prefs.getString("lbs_transmit_rate", "2"));
        	lbs_snapshot_transmit_rate 	= Integer.valueOf(prefs.getString("lbs_snapshot_transmit_rate", "2"));
        	lbs_server_ip_address		= prefs.getString("lbs_server_ip_address","http://lbs-server.example");
        	lbs_server_port				= prefs.getString("lbs_server_port","8080");
        }	
    }

    public static void getPrefs(LbsSetupInfo lbsInfo) 
    {                
    	lbsInfo.data_transmit_interval 	= lbs_transmit_rate;
    	lbsInfo.jpg_transmit_interval 	= lbs_snapshot_transmit_rate;
    	
    	// The boolean is sent as an int, 1 for enabled and 0 otherwise. The server address and
    	// port are not copied.
    	if ( lbs_enable == true )	lbsInfo.setup_with_start  = 1;
    	else						lbsInfo.setup_with_start  = 0;
    }
}
