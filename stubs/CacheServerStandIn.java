/*
 * Stand-in for the cache server, for runs on this machine (not the real server).
 * It takes what HotelFeedCacheUploader sends: POST /cache?key=K&handler=H&method=put, storing the
 * request's body in memory under H and K, answering a line that names what it stored and
 * printing each store.
 * Run: java stubs/CacheServerStandIn.java <port>
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheServerStandIn {
	static final Map<String, String> store = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/cache", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String field : (raw == null ? "" : raw).split("&")) {
				String[] kv = field.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String key = query.get("key"), handler = query.get("handler");
			int status = 200;
			String reply;
			if ("put".equals(query.get("method")) && key != null && handler != null) {
				store.put(handler + "/" + key, body);
				reply = "stored " + handler + "/" + key + " (" + body.length() + " chars)";
				System.out.println(reply + "; " + store.size() + " entries");
			} else {
				status = 400;
				reply = "error: expected key, handler and method=put";
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("Cache server stand-in listening on port " + args[0]);
	}
}
