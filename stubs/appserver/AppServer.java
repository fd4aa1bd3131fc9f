// Stand-in for the app's server (its backend, its image host and its result-image host; not to be
// had here): a small HTTP server on loopback doing the work the app asks of it. See README.md.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServer {

	private final HttpServer server;
	private final AtomicInteger lastSession = new AtomicInteger();
	// The picked friends' ids and the ranking's step, per session id
	private final Map<Integer, List<String>> picks = new ConcurrentHashMap<Integer, List<String>>();
	private final Map<Integer, Integer> steps = new ConcurrentHashMap<Integer, Integer>();

	private AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	/** Starts on a free loopback port and points the app's host settings at it. */
	public static AppServer start() throws IOException {
		AppServer appServer = new AppServer();
		String host = "http://127.0.0.1:" + appServer.server.getAddress().getPort();
		for (String setting : new String[] { "bf.backend", "bf.images", "bf.results" }) {
			System.setProperty(setting, host);
		}
		return appServer;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], "UTF-8"));
		}
		String sid = query.get("sid");
		Integer session = sid == null || !sid.matches("\\d+") ? null : Integer.valueOf(sid);
		if (path.equals("/bf/start.php")) {
			int newSession = lastSession.incrementAndGet();
			String fuids = query.getOrDefault("fuids", "");
			picks.put(newSession, fuids.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(fuids.split(",")));
			steps.put(newSession, 0);
			json(exchange, new JSONObject().put("sid", newSession));
		} else if (path.equals("/bf/get_step.php") && session != null && steps.containsKey(session)) {
			json(exchange, new JSONObject().put("step", steps.merge(session, 33, (step, more) -> Math.min(step + more, 99))));
		} else if (path.equals("/bf/get_result.php") && session != null && picks.containsKey(session)) {
			List<String> ids = picks.get(session);
			JSONObject fans = new JSONObject();
			for (int i = 0; i < Math.min(ids.size(), 20); i++) {
				fans.put(String.valueOf(i + 1), ids.get(i));
			}
			json(exchange, new JSONObject().put("fans", ids.isEmpty() ? new JSONArray() : fans));
		} else if (path.equals("/bf/bestfriends.php") && query.containsKey("uids")) {
			png(exchange, query.get("uids").split(","));
		} else if (path.matches("/bf_images/\\d{6}_[^_/]+_\\d+")) {
			png(exchange, path.split("_")[2]);
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void json(HttpExchange exchange, JSONObject body) throws IOException {
		send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	// A picture of one colour block per id, the colour made from the id
	private static void png(HttpExchange exchange, String... ids) throws IOException {
		BufferedImage image = new BufferedImage(64 * ids.length, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		for (int i = 0; i < ids.length; i++) {
			graphics.setColor(new Color(ids[i].hashCode() * 0x9E3779B1));
			graphics.fillRect(64 * i, 0, 64, 64);
		}
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		send(exchange, 200, "image/png", out.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
