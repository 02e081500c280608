/*
 * Device settings record: three 16-byte text fields followed by eighteen ints. sendDataBy and
 * readDataBy use the same field order, and ints travel big-endian as DataOutputStream and
 * DataInputStream define them. Field order, not names, fixes the wire layout.
 */
package org.dallarel.blackboxguardnew;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RemoteSetupInfo {
	byte gmt[] = new byte[16];
	byte date_string[] = new byte[16];
	byte time_string[] = new byte[16];
	int record_quality;
	int audio_rec_enable;
	int voice_message_enable;
	int gps_enable;
	int shock_normal_sensitivity;
	int shock_parking_sensitivity;
	int shock_auto_message_enable;
	int shock_auto_message_sensitivity;

	int auto_parking_mode_enable;
	int parking_rec_mode;

	int spk_volume;
	int language;
	int download_speed;

	int battery_saver_enable;
	int power_on_temp;
	int power_off_temp;
	int power_on_voltage;
	int power_off_voltage;
	
	/**
	 * 16 * 3 + 4 * 18 = 48 + 72 = 120 bytes in total, matching the three arrays plus eighteen ints
	 * written by sendDataBy.
	 */
	public int getSizeOfSelf() {
		// 문자열 3개(16 byte) + int 필드 18개
		return 16 * 3 + 4 * 18;
	}

	/**
	 * Arrays are written whole, so each text field always takes 16 bytes; flush pushes the record
	 * out at once instead of leaving it buffered.
	 */
	public void sendDataBy(DataOutputStream out) throws IOException {

		out.write(gmt);
		out.write(date_string);
		out.write(time_string);
		out.writeInt(record_quality);
		out.writeInt(audio_rec_enable);
		out.writeInt(voice_message_enable);
		out.writeInt(gps_enable);
		out.writeInt(shock_normal_sensitivity);
		out.writeInt(shock_parking_sensitivity);
		out.writeInt(shock_auto_message_enable);
		out.writeInt(shock_auto_message_sensitivity);
		out.writeInt(auto_parking_mode_enable);
		out.writeInt(parking_rec_mode);
		out.writeInt(spk_volume);
		out.writeInt(language);
		out.writeInt(download_speed);
		out.writeInt(battery_saver_enable);
		out.writeInt(power_on_temp);
		out.writeInt(power_off_temp);
		out.writeInt(power_on_voltage);
		out.writeInt(power_off_voltage);

		out.flush();

	}

	/**
	 * Reads the fields in exactly the order sendDataBy writes them; adding or moving a field must
	 * change both methods and getSizeOfSelf together.
	 */
	public void readDataBy(DataInputStream in) throws IOException {
		in.read(gmt, 0, gmt.length);
		in.read(date_string, 0, date_string.length);
		in.read(time_string, 0, time_string.length);

		record_quality = in.readInt();
		audio_rec_enable = in.readInt();
		voice_message_enable = in.readInt();
		gps_enable = in.readInt();
		shock_normal_sensitivity = in.readInt();
		shock_parking_sensitivity = in.readInt();
		shock_auto_message_enable = in.readInt();
		shock_auto_message_sensitivity = in.readInt();
		auto_parking_mode_enable = in.readInt();
		parking_rec_mode = in.readInt();
		spk_volume = in.readInt();
		language = in.readInt();
		download_speed = in.readInt();
		battery_saver_enable = in.readInt();
		power_on_temp = in.readInt();
		power_off_temp = in.readInt();
		power_on_voltage = in.readInt();
		power_off_voltage = in.readInt();

	}
}
