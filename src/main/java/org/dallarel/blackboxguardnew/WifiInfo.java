package org.dallarel.blackboxguardnew;

import java.io.DataOutputStream;
import java.io.IOException;

class WifiInfo {
		byte ssid[] = new byte[32]; // SSID Name
		byte password[] = new byte[32]; // password	

		
		public int getSizeOfSelf() {
			int sSize = 32 + 32;
			
			return sSize;
		}


		public void sendDataBy(DataOutputStream out) throws IOException {


			out.write(ssid);
			out.write(password);


			out.flush();
		}

		
	}
