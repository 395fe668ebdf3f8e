// Stand-in for the app's server (GET <base>/bplat/serviceEntrance.pz?1=1&class=C&method=M&...), which
// can't be had here: a small HTTP server on 127.0.0.1 (port 80, or -Dport=N) that hands each request to
// the handler registered for its class and method, on an in-memory store of records kept while it runs.
// What the real server sends out (SMS, mail, call-backs) goes to stdout and to the table "outbox".
package courierbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backend {

	/** A handler does one method's work and returns the reply, made with ok or fail. */
	public interface Handler {
		String handle(Request r);
	}

	/** The query of one request, decoded, with the fields of a multipart form that it posts. */
	public static class Request {
		public final Map<String, String> params;
		/** The posted files by field name; the file's name is that field's value in params. */
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(Map<String, String> params) {
			this.params = params;
		}

		/** The value, or "" when the client did not send it. */
		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	public static final int PORT = Integer.getInteger("port", 80);
	private static final Map<String, Handler> HANDLERS = new HashMap<String, Handler>();
	private static final Map<String, List<Map<String, String>>> TABLES = new HashMap<String, List<Map<String, String>>>();
	private static final Map<String, HttpHandler> CONTEXTS = new HashMap<String, HttpHandler>();
	private static HttpServer server;
	/** The address that the app's server name points at (stubs/hosts), else this machine's loopback. */
	static final String ADDRESS = address();

	private static String address() {
		try {
			return InetAddress.getByName("app.courier-service.example").getHostAddress();
		} catch (UnknownHostException e) {
			return "127.0.0.1";
		}
	}

	// One line per area: each area's class registers its handlers.
	static {
		SignInHandlers.register();
		OrderHandlers.register();
		MessageHandlers.register();
		WalletHandlers.register();
		AdminHandlers.register();
		BackgroundHandlers.register();
		StoreHandlers.register();
		ParcelHandlers.register();
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	public static void register(String cls, String method, Handler handler) {
		HANDLERS.put(cls + "." + method, handler);
	}

	/** Serves other paths of the same address (e.g. uploaded files). */
	public static void context(String path, HttpHandler handler) {
		CONTEXTS.put(path, handler);
	}

	/** Starts the server unless it runs in this JVM or a stand-in already serves the port. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(ADDRESS, PORT), 0);
		} catch (BindException e) {
			if (running()) {
				return;
			}
			throw e;
		}
		reset();
		s.createContext("/bplat/serviceEntrance.pz", Backend::serve);
		for (Map.Entry<String, HttpHandler> c : CONTEXTS.entrySet()) {
			s.createContext(c.getKey(), c.getValue());
		}
		s.start();
		server = s;
		System.out.println("[backend] serving http://" + ADDRESS + ":" + PORT + "/bplat/serviceEntrance.pz");
	}

	private static boolean running() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + ADDRESS + ":" + PORT
					+ "/bplat/serviceEntrance.pz?1=1").openConnection(Proxy.NO_PROXY);
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("{\"success\":");
			}
		} catch (IOException e) {
			return false;
		}
	}

	/** Empties the store and loads the seed (reference tables) again. */
	public static synchronized void reset() throws IOException {
		TABLES.clear();
		Path path = Paths.get("stubs/backend/courierbackend/seed.txt");
		InputStream in = Files.exists(path) ? Files.newInputStream(path) : Backend.class.getResourceAsStream("seed.txt");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] cells = line.split("\t");
				Map<String, String> rec = new LinkedHashMap<String, String>();
				for (int i = 1; i < cells.length; i++) {
					int eq = cells[i].indexOf('=');
					rec.put(cells[i].substring(0, eq), cells[i].substring(eq + 1));
				}
				table(cells[0]).add(rec);
			}
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		Request r = new Request(parse(ex.getRequestURI().getRawQuery()));
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			parts(ex.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9), r);
		}
		String reply;
		synchronized (Backend.class) {
			System.out.println("[backend] " + r.get("class") + "." + r.get("method") + " " + r.params);
			Handler handler = HANDLERS.get(r.get("class") + "." + r.get("method"));
			try {
				reply = handler == null ? fail("服务器不支持此操作") : handler.handle(r);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = fail("服务器处理出错");
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Splits on & and the first =; decodes valid %XX escapes as UTF-8 and + as a space, as a servlet
	 *  reads a query, and keeps everything else as sent. */
	static Map<String, String> parse(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				params.put(decode(pair), "");
			} else {
				params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	/** The parts of a multipart/form-data body: text fields into params, files into files. */
	private static void parts(byte[] body, String boundary, Request r) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "\r\n--" + boundary;
		int start = s.indexOf(delimiter.substring(2));
		while (start >= 0 && !s.startsWith("--", start + delimiter.length() - 2)) {
			int head = s.indexOf("\r\n", start) + 2;
			int data = s.indexOf("\r\n\r\n", head) + 4;
			int end = s.indexOf(delimiter, data);
			int name = s.indexOf("name=\"", head) + 6;
			byte[] value = Arrays.copyOfRange(body, data, end);
			int file = s.substring(head, data).indexOf("filename=\"");
			if (file >= 0) {
				r.files.put(s.substring(name, s.indexOf('"', name)), value);
				value = s.substring(head + file + 10, s.indexOf('"', head + file + 10)).getBytes(StandardCharsets.ISO_8859_1);
			}
			r.params.put(s.substring(name, s.indexOf('"', name)), new String(value, StandardCharsets.UTF_8));
			start = end + 2;
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				bytes.write(' ');
			} else if (c <= 0xFF) {
				bytes.write(c);
			} else {
				bytes.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	// ---- the store ----

	public static synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = TABLES.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			TABLES.put(name, t);
		}
		return t;
	}

	/** The records of the table whose fields equal the given field/value pairs. */
	public static List<Map<String, String>> select(String name, String... fieldsAndValues) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> rec : table(name)) {
			boolean match = true;
			for (int i = 0; i < fieldsAndValues.length; i += 2) {
				match &= fieldsAndValues[i + 1].equals(rec.get(fieldsAndValues[i]));
			}
			if (match) {
				found.add(rec);
			}
		}
		return found;
	}

	/** The first record of select, or null. */
	public static Map<String, String> find(String name, String... fieldsAndValues) {
		List<Map<String, String>> found = select(name, fieldsAndValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A record from field/value pairs, in that order. */
	public static Map<String, String> record(String... fieldsAndValues) {
		Map<String, String> rec = new LinkedHashMap<String, String>();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			rec.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		return rec;
	}

	/** A new record id, always 32 hex characters (some screens join ids with nothing between them). */
	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Now as yyyy-MM-dd HH:mm:ss, the form the screens parse. */
	public static String now() {
		return now("yyyy-MM-dd HH:mm:ss");
	}

	public static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** What the real server would send out (type "sms", "mail", ...): logged and kept in "outbox". */
	public static void outbox(String type, String to, String content) {
		System.out.println("[backend] outbox " + type + " to " + to + ": " + content);
		table("outbox").add(record("id", newId(), "type", type, "to", to, "content", content, "create_date", now()));
	}

	// ---- replies ----

	public static String ok(Object data) {
		return ok("", data);
	}

	public static String ok(String message, Object data) {
		return "{\"success\":true,\"message\":" + json(message) + ",\"data\":" + json(data) + "}";
	}

	public static String fail(String message) {
		return "{\"success\":false,\"message\":" + json(message) + ",\"data\":\"\"}";
	}

	/** Compact JSON of maps, collections and values; values (null as "") are written as strings. */
	public static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			for (Object item : (Collection<?>) o) {
				sb.append(sb.length() > 1 ? "," : "").append(json(item));
			}
			sb.append(']');
		} else {
			String s = o == null ? "" : o.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb.toString();
	}
}
