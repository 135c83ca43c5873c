/*
 * Stand-in for the shop's server (not rebuilt): a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's /mapi.php?fun=... calls (GET query or POST form)
 * in the envelope the app reads: {"status":{"code":1 or another number,"msg":"..."},"val":...,"page":{...}}.
 * It starts from the data file beside it (shop.json) and keeps what the app changes while it runs.
 * Each fun computes its answer from the request and that data. Image fields in the data name
 * files as "{img}/name.png"; they are answered as URLs on this server, which serves a plain
 * placeholder image for them. An ad with pages is served as a plain HTML page under /ad/ (see
 * CatalogFuns.adPage); "{site}" in the data is this server's address.
 *
 * Run: mvn -q exec:java -Dexec.mainClass=server.ShopServer -Dexec.args=PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ShopServer {

	/** One fun of mapi.php: its answer's val, or a Failure for a status other than 1. */
	public interface Fun {
		Object call(Req req) throws Failure;
	}

	/** An answer with a status code other than 1. */
	public static class Failure extends Exception {
		final int code;

		public Failure(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A request's parameters, and the page object its answer may carry. */
	public static class Req {
		final Map<String, String> params;
		JSONObject page;

		Req(Map<String, String> params) {
			this.params = params;
		}

		public String str(String name) {
			return params.get(name);
		}

		/** The named parameter, or a Failure that says it is missing. */
		public String need(String name) throws Failure {
			String value = params.get(name);
			if (value == null || value.length() == 0) {
				throw new Failure(2, "缺少参数 " + name);
			}
			return value;
		}

		public int num(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		/** The page of items that "page" and "size" ask for; the answer's page tells the totals. */
		public JSONArray page(List<JSONObject> items, int defaultSize) {
			int size = Math.max(1, num("size", defaultSize));
			int current = Math.max(1, num("page", 1));
			JSONArray out = new JSONArray();
			for (int i = (current - 1) * size; i < Math.min(items.size(), current * size); i++) {
				out.put(items.get(i));
			}
			page = new JSONObject();
			try {
				page.put("page", current).put("size", size).put("total", items.size())
						.put("count", (items.size() + size - 1) / size);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return out;
		}
	}

	final JSONObject data;
	private final Map<String, Fun> funs = new HashMap<String, Fun>();
	private final HttpServer http;
	final List<String> log = new ArrayList<String>();
	/** Pictures the app uploaded, by name: served at /upload/<name>. */
	final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

	public ShopServer(int port) throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		AccountFuns.register(this);
		CatalogFuns.register(this);
		OrderFuns.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
	}

	private static File dataFile() {
		File file = new File("stubs/server/shop.json");
		return file.exists() ? file : new File(System.getProperty("shop.data", "shop.json"));
	}

	/** Starts a server on the port (0 takes a free one). */
	public static ShopServer start(int port) throws IOException {
		ShopServer server = new ShopServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void register(String fun, Fun handler) {
		funs.put(fun, handler);
	}

	/** The handler registered for a fun, so that a test can wrap it or put it back. */
	public Fun fun(String name) {
		return funs.get(name);
	}

	/** The rows of one table of the data. */
	public List<JSONObject> table(String name) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray array = data.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			rows.add(array.optJSONObject(i));
		}
		return rows;
	}

	/** Adds a row to a table and gives it the next id under idField. */
	public synchronized JSONObject insert(String name, String idField, JSONObject row) throws JSONException {
		int next = 1;
		for (JSONObject existing : table(name)) {
			next = Math.max(next, existing.optInt(idField) + 1);
		}
		row.put(idField, next);
		if (!data.has(name)) {
			data.put(name, new JSONArray());
		}
		data.getJSONArray(name).put(row);
		return row;
	}

	/** Removes the rows of a table that match; gives how many went. */
	public synchronized int delete(String name, Filter filter) throws JSONException {
		JSONArray kept = new JSONArray();
		int removed = 0;
		for (JSONObject row : table(name)) {
			if (filter.matches(row)) {
				removed++;
			} else {
				kept.put(row);
			}
		}
		data.put(name, kept);
		return removed;
	}

	public interface Filter {
		boolean matches(JSONObject row);
	}

	/** The first row of a table whose field has the value (compared as text), or null. */
	public JSONObject find(String name, String field, Object value) {
		for (JSONObject row : table(name)) {
			if (String.valueOf(value).equals(row.optString(field))) {
				return row;
			}
		}
		return null;
	}

	/** What the server wrote to its log: each mapi.php request line, and codes it would have sent by SMS or mail. */
	public synchronized List<String> log() {
		return new ArrayList<String>(log);
	}

	synchronized void log(String line) {
		log.add(line);
		System.out.println("[shop] " + line);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/img/")) {
			BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
			int colour = 0xff000000 | (path.hashCode() & 0x7f7f7f) | 0x404040;
			for (int x = 0; x < 60; x++) {
				for (int y = 0; y < 60; y++) {
					image.setRGB(x, y, colour);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, 200, "image/png", png.toByteArray());
			return;
		}
		if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
			send(exchange, 200, "image/" + path.substring(path.indexOf('.') + 1), uploads.get(path.substring(8)));
			return;
		}
		if (path.startsWith("/ad/")) {
			String page = CatalogFuns.adPage(this, path.substring(4));
			byte[] html = (page == null ? "not found" : sited(page)).getBytes(StandardCharsets.UTF_8);
			send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8", html);
			return;
		}
		if (!path.endsWith("mapi.php")) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (this) {
			log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		}
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		parse(body.toString("UTF-8"), params);
		String answer = sited(answer(params).toString());
		send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/** The text with the data's {img} and {site} names made URLs on this server. */
	private String sited(String text) {
		return text.replace("{img}", "http://localhost:" + port() + "/img").replace("{site}", "http://localhost:" + port());
	}

	/** The envelope for one request. */
	synchronized JSONObject answer(Map<String, String> params) {
		JSONObject out = new JSONObject();
		try {
			Fun fun = funs.get(params.get("fun"));
			Req req = new Req(params);
			JSONObject status = new JSONObject();
			out.put("status", status);
			try {
				if (fun == null) {
					throw new Failure(404, "unknown fun " + params.get("fun"));
				}
				Object val = fun.call(req);
				status.put("code", 1).put("msg", "成功");
				out.put("val", val == null ? JSONObject.NULL : val);
				if (req.page != null) {
					out.put("page", req.page);
				}
			} catch (Failure f) {
				status.put("code", f.code).put("msg", f.getMessage());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private static void parse(String raw, Map<String, String> into) throws IOException {
		if (raw == null || raw.length() == 0) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (key.length() > 0) {
				into.put(key, value);
			}
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("shop server on http://127.0.0.1:" + server.port() + "/mapi.php");
	}
}
