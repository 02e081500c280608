/*
 * Holds one fixed-size event record read from a binary stream: five big-endian ints, then date,
 * time, latitude, longitude and speed byte fields of 10, 10, 20, 20 and 20 bytes.
 */
package org.dallarel.blackboxguardnew;

import java.io.DataInputStream;
import java.io.IOException;

class EventDataInfo 
{
	int dataValid;
	int gSensorX;
	int gSensorY;
	int gSensorZ;
	int GPSType;
	byte[] dateStr = new byte[10];
	byte[] timeStr = new byte[10];
	byte[] latString = new byte[20];
	byte[] longString = new byte[20];
	byte[]  speed = new byte[20];

	/**
	 * Five 4-byte ints make 20 bytes and the byte fields 80, so 100 is what readDataBy consumes.
	 */
	public int getSizeOfSelf()
	{
		return( 100 );
	}
	
	/**
	 * Reads in field order; readFully throws EOFException if the stream ends mid-field, leaving
	 * earlier fields already set.
	 */
	public void readDataBy( DataInputStream din ) throws IOException
	{
		dataValid = din.readInt();
		gSensorX = din.readInt();
		gSensorY = din.readInt();
		gSensorZ = din.readInt();
		GPSType = din.readInt();
		din.readFully(dateStr, 0, dateStr.length);
		din.readFully(timeStr, 0, timeStr.length);
		din.readFully(latString, 0, latString.length);
		din.readFully(longString, 0, longString.length);
		din.readFully(speed, 0, speed.length);
	}
	
}
