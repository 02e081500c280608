// Stand-in for the LBS report server (a remote service that can't be had here): an HTTP server on
// 127.0.0.1 that records each /report request and answers with what it recorded, the unit ID and
// the position read from the query.
// Start: java stubs/server/lbs/LbsServer.java <port>
package lbs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LbsServer {
	public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
	final HttpServer server;

	public LbsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/report", exchange -> {
			Map<String, String> report = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					report.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			reports.add(report);
			byte[] answer = ("recorded unitID=" + report.get("unitID") + " gpsLat=" + report.get("gpsLat")
					+ " gpsLong=" + report.get("gpsLong")).getBytes(StandardCharsets.UTF_8);
			System.out.println(new String(answer, StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		LbsServer lbs = new LbsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("LBS server listening on 127.0.0.1:" + lbs.port());
	}
}
