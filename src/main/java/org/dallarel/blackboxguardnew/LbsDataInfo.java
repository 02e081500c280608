package org.dallarel.blackboxguardnew;

import java.io.DataInputStream;
import java.io.IOException;

class LbsDataInfo 
{
	// 서버에서 수신하는 LBS 데이터 (64바이트 데이터 + JPG 첨부 정보)
	 byte 	lbs_data[] = new byte[64];
	 int 	attachedJPG;
	 int 	jpg_size;
		
	 public int getSizeOfSelf()
	 {
			// Wire size in bytes: 64 data bytes plus two 4-byte ints, so 64 + 8 = 72.
			return 64 + ( 2 * Integer.SIZE/8 );	// 메세지 데이터 길이 + 추가된 인트형 변수의 길이
	 }
	    
	 
	 public void readDataBy( DataInputStream socketInput ) throws IOException
	 {		
		socketInput.readFully(lbs_data, 0, lbs_data.length);
		attachedJPG 	= socketInput.readInt();
		jpg_size 	= socketInput.readInt();
	}
}
