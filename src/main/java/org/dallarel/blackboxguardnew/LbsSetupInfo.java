/*
 * Holds three LBS setup ints that move over the socket in a fixed order. Reading and writing must
 * keep the same order on both sides.
 */
package org.dallarel.blackboxguardnew;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class LbsSetupInfo 
{
	// LBS 설정 정보 (서버와 송수신)
	 int data_transmit_interval;
	 int jpg_transmit_interval;
	 int setup_with_start;
	 
	 public int getSizeOfSelf()
	 {
			// 3 * 32 / 8 gives 12 bytes, matching the three writeInt calls.
			return 3 * Integer.SIZE/8;	// 3개의 변수의 길이
	 } 	 

	 public void readDataBy( DataInputStream socketInput ) throws IOException
	 {				
		 	data_transmit_interval = socketInput.readInt();
			jpg_transmit_interval = socketInput.readInt();
			setup_with_start = socketInput.readInt();
	 }

	 public void sendDataBy( DataOutputStream socketOutput ) throws IOException
	 {				
		  	socketOutput.writeInt(data_transmit_interval);
		  	socketOutput.writeInt(jpg_transmit_interval);
		  	socketOutput.writeInt(setup_with_start);
		  	// Flushing pushes the payload out right after the command header instead of leaving it
		  	// buffered.
		  	socketOutput.flush();
	 }
	 
}
