/*
 * Holds app-wide settings in static fields, so every instance and every caller in the process sees
 * the same values until the process ends. Most are fixed values read through getters. The live
 * channel count, phone number, last transmit time, last unit id and wifi mode can be changed
 * through setters, and the new value is seen by every later caller.
 */
package org.dallarel.blackboxguardnew;

import android.app.Application;

public class MyApp extends Application {

	private static String modelName 		= "MOBI";

	private static String appVersion 		= "1.5.7";
	private static boolean debugMode		= false;
	private static String defaultSSID 		= "mobi";
	private static String defaultPassword 	= "12345678";
	
	private static String codecType			= "H264";
	/**
	 * Starts at 1 and is set to 2 or 1 by the model screen's onStop.
	 */
	private static int liveChannelCount 	= 1;
	private static boolean lbsMode			= false;
	/**
	 * No initial value, so getPhoneNumber returns null until setPhoneNumber is called.
	 */
	private static String phoneNumber;
	private static String lastLbsTransmitTime  	= "";
	private static String lastLbsUnitID		  	= "";
	
	private static int wifiMode = 0;
	
	public String getModelName() {
		return modelName;
	}
	
	public boolean getDebugMode() {
		return debugMode;
	}
	
	public String getAppVersion () {
			return appVersion;
	}
	
	public String getDefaultSSID() {
		return defaultSSID;
	}
	
	public String getDefaultPassword() {
		return defaultPassword;
	}
	
	public int getCodecType() {
		// codecType : return type
		// H264 		: 0
		// MJPEG 		: 1
		if("MJPEG" == codecType) return 1;
		return 0; 
	}
	
	public int getLiveChannelCount() {
		return liveChannelCount;
	}
	
	public void setLiveChannelCount(int channelCount) {
		liveChannelCount = channelCount;
	}
	
	public boolean getLbsMode() {
		return lbsMode;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public int getWifiMode() {
		return wifiMode;
	}
	
	public void setPhoneNumber(String _phoneNumber) {
		phoneNumber = _phoneNumber;
	}
	
	public String getLastLbsDataTransmitTime() {
		return lastLbsTransmitTime;
	}
	
	public void setLastLbsDataTransmitTime(String _lastLbsTransmitTime) {
		lastLbsTransmitTime = _lastLbsTransmitTime;
	}
	
	public String getlastLbsUnitID() {
		return lastLbsUnitID;
	}
	
	public void setlastLbsUnitID(String _lastLbsUnitID) {
		lastLbsUnitID = _lastLbsUnitID;
	}
	
	public void setWifiMode(int _wifiMode) {
		wifiMode = _wifiMode;
	}

}
