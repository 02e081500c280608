/*
 * Maps a fixed-size file record to and from a binary stream: a 32-byte name, then five big-endian
 * ints, written and read in the same order.
 */
package org.dallarel.blackboxguardnew;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RemoteFileInfo
{
	byte	file_name[];
	int		file_type;
	int		file_size;
	int		file_downloadStart;
	int 	attachedJPG; 
	int		jpg_size;
	
	public int getSizeOfSelf()
	{
		// 52 is the 32-byte file_name plus five 4-byte ints.
		return 52;
	}
	/**
	 * The field order must match readDataBy so the other side can parse the record; flush pushes
	 * it out right away.
	 */
	public void sendDataBy(DataOutputStream dos) throws IOException
	{
		dos.write(file_name);
		dos.writeInt(file_type);
		dos.writeInt(file_size);
		dos.writeInt(file_downloadStart);
		dos.writeInt(attachedJPG);
		dos.writeInt(jpg_size);
		dos.flush();
	}	
	public void readDataBy(DataInputStream dis) throws IOException
	{
		dis.read(file_name, 0, file_name.length);
		file_type = dis.readInt();
		file_size = dis.readInt();
		file_downloadStart = dis.readInt();
		attachedJPG = dis.readInt();
		jpg_size = dis.readInt();
	}	

	RemoteFileInfo() {
		file_name = new byte[32];
	}
}
