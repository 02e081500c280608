/*
 * Wi-Fi settings record sent to the device: 32 SSID bytes then 32 password bytes, 64 in total.
 * Both arrays are written whole, so each field always takes its full 32 bytes.
 */
package org.dallarel.blackboxguardnew;

import java.io.DataOutputStream;
import java.io.IOException;

class WifiInfo {
		byte ssid[] = new byte[32]; // SSID Name
		byte password[] = new byte[32]; // password	

		
		public int getSizeOfSelf() {
			return 32 + 32;
		}


		public void sendDataBy(DataOutputStream out) throws IOException {


			out.write(ssid);
			out.write(password);


			out.flush();
		}

		
	}
