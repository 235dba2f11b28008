/*
 * Stand-in for the servers the app and its player library call (the VOD API, sign-in, ads, the app version
 * service, Twitter OAuth and the video platform): a loopback HTTP server whose answers are computed from the
 * data in stubs/server/data.json and the request. Tests start it in-process; main runs it alone.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	private static HttpServer server;
	private static JsonObject data;

	/** Starts the server once per JVM (later calls do nothing). */
	public static synchronized void start() throws IOException {
		if (server == null) {
			File file = new File("stubs/server/data.json");
			data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			server.setExecutor(Executors.newCachedThreadPool());
			PlayerApi.register(server, data);
			VodApi.register(server, data);
			server.start();
		}
	}

	public static JsonObject data() {
		return data;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Stand-in server on " + BASE);
	}

	/** Query string (and, for a form POST, the body, in the charset its Content-Type names, else UTF-8) as a map. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params, "UTF-8");
		if ("POST".equals(exchange.getRequestMethod())) {
			Matcher charset = Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
			String nome = charset.find() ? charset.group(1) : "UTF-8";
			parse(new String(body(exchange.getRequestBody()), nome), params, nome);
		}
		return params;
	}

	private static void parse(String query, Map<String, String> into, String charset) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
	}

	/** The method the app means: POST with X-HTTP-Method-Override counts as that method. */
	public static String method(HttpExchange exchange) {
		String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		return override != null ? override.toUpperCase() : exchange.getRequestMethod();
	}

	private static byte[] body(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void json(HttpExchange exchange, int status, Object body) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}
}
