// Stand-in for the app's web API (PApi), which can't be had here: answers GetTranslates and SetLocation from its own data files.
package webapi;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;

public final class ApiServer {
	private final Map<String, String> md5s = new HashMap<>(); // user -> hex MD5 of password
	private final List<String[]> points = rows("points.tsv"), translations = rows("translations.tsv");
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final HttpServer http;

	private ApiServer(int port) throws Exception {
		for (String[] u : rows("users.tsv")) {
			StringBuilder h = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(u[1].getBytes(UTF_8))) h.append(String.format("%02x", b));
			md5s.put(u[0], h.toString());
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("cannot start ApiServer", e);
		}
	}

	public String address() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

	private static List<String[]> rows(String name) throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("/webapi/" + name);
		if (in == null) throw new FileNotFoundException("/webapi/" + name + " on the class path");
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF_8))) {
			r.readLine(); // header
			for (String l; (l = r.readLine()) != null; ) if (!l.isBlank()) rows.add(l.replace("\r", "").split("\t", -1));
		}
		return rows;
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String body, type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
			String usn = ex.getRequestHeaders().getFirst("X-Usn"), pwd = ex.getRequestHeaders().getFirst("X-Pwd");
			boolean tr = path.equals("/PApi/GetTranslates"), anon = usn == null || usn.isEmpty();
			if (!tr && !path.equals("/PApi/SetLocation")) { code = 404; body = ""; }
			else if (anon ? !tr : pwd == null || !pwd.equalsIgnoreCase(md5s.get(usn))) {
				body = "Unauthorized"; type = "text/plain; charset=utf-8";
			} else {
				Map<String, String> q = new HashMap<>();
				for (String p : raw == null ? new String[0] : raw.split("&")) {
					String[] kv = p.split("=", 2);
					q.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
				}
				body = tr ? translates(q.get("language")) : location(q.get("Longitude"), q.get("Latitude"));
			}
		} catch (IllegalArgumentException | NullPointerException e) { // bad query or coordinates
			code = 400; body = "";
		}
		byte[] bytes = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
	}

	private String translates(String language) {
		StringJoiner j = new StringJoiner(",", "[", "]");
		for (String[] t : translations)
			if (t[1].equals(language)) j.add("{\"ID\":" + t[0] + ",\"TransKey\":" + str(t[2]) + ",\"TransValue\":" + str(t[3]) + "}");
		return j.toString();
	}

	private String location(String lonText, String latText) {
		double lon = Double.parseDouble(lonText), lat = Double.parseDouble(latText), best = 200;
		if (!Double.isFinite(lon) || !Double.isFinite(lat)) throw new IllegalArgumentException();
		String[] near = null;
		for (String[] p : points) { // haversine
			double f1 = Math.toRadians(lat), f2 = Math.toRadians(Double.parseDouble(p[2]));
			double dl = Math.toRadians(Double.parseDouble(p[3]) - lon), s1 = Math.sin((f2 - f1) / 2), s2 = Math.sin(dl / 2);
			double d = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(s1 * s1 + Math.cos(f1) * Math.cos(f2) * s2 * s2)));
			if (d <= best) { near = p; best = d; }
		}
		return near == null ? "" : "{\"ID\":" + near[0] + ",\"Title\":" + str(near[1]) + ",\"Distance\":" + best + "}";
	}

	private static String str(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : c);
		return b.append('"').toString();
	}
}
