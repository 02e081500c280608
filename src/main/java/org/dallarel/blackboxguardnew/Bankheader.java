/*
 * Holds a 16-byte header read as four big-endian ints from a DataInputStream; print logs them
 * along with the frame size, which is the size field minus those 16 header bytes.
 */
package org.dallarel.blackboxguardnew;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;

class Bankheader {	
	
	
	int size;
	int frametype;
	int width;
	int height;
	
	public int getSizeOfSelf() {
		return 16;
	}
	
	public void readDataBy(DataInputStream s) throws IOException {		
		this.size = s.readInt();
		this.frametype = s.readInt();
		this.width = s.readInt();
		this.height = s.readInt();
	
	}
	
	public void print(){
		Log.i("org.dallarel.leopard", "bp Size : "+this.size+" frametype :"+this.frametype+
			" width: "+this.width+" height : "+this.height+" frame Size: "+(this.size-getSizeOfSelf()));
	
	}
}
