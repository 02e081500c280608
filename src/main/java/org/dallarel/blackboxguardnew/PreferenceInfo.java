/*
 * Bridges device settings and the app's default SharedPreferences through static state. context
 * must be assigned before any read or write; while it is null, every get and set method returns
 * without doing anything. setPrefs() saves the static setting fields, setPrefs(RemoteSetupInfo)
 * saves a RemoteSetupInfo, and getPrefs(RemoteSetupInfo) loads stored values back into one.
 * Numbers are kept as strings and on/off flags as booleans. ipValidate checks an address string
 * against a dotted-quad pattern.
 */
package org.dallarel.blackboxguardnew;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PreferenceInfo 
{
	/**
	 * Logs are tagged with the LeopardBoxActivity class name.
	 */
	public static final String TAG =  LeopardBoxActivity.class.getSimpleName();
	
	/**
	 * Read by printPrefs and, for IPAddressPreference, by ipValidate.
	 */
	public static String RecordQualityPreference;
	public static boolean AudioRecordOnOffPreference;
	public static String IPAddressPreference;
	public static boolean VoiceNotificationPreference;
	public static String VoiceVolumePreference;
	
	/**
	 * Shared by every method here; the default preferences are looked up from it on each call.
	 */
	public static Context context;

	public static String ip_address;
	/**
	 * Setting fields written by setPrefs(); flags are booleans here, while RemoteSetupInfo carries
	 * them as ints.
	 */
	public static int record_quality;
	public static boolean audio_rec_enable;
	public static boolean voice_message_enable;
	public static boolean gps_enable;
	public static int shock_normal_sensitivity;
	public static int shock_parking_sensitivity;
	public static boolean shock_auto_message_enable;
	public static int shock_auto_message_sensitivity;
	public static boolean auto_parking_mode_enable;
	public static int parking_rec_mode;
	public static int spk_volume;
	public static int language;
	public static int download_speed;
	public static boolean battery_saver_enable;
	public static int power_on_temp;
	public static int power_off_temp;
	public static int power_on_voltage;
	public static int power_off_voltage;

	private static final String IPADDRESS_PATTERN = 
			"^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

	private static Pattern pattern;
	private static Matcher matcher;


	/**
	 * Only reads into ip_address; nothing here writes the board_ip_address key.
	 */
	public static void getIpAddress() {
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			ip_address = prefs.getString("board_ip_address", "192.168.43.4");
		}
	}

	/**
	 * Writes the static fields. Numbers are stored as decimal strings, as setPrefs(RemoteSetupInfo)
	 * stores them and getPrefs reads them.
	 */
	public static void setPrefs() {
		if (context != null) {
			// setPrefs() and setPrefs(RemoteSetupInfo) write the same keys, so whichever runs last
			// wins; commit writes synchronously.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("record_quality", Integer.toString(record_quality));
			editor.putBoolean("audio_rec_enable", audio_rec_enable);
			editor.putBoolean("voice_message_enable", voice_message_enable);
			editor.putBoolean("gps_enable", gps_enable);
			editor.putString("shock_normal_sensitivity", Integer.toString(shock_normal_sensitivity));
			editor.putString("shock_parking_sensitivity", Integer.toString(shock_parking_sensitivity));
			editor.putBoolean("shock_auto_message_enable", shock_auto_message_enable);
			editor.putString("shock_auto_message_sensitivity", Integer.toString(shock_auto_message_sensitivity));
			editor.putBoolean("auto_parking_mode_enable", auto_parking_mode_enable);
			editor.putString("parking_rec_mode", Integer.toString(parking_rec_mode));
			editor.putString("spk_volume", Integer.toString(spk_volume));
			editor.putString("language", Integer.toString(language));
			editor.putString("download_speed", Integer.toString(download_speed));
			editor.putBoolean("battery_saver_enable", battery_saver_enable);
			editor.putString("power_on_temp", Integer.toString(power_on_temp));
			editor.putString("power_off_temp", Integer.toString(power_off_temp));
			editor.putString("power_on_voltage", Integer.toString(power_on_voltage));
			editor.putString("power_off_voltage", Integer.toString(power_off_voltage));
			editor.commit();
		}
	}

	public static void setPrefs(RemoteSetupInfo remoteSetupInfo) {
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("record_quality", Integer.toString(remoteSetupInfo.record_quality));
			// A flag of exactly 1 is stored as true and any other value as false.
			if (remoteSetupInfo.audio_rec_enable == 1) {
				editor.putBoolean("audio_rec_enable", true);
			} else {
				editor.putBoolean("audio_rec_enable", false);
			}
			if (remoteSetupInfo.voice_message_enable == 1) {
				editor.putBoolean("voice_message_enable", true);
			} else {
				editor.putBoolean("voice_message_enable", false);
			}
			if (remoteSetupInfo.gps_enable == 1) {
				editor.putBoolean("gps_enable", true);
			} else {
				editor.putBoolean("gps_enable", false);
			}
			editor.putString("shock_normal_sensitivity", Integer.toString(remoteSetupInfo.shock_normal_sensitivity));
			editor.putString("shock_parking_sensitivity", Integer.toString(remoteSetupInfo.shock_parking_sensitivity));
			if (remoteSetupInfo.shock_auto_message_enable == 1) {
				editor.putBoolean("shock_auto_message_enable", true);
			} else {
				editor.putBoolean("shock_auto_message_enable", false);
			}
			editor.putString("shock_auto_message_sensitivity", Integer.toString(remoteSetupInfo.shock_auto_message_sensitivity));
			if (remoteSetupInfo.auto_parking_mode_enable == 1) {
				editor.putBoolean("auto_parking_mode_enable", true);
			} else {
				editor.putBoolean("auto_parking_mode_enable", false);
			}
			editor.putString("parking_rec_mode", Integer.toString(remoteSetupInfo.parking_rec_mode));
			editor.putString("spk_volume", Integer.toString(remoteSetupInfo.spk_volume));
			editor.putString("language", Integer.toString(remoteSetupInfo.language));
			editor.putString("download_speed", Integer.toString(remoteSetupInfo.download_speed));
			if (remoteSetupInfo.battery_saver_enable == 1) {
				editor.putBoolean("battery_saver_enable", true);
			} else {
				editor.putBoolean("battery_saver_enable", false);
			}
			editor.putString("power_on_temp", Integer.toString(remoteSetupInfo.power_on_temp));
			editor.putString("power_off_temp", Integer.toString(remoteSetupInfo.power_off_temp));
			editor.putString("power_on_voltage", Integer.toString(remoteSetupInfo.power_on_voltage));
			editor.putString("power_off_voltage", Integer.toString(remoteSetupInfo.power_off_voltage));
			editor.commit();
		}
	}


	/**
	 * Fills the given RemoteSetupInfo, not the static fields. Each number is parsed with
	 * Integer.valueOf, so a stored string that is not a decimal integer throws
	 * NumberFormatException. Missing keys take the defaults shown, and stored booleans come back
	 * as 1 or 0, the reverse of setPrefs(RemoteSetupInfo).
	 */
	public static void getPrefs(RemoteSetupInfo remoteSetupInfo) {
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			remoteSetupInfo.record_quality			= Integer.valueOf(prefs.getString("record_quality", "2"));
			// Flags default to enabled, so with nothing stored each of them reads as 1.
			remoteSetupInfo.audio_rec_enable		= (prefs.getBoolean("audio_rec_enable", true) ? 1 : 0);
			remoteSetupInfo.voice_message_enable	= (prefs.getBoolean("voice_message_enable", true) ? 1 : 0);
			remoteSetupInfo.gps_enable				= (prefs.getBoolean("gps_enable", true) ? 1 : 0);
			remoteSetupInfo.shock_normal_sensitivity 		= Integer.valueOf(prefs.getString("shock_normal_sensitivity", "2"));
			remoteSetupInfo.shock_parking_sensitivity 		= Integer.valueOf(prefs.getString("shock_parking_sensitivity", "2"));
			remoteSetupInfo.shock_auto_message_enable		= (prefs.getBoolean("shock_auto_message_enable", true) ? 1 : 0);
			remoteSetupInfo.shock_auto_message_sensitivity 	= Integer.valueOf(prefs.getString("shock_auto_message_sensitivity", "2"));
			remoteSetupInfo.auto_parking_mode_enable 		= (prefs.getBoolean("auto_parking_mode_enable", true)? 1 : 0);
			remoteSetupInfo.parking_rec_mode 				= Integer.valueOf(prefs.getString("parking_rec_mode", "0"));
			remoteSetupInfo.spk_volume 						= Integer.valueOf(prefs.getString("spk_volume", "2"));
			remoteSetupInfo.language 						= Integer.valueOf(prefs.getString("language", "0"));
			remoteSetupInfo.download_speed					= Integer.valueOf(prefs.getString("download_speed", "4"));
			remoteSetupInfo.battery_saver_enable			= (prefs.getBoolean("battery_saver_enable", true)? 1 : 0);
			// With nothing stored, the temperatures read as 50 for power-on and 80 for power-off,
			// and both voltages read as 2.
			remoteSetupInfo.power_on_temp					= Integer.valueOf(prefs.getString("power_on_temp", "50"));
			remoteSetupInfo.power_off_temp					= Integer.valueOf(prefs.getString("power_off_temp", "80"));
			remoteSetupInfo.power_on_voltage				= Integer.valueOf(prefs.getString("power_on_voltage", "2"));
			remoteSetupInfo.power_off_voltage				= Integer.valueOf(prefs.getString("power_off_voltage", "2"));
		} 
	}

	/**
	 * Logs the five *Preference fields, not the device setting fields.
	 */
	public static void printPrefs()
	{
		Log.i(TAG, "AudioRec : " + AudioRecordOnOffPreference);
		Log.i(TAG, "RecordQualty : " + RecordQualityPreference);
		Log.i(TAG, "IP Address : " + IPAddressPreference);
		Log.i(TAG, "VoiceNotification : " + VoiceNotificationPreference);
		Log.i(TAG, "Voice Volume : " + VoiceVolumePreference);
	}

	/**
	 * Compiles the pattern on each call and keeps it and the matcher in static fields. Matching
	 * uses IPAddressPreference rather than ip_address, and matches() needs the whole string to
	 * fit. A null IPAddressPreference throws NullPointerException.
	 */
	public static boolean ipValidate()
	{
		pattern = Pattern.compile(IPADDRESS_PATTERN);
		matcher = pattern.matcher(IPAddressPreference);
		return matcher.matches();
	}
}
