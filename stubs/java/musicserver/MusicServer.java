// Replacement for the music server: user/site API, admin artists API and media over HTTP on
// 127.0.0.1:port, search websocket on 127.0.0.1:(port+1)/realtime.
// Start: java musicserver.MusicServer [port] (default 8080); tests: MusicServer.start(port).
package musicserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MusicServer {

	static final Gson GSON = new Gson();

	private final Store store = new Store();
	private final HttpServer http;
	private final SearchSocket search;

	private MusicServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		search = new SearchSocket(port, store);
		try {
			search.startAndWait();
		} catch (Exception e) {
			stop();
			throw e;
		}
	}

	public static MusicServer start(int port) throws Exception {
		return new MusicServer(port);
	}

	public void stop() throws InterruptedException {
		http.stop(0);
		search.stop(1000);
	}

	// A port P with P and P+1 free.
	public static int freePort() throws IOException {
		while (true) {
			try (ServerSocket a = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
				try (ServerSocket b = new ServerSocket(a.getLocalPort() + 1, 0, InetAddress.getLoopbackAddress())) {
					return a.getLocalPort();
				} catch (IOException | IllegalArgumentException e) {
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("Music server on http://127.0.0.1:" + port + "/ and ws://127.0.0.1:" + (port + 1) + "/realtime");
	}

	// Query parameters plus the body, form-encoded or JSON (arrays give several values).
	static Map<String, List<String>> params(String query, String body) {
		Map<String, List<String>> p = new LinkedHashMap<String, List<String>>();
		boolean json = body.trim().startsWith("{");
		if (json) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
				List<String> values = new ArrayList<String>();
				for (JsonElement v : e.getValue().isJsonArray() ? e.getValue().getAsJsonArray() : List.of(e.getValue())) {
					values.add(v.getAsString());
				}
				p.put(e.getKey(), values);
			}
		}
		for (String pair : ((query == null ? "" : query) + "&" + (json ? "" : body)).split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				p.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<String>())
						.add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return p;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, List<String>> p = params(ex.getRequestURI().getRawQuery(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (path.matches(".*\\.(png|jpe?g)")) {
				send(ex, 200, "image/png", Media.png(path.substring(path.lastIndexOf('/') + 1)));
			} else if (path.matches(".*\\.(wav|mp3)")) {
				send(ex, 200, "audio/wav", Media.wav());
			} else {
				Object out = answer(path, p, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
				send(ex, out == null ? 404 : 200, "application/json; charset=utf-8", GSON.toJson(out == null ? Store.map("error", "Not found") : out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 400, "application/json; charset=utf-8", GSON.toJson(Store.map("error", "Bad request")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object answer(String path, Map<String, List<String>> p, String base) {
		switch (path) {
		case "user/signupUser":
			return store.signup(p);
		case "user/loginUser":
			return store.login(p);
		case "user/loginWithFacebook":
			return store.loginWithFacebook(p);
		case "user/addPlaylist":
			return store.addPlaylist(p);
		case "user/modifyPlaylist":
			return store.modifyPlaylist(p);
		case "user/removePlaylist":
			return store.removePlaylist(p);
		case "user/getPlaylists":
			return store.getPlaylists(p);
		case "user/getPlaylistData":
			return store.getPlaylistData(p, base);
		case "user/toggleFavorite":
			return store.toggleFavorite(p);
		case "user/getUserFavorites":
			return store.getUserFavorites(p, base);
		case "admin/artists.json":
			return store.artists();
		case "facebook/me":
			return store.facebookMe(p);
		}
		if (path.startsWith("site/getDiscoverSectionDetails/")) {
			return store.section(path.substring(31), null, base);
		}
		if (path.startsWith("site/getPlaylist/")) {
			return store.section(null, path.substring(17), base);
		}
		if (path.startsWith("admin/artists/")) {
			String id = path.substring(14);
			return id.endsWith(".json") ? store.albums(id.substring(0, id.length() - 5), null, base) : store.albums(null, id, base);
		}
		return null;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
