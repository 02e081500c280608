/*
 * Holds one fixed-size transfer-status record read from a binary stream: a 32-byte name, then
 * seven big-endian ints.
 */
package org.dallarel.blackboxguardnew;

import java.io.DataInputStream;
import java.io.IOException;

class RemoteFileTransferInfo
{
	byte	file_name[];
	int		total_size;
	int		remain_size;	
	int		packet_size;
	int		work_mode;
	int		work_progress;
	int		jpg_attched;
	int		jpg_size;
	
	public int getSizeOfSelf()
	{
		// 60 is the 32-byte file_name plus seven 4-byte ints, matching what readDataBy consumes.
		return 60;
	}
	
	public void readDataBy(DataInputStream dis) throws IOException
	{
		dis.read(file_name, 0, file_name.length);
		
		total_size = dis.readInt();
		remain_size = dis.readInt();
		packet_size = dis.readInt();
		work_mode = dis.readInt();
		work_progress = dis.readInt();
		jpg_attched = dis.readInt();
		jpg_size = dis.readInt();
	}	

	RemoteFileTransferInfo() {
		file_name = new byte[32];
	}
}
