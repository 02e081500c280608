/*
 * One folder entry of the folder-list reply: 32 name bytes followed by three ints, read and
 * written in the same order, with ints big-endian as DataInput/DataOutput define them.
 */
package org.dallarel.blackboxguardnew;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RemoteFolderInfo {
	byte folder_name[] = new byte[32]; // 폴더 이름
	int folder_type; // 폴더 타입
	int file_count; // 파일 개수
	int folder_size; // 폴더 전체 파일 크기

	/**
	 * 32 + 3 * 4 = 44 bytes; callers wait for this many available bytes before calling readDataBy.
	 */
	public int getSizeOfSelf() {
		// folder_name + int 필드 3개
		return 32 + 4 + 4 + 4;
	}

	public void sendDataBy(DataOutputStream out) throws IOException {

		out.write(folder_name);
		out.writeInt(folder_type);
		out.writeInt(file_count);
		out.writeInt(folder_size);

		out.flush();
	}

	public void readDataBy(DataInputStream in) throws IOException {
		in.read(folder_name, 0, folder_name.length);
		folder_type = in.readInt();
		file_count = in.readInt();
		folder_size = in.readInt();

	}
}
