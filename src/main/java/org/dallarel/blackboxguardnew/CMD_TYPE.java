/*
 * Command codes carried in the cmd field of a CommandInfo, numbered 0 to 30 and grouped by
 * feature: login and live view, file and folder transfer, G-sensor events, setup and maintenance,
 * and the LBS commands.
 */
package org.dallarel.blackboxguardnew;

/**
 * These are plain int constants, not an enum, so any int can arrive as a cmd; a value that matches
 * no branch in the event worker is skipped and the loop waits again.
 */
class CMD_TYPE {
	public static final int CMD_NET_NONE = 0;
	public static final int CMD_NET_LOGIN = 1;
	public static final int CMD_NET_SET_LIVE_INFO = 2; 
	public static final int CMD_NET_ALIVE = 3;
	public static final int CMD_NET_LIVE_START = 4;
	public static final int CMD_NET_LIVE_STOP = 5;
	
	public static final int CMD_NET_FILE_LIST_REQUEST = 6;
	public static final int CMD_NET_NET_DOWNLOAD_START= 7;
	public static final int CMD_NET_NET_DOWNLOAD_STOP= 8;

	public static final int CMD_NET_FOLDER_LIST_REQUEST= 9;

	/**
	 * The event worker treats this code as an emergency: it then reads a RemoteEventInfo record,
	 * may save an attached JPG, and starts EventCallingActivity.
	 */
	public static final int CMD_NET_GSENSOR_EVENT_TRIGGERED= 10; 

	public static final int CMD_NET_GSENSOR_EVENT_START= 11;
	public static final int CMD_NET_GSENSOR_EVENT_STOP= 12;
	/**
	 * Heartbeat code, which the event worker only logs.
	 */
	public static final int CMD_NET_GSENSOR_EVENT_ALIVE= 13;
	
	public static final int CMD_NET_GET_USER_SETUP= 14;
	public static final int CMD_NET_SET_USER_SETUP= 15;
	public static final int CMD_NET_FILE_DELETE= 16;
	public static final int CMD_NET_SD_FORMAT= 17;
	public static final int CMD_NET_TIME_SYNC= 18;	
	public static final int CMD_NET_GET_SYS_VERSION= 19;
	public static final int CMD_NET_FACTORY_DEFAULT= 20;

	public static final int CMD_NET_GET_GSENSOR_DATA= 21;
	public static final int CMD_NET_GET_VERSION= 22;
	public static final int CMD_NET_SET_WIFI_SETUP= 23;
	public static final int CMD_NET_2CH_VIEW_CHANGE= 24;

	public static final int CMD_NET_SET_LBS_SETUP= 25;
	public static final int CMD_NET_LBS_START= 26;
	public static final int CMD_NET_LBS_STOP= 27;
	public static final int CMD_NET_LBS_DATA_SEND= 28;

	public static final int CMD_NET_NET_UNKNOWN= 29;
	public static final int CMD_NET_NET_END= 30;
	
}
