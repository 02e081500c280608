/*
 * Holds one fixed-size event record read from a binary stream: a 64-byte block, then two
 * big-endian ints.
 */
package org.dallarel.blackboxguardnew;

import java.io.DataInputStream;
import java.io.IOException;

class RemoteEventInfo
{
	byte	event_data[];
	int		attachedJPG;
	int		jpg_size;

	public int getSizeOfSelf()
	{
		// 72 is 64 bytes of event_data plus two 4-byte ints.
		return 72;
	}
	
	public void readDataBy(DataInputStream dis) throws IOException
	{
		dis.read(event_data, 0, event_data.length);
		attachedJPG = dis.readInt();
		jpg_size = dis.readInt();
	}	

	RemoteEventInfo() {
		event_data = new byte[64];
	}
}
