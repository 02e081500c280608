/*
 * Fixed 48-byte command header exchanged with the device: a 4-byte signature followed by eleven
 * ints, namely cmd, size, info and reserved0 to reserved7. ClientSocket fills in the fields and
 * calls sendDataBy, and reads the login reply with readDataBy, which takes in the same layout in
 * the same order.
 */
package org.dallarel.blackboxguardnew;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class CommandInfo {

	int cmd;
	int size;
	int info;
	byte[] sign = new byte[4];
	int reserved0;
	int reserved1;
	int reserved2;
	int reserved3;
	int reserved4;
	int reserved5;
	int reserved6;
	int reserved7;

	public CommandInfo() {
		// Every header built here starts with these four signature bytes.
		sign[0] = 0x01; // blackBox Command Signature 0x01,0x02,0x03,0x13
		sign[1] = 0x02;
		sign[2] = 0x03;
		sign[3] = 0x13;
	}

	/**
	 * 4 signature bytes plus 11 four-byte ints gives 48; this has to stay in step with the fields
	 * written by sendDataBy and read by readDataBy.
	 */
	public int getSizeOfSelf() {
		return 4 + 11 * 4;
	}

	public void sendDataBy(DataOutputStream oStr) throws IOException {

		// DataOutputStream writes each int big-endian. The flush at the end pushes the whole
		// header out at once, so a payload written afterwards arrives behind it.
		oStr.write(sign);
		oStr.writeInt(cmd);
		oStr.writeInt(size);
		oStr.writeInt(info);

		oStr.writeInt(reserved0);
		oStr.writeInt(reserved1);
		oStr.writeInt(reserved2);
		oStr.writeInt(reserved3);
		oStr.writeInt(reserved4);
		oStr.writeInt(reserved5);
		oStr.writeInt(reserved6);
		oStr.writeInt(reserved7);
		oStr.flush();
	}

	/**
	 * Writes exactly the same bytes as sendDataBy.
	 */
	public void sendTestDataBy(DataOutputStream oStr) throws IOException {

		oStr.write(sign);
		oStr.writeInt(cmd);
		oStr.writeInt(size);
		oStr.writeInt(info);

		oStr.writeInt(reserved0);
		oStr.writeInt(reserved1);
		oStr.writeInt(reserved2);
		oStr.writeInt(reserved3);
		oStr.writeInt(reserved4);
		oStr.writeInt(reserved5);
		oStr.writeInt(reserved6);
		oStr.writeInt(reserved7);
		oStr.flush();

	}

	public void readDataBy(DataInputStream iStr) throws IOException {
		// Unlike readInt, which throws EOFException on a short stream, this read may return fewer
		// than four signature bytes without raising an error.
		iStr.read(sign, 0, sign.length);

		cmd = iStr.readInt();
		size = iStr.readInt();
		info = iStr.readInt();
		reserved0 = iStr.readInt();
		reserved1 = iStr.readInt();
		reserved2 = iStr.readInt();
		reserved3 = iStr.readInt();
		reserved4 = iStr.readInt();
		reserved5 = iStr.readInt();
		reserved6 = iStr.readInt();
		reserved7 = iStr.readInt();

	}

	/**
	 * Logs only the signature and the first three ints; the reserved fields are not printed.
	 */
	public void print() {
		Log.i("org.dallarel.leopard", "Network Cmd Sign " + sign[0] + " "
				+ sign[1] + " " + sign[2] + " " + sign[3]);
		Log.i("org.dallarel.leopard", "cmd = " + cmd);
		Log.i("org.dallarel.leopard", "size = " + size);
		Log.i("org.dallarel.leopard", "info = " + info);
	}
}
