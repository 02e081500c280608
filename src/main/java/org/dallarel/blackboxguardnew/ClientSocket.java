/*
 * Holds one shared set of static TCP connections to the device and sends it fixed-layout command
 * records. connectServer opens a command socket and a stream socket to the same host, logs in over
 * the command socket and keeps the session number from the reply; connectEventServer opens a
 * third, event socket on its own. Each sendCommand method builds a CommandInfo header stamped with
 * that session number, writes it to one of the three output streams, and returns 0 on success or
 * -1 if anything throws. Several headers declare a size that also counts a payload record, and for
 * some of them a companion method writes that payload next on the same stream.
 */
package org.dallarel.blackboxguardnew;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

public class ClientSocket {
	/**
	 * One socket plus a data stream pair per channel: command on port 50000, stream on port 50001,
	 * event on port 50002, as opened by the connect methods.
	 */
	static Socket sockEvent;
	static Socket sockCommand;
	static Socket sockStream;
	static DataOutputStream socketOutputEvent;
	static DataOutputStream socketOutputCommand;
	static DataOutputStream socketOutputStream;
	static DataInputStream socketInputEvent;
	static DataInputStream socketInputCommand;
	static DataInputStream socketInputStream;
	
	/**
	 * Stored by connectServer and connectEventServer(Context); the no-argument connectEventServer
	 * depends on it already being set, and if it is still null the resulting exception is caught
	 * there and reported as false.
	 */
	public  static Context  AppContext;
	/**
	 * Becomes true only after the login reply has been read, so a failed login leaves it false and
	 * the next connectServer call tries again; disconnect returns early while it is false.
	 */
	static boolean isConnected = false;
	static boolean isEventConnected = false;
	/**
	 * Taken from reserved0 of the login reply and copied into the info field of every later
	 * header; it stays 0 until the first successful login.
	 */
	static int sessionId;
	
	public final static int MAX_WAITING_TIME = 5000; // 5
														// second
	public final static int MAX_WAITING_TIME_FOR_REARVIEW = 1000;

	/**
	 * Uses the event channel, so connectEventServer must have succeeded first; otherwise
	 * socketOutputEvent is null, the write throws, and the method returns -1.
	 */
	public static int sendCommandStartEvent() {
		try {
			CommandInfo cmdInfo    = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_GSENSOR_EVENT_START;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputEvent);
			
			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}
	
	public static int sendCommandStopEvent() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_GSENSOR_EVENT_STOP;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputEvent);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	public static int sendCommandCheckEventAlive() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_GSENSOR_EVENT_ALIVE;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputEvent);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	/**
	 * Live start and stop go over the stream channel opened by connectServer, not over the command
	 * channel.
	 */
	public static int sendCommandStartLive() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_LIVE_START;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputStream);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	public static int sendCommandStopLive() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_LIVE_STOP;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputStream);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	/**
	 * The declared size is header plus a RemoteFolderInfo, but only the header is written here;
	 * sendFolderInfo writes that record next on the same command stream.
	 */
	public static int sendCommandGetFileList() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			RemoteFolderInfo remoteFolderInfo = new RemoteFolderInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_FILE_LIST_REQUEST;
			cmdInfo.size = cmdInfo.getSizeOfSelf()
					+ remoteFolderInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputCommand);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	/**
	 * The folder name is encoded with the platform default charset before RemoteFolderInfo writes
	 * it out.
	 */
	public static int sendFolderInfo(String folder_name, int folder_type) {
		try {
			RemoteFolderInfo remoteFolderInfo = new RemoteFolderInfo();
			remoteFolderInfo.folder_name = folder_name.getBytes();
			remoteFolderInfo.folder_type = folder_type;
			remoteFolderInfo.sendDataBy(socketOutputCommand);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	public static int sendCommandGetFolderList() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_FOLDER_LIST_REQUEST;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputCommand);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	/**
	 * Download control uses the stream channel; sendFileDownloadInfo supplies the file record on
	 * that same stream.
	 */
	public static int sendCommandStartFileDownload() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_NET_DOWNLOAD_START;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputStream);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	/**
	 * Only the name and the download-start flag of 1 are filled in; the type and size fields are
	 * sent as 0. The return value has the same meaning as the other senders, 0 on success and -1
	 * on any exception.
	 */
	public static int sendFileDownloadInfo(String fileName) {
		try {
			RemoteFileInfo remoteFileInfo = new RemoteFileInfo();
			remoteFileInfo.file_name = fileName.getBytes();
			remoteFileInfo.attachedJPG = 0;
			remoteFileInfo.file_downloadStart = 1;
			remoteFileInfo.file_type = 0;
			remoteFileInfo.jpg_size = 0;
			remoteFileInfo.file_size = 0;

			remoteFileInfo.sendDataBy(socketOutputStream);

		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
			return -1;
		}
		return 0;
	}

	public static int sendCommandStopFileDownload() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_NET_DOWNLOAD_STOP;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputStream);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}

		return -1;
	}

	public static int sendCommandGetUserSetup() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_GET_USER_SETUP;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputCommand);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}

		return -1;
	}

	public static int sendCommandTimeSync() {
		try {
			CommandInfo cmdInfo = new CommandInfo();

			GregorianCalendar today = new GregorianCalendar();
			int year = today.get(Calendar.YEAR);
			int month = today.get(Calendar.MONTH) + 1; // Jan == 0
			int day = today.get(Calendar.DATE);

			int hour = today.get(Calendar.HOUR_OF_DAY);
			int min = today.get(Calendar.MINUTE);
			int sec = today.get(Calendar.SECOND);

			cmdInfo.cmd = CMD_TYPE.CMD_NET_TIME_SYNC;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			// Local wall-clock time goes into reserved0 to reserved5 as year, 1-based month, day,
			// 24-hour hour, minute and second; for example 14:05:09 on 3 March is sent with
			// reserved1 = 3 (MONTH gives 2) and reserved3 = 14.
			cmdInfo.reserved0 = year;
			cmdInfo.reserved1 = month;
			cmdInfo.reserved2 = day;
			cmdInfo.reserved3 = hour;
			cmdInfo.reserved4 = min;
			cmdInfo.reserved5 = sec;

			cmdInfo.sendDataBy(socketOutputCommand);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}

		return -1;
	}

	public static int sendCommandFactoryDefault() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_FACTORY_DEFAULT;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputCommand);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}

		return -1;
	}

	public static int sendCommandSDFormat() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SD_FORMAT;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputCommand);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}

		return -1;
	}

	/**
	 * The declared size counts a RemoteSetupInfo after the header, but only the header is written
	 * by this method.
	 */
	public static int sendCommandSetUserSetup() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			RemoteSetupInfo remoteSetupInfo = new RemoteSetupInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_USER_SETUP;
			cmdInfo.size = cmdInfo.getSizeOfSelf()
					+ remoteSetupInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputCommand);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	/**
	 * The declared size counts a WifiInfo record; sendWifiInfo writes that record next on the
	 * command stream.
	 */
	public static int sendCommandSetWifiSetup() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			WifiInfo wifiInfo = new WifiInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_WIFI_SETUP;
			cmdInfo.size = cmdInfo.getSizeOfSelf() + wifiInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputCommand);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	/**
	 * The SSID and password bytes are copied into the fixed arrays held by WifiInfo. A string
	 * longer than its array makes arraycopy throw, which returns -1 before anything is written to
	 * the stream.
	 */
	public static int sendWifiInfo(String ssid, String password) {
		try {
			WifiInfo wifiInfo = new WifiInfo();

			byte[] temp = ssid.getBytes();
			System.arraycopy(temp, 0, wifiInfo.ssid, 0, temp.length);

			temp = password.getBytes();
			System.arraycopy(temp, 0, wifiInfo.password, 0, temp.length);

			wifiInfo.sendDataBy(socketOutputCommand);

		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
			return -1;
		}

		return 0;
	}

	public static int sendCommandLiveViewChange() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_2CH_VIEW_CHANGE;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputCommand);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}

		return -1;
	}

	/**
	 * LBS setup, start and stop go over the event channel, so they need connectEventServer rather
	 * than connectServer; the setup header's size also counts an LbsSetupInfo record.
	 */
	public static int sendCommandSetLbsSetup() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			LbsSetupInfo lbsSetupInfo = new LbsSetupInfo();

			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_LBS_SETUP;
			cmdInfo.size = cmdInfo.getSizeOfSelf()
					+ lbsSetupInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputEvent);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	public static int sendCommandStartLbs() {
		try {
			CommandInfo cmdInfo = new CommandInfo();

			cmdInfo.cmd = CMD_TYPE.CMD_NET_LBS_START;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputEvent);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}

	public static int sendCommandStopLbs() {
		try {
			CommandInfo cmdInfo = new CommandInfo();

			cmdInfo.cmd = CMD_TYPE.CMD_NET_LBS_STOP;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.sendDataBy(socketOutputEvent);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}
	/**
	 * The version request is sent on the command channel; any reply has to be read elsewhere from
	 * socketInputCommand.
	 */
	public static int sendCommandGetSwVersion() {
		try {
			CommandInfo cmdInfo = new CommandInfo();

			cmdInfo.cmd = CMD_TYPE.CMD_NET_GET_VERSION;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;

			cmdInfo.sendDataBy(socketOutputCommand);

			return 0;
		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}
		return -1;
	}
	/**
	 * Walks every interface and address in enumeration order and returns the first address that is
	 * not a loopback, which may be IPv4 or IPv6; it returns null if there is none or if listing
	 * the interfaces throws.
	 */
	public static String getLocalIpAddress()
    {
        try 
        {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) 
            {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) 
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() ) 
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("Android", ex.toString());
        }
        return null;

    }
	/**
	 * Chooses the device host in priority order: debug mode, then wifi mode 1, then the model
	 * name, otherwise the stored preference address. It opens the command socket with a 7 s
	 * connect timeout and the stream socket with a 5 s timeout, then logs in. It returns true at
	 * once if a login already succeeded, and false if a connect fails or no reply arrives.
	 */
	public static boolean connectServer(Context con) {
		
		AppContext = con;

		if (isConnected) {
			return true;
		} else {
			boolean isSuccess = false;

			try {
				MyApp myApp = (MyApp) AppContext.getApplicationContext();
				
				String hostname = null;

				if(myApp.getDebugMode() == true) {
					hostname = "192.168.0.31";
				} else {
					if(myApp.getWifiMode() == 1) {
						hostname = "192.168.0.1";
					} else if("UB1".equals(myApp.getModelName())) {
						hostname = "192.168.43.14";
					} else if("MOBI".equals(myApp.getModelName())) {
						hostname = PreferenceInfo.ip_address;
					} else {
						hostname = PreferenceInfo.ip_address;
					}					
				}

				
				Log.i("Network ", "IP Address " + hostname);

				int port = 50000;
				// The socket is kept in a local variable; only its input and output streams go
				// into the static fields.
				Socket sockCommand = new Socket();
				SocketAddress addrCommand = new InetSocketAddress(hostname,
						port);
				sockCommand.connect(addrCommand, 7000);

				socketOutputCommand = new DataOutputStream(
						sockCommand.getOutputStream());
				socketInputCommand = new DataInputStream(
						sockCommand.getInputStream());

				Socket sockStream = new Socket();
				SocketAddress addrStream = new InetSocketAddress(hostname, 50001);
				sockStream.connect(addrStream,5000);

				socketOutputStream = new DataOutputStream(sockStream.getOutputStream());
				socketInputStream = new DataInputStream(sockStream.getInputStream());

			} catch (Exception ex) {

				return isSuccess;

			}

			try {
				CommandInfo cmdInfo = new CommandInfo();
				LoginInfo loginInfo = new LoginInfo();

				cmdInfo.cmd = CMD_TYPE.CMD_NET_LOGIN;
				cmdInfo.size = cmdInfo.getSizeOfSelf()
						+ loginInfo.getSizeOfSelf();
				// Login goes out before any session exists, so info carries 1 instead of
				// sessionId, followed by the LoginInfo payload counted in size.
				cmdInfo.info = 1;

				cmdInfo.sendDataBy(socketOutputCommand);
				loginInfo.sendDataBy(socketOutputCommand);

				// wait response
				//
				int i;
				// Polls up to 500 times with a 10 ms sleep, about 5 s in total, until a whole
				// 48-byte header is buffered, and only then reads it, so readDataBy does not
				// block.
				for (i = 500; i > 0; i--) {
					if (socketInputCommand.available() >= cmdInfo.getSizeOfSelf()) {
						cmdInfo.readDataBy(socketInputCommand);
						break;
					}

					Thread.sleep(10);
				}
				// i reaches 0 only when every poll failed; a reply found on the last pass breaks
				// with i = 1, which still counts as success.
				if (i <= 0) {
					Log.i("org.dallarel.leopard", " Waiting Response Error");
					return false;
				} else {
					Log.i("org.dallarel.leopard", "Waiting Response Success");
				}

				// Only reserved0 of the reply is used; its cmd and signature are not examined.
				sessionId = cmdInfo.reserved0;
				isSuccess = true;
				isConnected = true;

			} catch (Exception ex) {
				Log.e("Network Thread Exx", "Network error ", ex);
			}

			return isSuccess;
		}

	}
	
	/**
	 * Same host selection as connectServer, but it uses the context saved earlier instead of
	 * taking one. It sets isEventConnected on success and clears it on any exception.
	 */
	public static boolean connectEventServer() {
		String hostname = null;
		
		try {

			 if(isEventConnected == true) {
				 return true;
			 }
			 
			MyApp myApp = (MyApp) AppContext.getApplicationContext();
			
			if(myApp.getDebugMode() == true) {
				hostname = "192.168.0.31";
			} else {
				if(myApp.getWifiMode() == 1) {
					hostname = "192.168.0.1";
				} else if("UB1".equals(myApp.getModelName())) {
					hostname = "192.168.43.14";
				} else if("MOBI".equals(myApp.getModelName())) {
					hostname = PreferenceInfo.ip_address;
				} else {
					hostname = PreferenceInfo.ip_address;
				}					
			}
			
			Log.i("Network ", "IP Address " + hostname);

			int port = 50002;
			Socket sockEvent = new Socket();
			SocketAddress addrCommand = new InetSocketAddress(hostname,
					port);
			sockEvent.connect(addrCommand, 7000);

			socketOutputEvent = new DataOutputStream(
					sockEvent.getOutputStream());

			socketInputEvent = new DataInputStream(
					sockEvent.getInputStream());

			isEventConnected = true;
			return true;

		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);

			isEventConnected = false;

			return false;
		}


	}
	
	/**
	 * Saves the given context first so that later calls without an argument can resolve the host;
	 * the rest matches the no-argument version.
	 */
	public static boolean connectEventServer(Context con) {

		String hostname = null;
		
		try {

			AppContext = con;

			 if(isEventConnected == true) {
				 return true;
			 }
			
			MyApp myApp = (MyApp) AppContext.getApplicationContext();
			
			if(myApp.getDebugMode() == true) {
				hostname = "192.168.0.31";
			} else {
				if(myApp.getWifiMode() == 1) {
					hostname = "192.168.0.1";
				} else if("UB1".equals(myApp.getModelName())) {
					hostname = "192.168.43.14";
				} else if("MOBI".equals(myApp.getModelName())) {
					hostname = PreferenceInfo.ip_address;
				} else {
					hostname = PreferenceInfo.ip_address;
				}					
			}

			
			Log.i("Network ", "IP Address " + hostname);

			int port = 50002;
			Socket sockEvent = new Socket();
			SocketAddress addrCommand = new InetSocketAddress(hostname,
					port);
			sockEvent.connect(addrCommand, 7000);

			socketOutputEvent = new DataOutputStream(
					sockEvent.getOutputStream());

			socketInputEvent = new DataInputStream(
					sockEvent.getInputStream());

			isEventConnected = true;
			return true;

		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);

			isEventConnected = false;

			return false;
		}


	}	
	
	
    
	/**
	 * The event streams and socket are closed only while the flag is set, and the flag is then
	 * cleared. If a close throws, the method returns false and isEventConnected stays true.
	 */
	public static boolean disconnectEventServer() {
		boolean isSuccess = false;
		
		try
		{
		   if(isEventConnected == true) {
		   
			   if (socketOutputEvent != null) {
				   socketOutputEvent.close();
				}
			   
			   if (socketInputEvent != null)
					socketInputEvent.close();
			   
			   if (sockEvent != null)
					sockEvent.close();
		   	}
			isEventConnected = false;
			isSuccess = true;

		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ", ex);
		}

		return isSuccess;
		
	}
	/**
	 * Returns true without closing anything when no login succeeded. On an exception it still
	 * clears isConnected, so the next connectServer call opens fresh sockets, but it returns
	 * false.
	 */
	public static boolean disconnect() {
		boolean isSuccess = false;

		try {
			if(isConnected == false) return true;
			
			if (socketOutputCommand != null)
				socketOutputCommand.close();

			if (socketInputCommand != null)
				socketInputCommand.close();

			if (socketInputStream != null)
				socketInputStream.close();

			if (socketOutputStream != null)
				socketOutputStream.close();

			if (sockCommand != null)
				sockCommand.close();

			if (sockStream != null)
				sockStream.close();

			isConnected = false;
			isSuccess = true;

		} catch (Exception ex) {
			Log.e("Network Thread Exx", "Network error ****", ex);
			isConnected = false;
			isSuccess = false;
		}

		return isSuccess;
	}

}
