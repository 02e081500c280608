// Stand-in for the dash camera (a device that can't be had here). It answers the app's binary TCP
// protocol on 127.0.0.1: port 50000 takes commands, 50001 streams live frames and downloads, and
// 50002 carries events. Its folder plays the camera's SD card: each subfolder is a recording
// folder, each .avi in it a recording, and the .jpg of the same name its thumbnail.
// Start: java stubs/server/camera/DashCamera.java <folder>
// Then a line "event 0.52#0.10#1.20#3.10#3733.5000#12652.3000 [a.jpg]" sends a triggered event.
package camera;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DashCamera {
	static final int HEADER = 48, SETUP = 120, CHUNK = 16 * 1024;
	static final int[] VERSION = {1, 5, 7, 2, 0, 1};

	public final File card;
	public final List<String> heard = new CopyOnWriteArrayList<String>();
	final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	public byte[] setup = defaultSetup();
	int sessions;
	volatile int camera;
	volatile DataOutputStream events;
	Thread live;

	public DashCamera(File card) throws IOException {
		this.card = card;
		InetAddress host = InetAddress.getLoopbackAddress();
		for (int port = 50000; port <= 50002; port++) {
			ServerSocket server = new ServerSocket(port, 8, host);
			servers.add(server);
			final int kind = port;
			daemon(() -> {
				while (!server.isClosed()) {
					try {
						Socket socket = server.accept();
						daemon(() -> serve(kind, socket));
					} catch (IOException closed) {
					}
				}
			});
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		DashCamera camera = new DashCamera(new File(args.length > 0 ? args[0] : "."));
		camera.say("camera listening on 127.0.0.1:50000-50002, card " + camera.card.getAbsolutePath());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("event") && words.length > 1)
				camera.event(words[1], words.length > 2 ? Files.readAllBytes(new File(words[2]).toPath()) : null);
		}
		Thread.currentThread().join(); // serves on when started without a terminal
	}

	void say(String line) {
		heard.add(line);
		System.out.println(line);
	}

	/** Sends a triggered event (10) with its text and an optional JPEG to the connected app. */
	public void event(String text, byte[] jpg) throws IOException {
		DataOutputStream out = events;
		if (out == null) {
			say("event: no app connected");
			return;
		}
		int jpgSize = jpg == null ? 0 : jpg.length;
		synchronized (out) {
			header(out, 10, HEADER + 72 + jpgSize, 0, new int[0]);
			out.write(Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), 64));
			out.writeInt(jpg == null ? 0 : 1);
			out.writeInt(jpgSize);
			if (jpg != null)
				out.write(jpg);
			out.flush();
		}
		say("event sent: " + text + " jpg " + jpgSize);
	}

	void serve(int port, Socket socket) {
		try (Socket s = socket) {
			// A small send buffer, sent at once, keeps loopback segments small, as a device's on Wi-Fi
			// are, so the app's wait for a whole packet is met.
			s.setSendBufferSize(4096);
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				int[] h = new int[11];
				in.readFully(new byte[4]);
				for (int i = 0; i < h.length; i++)
					h[i] = in.readInt();
				// Stream commands announce no body; a download's file info follows them anyway.
				byte[] body = new byte[port == 50001 ? 0 : Math.max(0, h[1] - HEADER)];
				in.readFully(body);
				if (port == 50000)
					command(h[0], h, body, out);
				else if (port == 50001)
					stream(h[0], in, out);
				else
					event(h[0], body, out);
			}
		} catch (IOException | InterruptedException gone) {
		}
	}

	void command(int cmd, int[] h, byte[] body, DataOutputStream out) throws IOException {
		switch (cmd) {
		case 1:
			int session;
			synchronized (this) {
				session = ++sessions;
			}
			say("login: session " + session);
			header(out, 1, HEADER, 0, new int[] {session});
			break;
		case 9:
			File[] folders = listed(card, null);
			header(out, 9, HEADER, folders.length, new int[0]);
			for (File folder : folders) {
				File[] files = listed(folder, ".avi");
				long size = 0;
				for (File f : files)
					size += f.length();
				out.write(name(folder.getName()));
				out.writeInt(0);
				out.writeInt(files.length);
				out.writeInt((int) size);
			}
			break;
		case 6:
			File[] files = listed(new File(card, text(Arrays.copyOf(body, 32))), ".avi");
			header(out, 6, HEADER, files.length, new int[0]);
			for (File f : files) {
				byte[] jpg = thumbnail(f);
				out.write(name(f.getName()));
				out.writeInt(0);
				out.writeInt((int) f.length());
				out.writeInt(0);
				out.writeInt(jpg == null ? 0 : 1);
				out.writeInt(jpg == null ? 0 : jpg.length);
				if (jpg != null)
					out.write(jpg);
			}
			break;
		case 14:
			header(out, 14, HEADER + SETUP, 0, new int[0]);
			out.write(setup);
			break;
		case 15:
			setup = Arrays.copyOf(body, SETUP);
			say("setup saved: " + Arrays.toString(setupFields()));
			break;
		case 17:
			// SD format is only logged: the card folder keeps its files, so a later folder list
			// (9) still returns them.
			say("SD format");
			break;
		case 18:
			// Time sync is only logged; the date and time read from the header words h[3] to h[8]
			// are not kept or used anywhere.
			say(String.format("time sync: %04d-%02d-%02d %02d:%02d:%02d", h[3], h[4], h[5], h[6], h[7], h[8]));
			break;
		case 20:
			setup = defaultSetup();
			say("factory default");
			break;
		case 22:
			header(out, 22, HEADER, 0, VERSION);
			break;
		case 23:
			// Wi-Fi setup is only logged; the sockets stay on the loopback address and the same
			// three ports.
			say("wifi setup: ssid " + text(Arrays.copyOfRange(body, 0, 32)) + " password " + text(Arrays.copyOfRange(body, 32, 64)));
			break;
		case 24:
			camera = 1 - camera;
			say("live camera swapped to " + (camera == 0 ? "front" : "rear"));
			break;
		default:
			say("command " + cmd + " ignored");
		}
		out.flush();
	}

	void stream(int cmd, DataInputStream in, DataOutputStream out) throws IOException, InterruptedException {
		if (cmd == 4) {
			say("live start");
			stopLive();
			live = daemon(() -> {
				try {
					byte[] frame = new byte[2000];
					for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
						// Frames carry no picture: each is 2000 bytes, all set to the selected
						// camera index (0 front, 1 rear), with a fixed 640 by 480 size, sent about
						// every 100 ms.
						Arrays.fill(frame, (byte) camera);
						synchronized (out) {
							out.writeInt(16 + frame.length);
							out.writeInt(n == 0 ? 0 : 1);
							out.writeInt(640);
							out.writeInt(480);
							out.write(frame);
							out.flush();
						}
						Thread.sleep(100);
					}
				} catch (IOException | InterruptedException stopped) {
				}
			});
		} else if (cmd == 5) {
			stopLive();
			say("live stop");
		} else if (cmd == 7) {
			byte[] info = new byte[52];
			in.readFully(info);
			download(text(Arrays.copyOf(info, 32)), out);
		} else if (cmd == 8) {
			// Download stop is only logged. It cannot cut a transfer short, because download
			// writes every chunk before serve reads the next header from this socket.
			say("download stop");
		} else {
			say("stream command " + cmd + " ignored");
		}
	}

	void stopLive() throws InterruptedException {
		if (live != null) {
			live.interrupt();
			live.join();
		}
	}

	void download(String fileName, DataOutputStream out) throws IOException {
		File file = null;
		for (File folder : listed(card, null))
			if (new File(folder, fileName).isFile())
				file = new File(folder, fileName);
		if (file == null) {
			say("download: no " + fileName);
			transfer(out, fileName, 0, 0, 0, 0, null);
			out.flush();
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		byte[] jpg = thumbnail(file);
		for (int sent = 0; sent < data.length; sent += CHUNK) {
			int packet = Math.min(CHUNK, data.length - sent);
			transfer(out, fileName, data.length, data.length - sent, packet, (sent + packet) * 100 / data.length, sent == 0 ? jpg : null);
			out.write(data, sent, packet);
		}
		transfer(out, fileName, data.length, 0, 0, 100, data.length == 0 ? jpg : null);
		out.flush();
		say("download: " + fileName + " " + data.length + " bytes");
	}

	static void transfer(DataOutputStream out, String name, int total, int remain, int packet, int progress, byte[] jpg) throws IOException {
		out.write(name(name));
		out.writeInt(total);
		out.writeInt(remain);
		out.writeInt(packet);
		out.writeInt(0);
		out.writeInt(progress);
		out.writeInt(jpg == null ? 0 : 1);
		out.writeInt(jpg == null ? 0 : jpg.length);
		if (jpg != null)
			out.write(jpg);
	}

	void event(int cmd, byte[] body, DataOutputStream out) throws IOException {
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(body));
		switch (cmd) {
		case 11:
			say("event start");
			events = out;
			daemon(() -> {
				try {
					while (events == out) {
						Thread.sleep(2000);
						synchronized (out) {
							header(out, 13, HEADER, 0, new int[0]);
						}
					}
				} catch (IOException | InterruptedException gone) {
				}
			});
			break;
		case 12:
			events = null;
			say("event stop");
			break;
		case 13:
			break;
		// LBS setup, start and stop (25 to 27) are only logged; no position data or JPEG is ever
		// sent back on the event connection.
		case 25:
			say("lbs setup: data interval " + data.readInt() + " jpg interval " + data.readInt() + " start " + data.readInt());
			break;
		case 26:
			say("lbs start");
			break;
		case 27:
			say("lbs stop");
			break;
		default:
			say("event command " + cmd + " ignored");
		}
	}

	static void header(DataOutputStream out, int cmd, int size, int info, int[] reserved) throws IOException {
		out.write(new byte[] {0x01, 0x02, 0x03, 0x13});
		out.writeInt(cmd);
		out.writeInt(size);
		out.writeInt(info);
		for (int i = 0; i < 8; i++)
			out.writeInt(i < reserved.length ? reserved[i] : 0);
		out.flush();
	}

	/** A new camera's setup: three empty 16-byte strings, then its 18 settings. */
	static byte[] defaultSetup() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.write(new byte[48]);
			for (int v : new int[] {2, 1, 1, 1, 2, 2, 1, 2, 1, 0, 2, 0, 4, 1, 50, 80, 2, 2})
				out.writeInt(v);
		} catch (IOException never) {
		}
		return bytes.toByteArray();
	}

	public int[] setupFields() throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(setup, 48, 72));
		int[] fields = new int[18];
		for (int i = 0; i < fields.length; i++)
			fields[i] = in.readInt();
		return fields;
	}

	static File[] listed(File dir, String suffix) {
		File[] found = dir.listFiles(f -> suffix == null ? f.isDirectory() : f.isFile() && f.getName().endsWith(suffix));
		if (found == null)
			return new File[0];
		Arrays.sort(found);
		return found;
	}

	static byte[] thumbnail(File avi) throws IOException {
		File jpg = new File(avi.getParent(), avi.getName().replace(".avi", ".jpg"));
		return jpg.isFile() ? Files.readAllBytes(jpg.toPath()) : null;
	}

	static byte[] name(String name) {
		return Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 32);
	}

	static String text(byte[] field) {
		String s = new String(field, StandardCharsets.US_ASCII);
		int end = s.indexOf('\0');
		return end < 0 ? s : s.substring(0, end);
	}

	static Thread daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
}
