/*
 * Caches user settings from the app's default SharedPreferences in static fields, so any class can
 * read them without a Context. Assign context first, then call getPrefs to refresh the fields;
 * printPrefs logs some of them.
 */
package org.dallarel.blackboxguardnew;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/** Class for Keeping values from SharedPreference */
class CallPreferenceInfo {
	public static String phoneNo1Preference;
	public static String phoneNo2Preference;
	public static String licensePlateNumberPreference;
	public static String driverNamePreference;
	public static String emailAddressPreference;
	public static boolean VoiceNotificationPreference = false;
	public static boolean SmsNotificationPreference = false;
	public static int locationDetectPreference = 0;
	
	/**
	 * While this is null, getPrefs returns at once and every field keeps its previous value.
	 */
	public static Context context = null;
    /** Logging tag */
    public static final String TAG = LeopardBoxActivity.class
            .getSimpleName();

	public static void printPrefs() {		
		Log.i(TAG, "phoneNo1Preference : " + phoneNo1Preference);
		Log.i(TAG, "phoneNo2Preference : " + phoneNo2Preference);
		Log.i(TAG, "emailAddressPreference : " + emailAddressPreference);
		Log.i(TAG, "VoiceNotification : " + VoiceNotificationPreference);
		Log.i(TAG, "SmsNotificationPreference  : " + SmsNotificationPreference);	
	}
	
	public static void getPrefs() {
		
		if(context == null)
			return;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		licensePlateNumberPreference = prefs.getString("licensePlateNumberTextPref","");
		driverNamePreference = prefs.getString("driverNameTextPref","");
		phoneNo1Preference = prefs.getString("phoneNo1TextPref","");
		phoneNo2Preference = prefs.getString("phoneNo2TextPref","");
		
		// A missing key defaults to true here, but the field initializers are false, so both flags
		// turn true the first time getPrefs runs on a fresh install.
		VoiceNotificationPreference = prefs.getBoolean("voiceCallNotiCheckPref",true);
		SmsNotificationPreference = prefs.getBoolean("smsNotiCheckPref",true);
		// The value is stored as a string; a non-numeric string throws NumberFormatException out
		// of getPrefs, and the fields above have already been updated by then.
		locationDetectPreference = Integer.valueOf(prefs.getString("locationDetectMethodPref","0"));

	}	
}
