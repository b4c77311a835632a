// Stand-in for the public server listing that unnamed/HeartbeatTask posts its heartbeat to, for
// local runs and tests only; it is not part of the server.
// Start it with: java stubs/ListingServer.java [port]   (default port 8089, bound to 127.0.0.1)
// then point the server's heartbeat-url setting at http://127.0.0.1:<port>/heartbeat.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class ListingServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ListingServer::handle);
		http.start();
		System.out.println("Listing stand-in on http://127.0.0.1:" + port + "/heartbeat");
	}

	private static void handle(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			ex.sendResponseHeaders(405, -1);
			ex.close();
			return;
		}
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		try {
			for (String pair : body.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			String error = check(form);
			reply = error != null ? "Invalid heartbeat: " + error : id(form);
		} catch (IllegalArgumentException e) {
			reply = "Invalid heartbeat: malformed form body";
		}
		System.out.println(body + " -> " + reply);
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Returns the reason the heartbeat is invalid, or null when it is acceptable. */
	private static String check(Map<String, String> form) {
		for (String field : new String[] { "name", "port", "salt", "max", "players", "public" })
			if (form.get(field) == null || form.get(field).trim().isEmpty())
				return (form.containsKey(field) ? "empty " : "missing ") + field;
		Integer port = number(form.get("port")), max = number(form.get("max")), players = number(form.get("players"));
		if (port == null || port < 1 || port > 65535)
			return "bad port " + form.get("port");
		if (max == null || max < 1)
			return "bad max " + form.get("max");
		if (players == null || players < 0 || players > max)
			return "bad players " + form.get("players");
		if (!form.get("public").equals("true") && !form.get("public").equals("false"))
			return "bad public " + form.get("public");
		return null;
	}

	private static Integer number(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The ID depends only on name, port and salt, so it stays the same on every beat. */
	private static String id(Map<String, String> form) {
		try {
			String key = form.get("name").trim() + ":" + Integer.parseInt(form.get("port").trim()) + ":" + form.get("salt");
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(hash).substring(0, 32);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
