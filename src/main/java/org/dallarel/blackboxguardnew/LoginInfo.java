/*
 * Holds a 32-byte user id and a 32-byte password and writes them back to back, 64 bytes in all, to
 * a stream, then flushes it.
 */
package org.dallarel.blackboxguardnew;

import java.io.DataOutputStream;
import java.io.IOException;

class LoginInfo 
{
	byte[] userId = new byte[32];
	byte[] password = new byte[32];
	
	public int getSizeOfSelf()
	{
		return 64;
	}
	
	public void sendDataBy(DataOutputStream dout) throws IOException
	{ 
        dout.write(userId);
        dout.write(password);
      	dout.flush();
	}
}
