// Replacement for the music server: the user/site API, the admin artists API and the media
// files over HTTP on 127.0.0.1:port, and the search websocket on 127.0.0.1:(port+1)/realtime.
// Start: java musicserver.MusicServer [port]  (default 8080); tests: MusicServer.start(port).
package musicserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Store store = new Store();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final HttpServer http;
	private final SearchSocket search;

	private MusicServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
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
		pool.shutdown();
	}

	// A port whose next port is free too.
	public static int freePort() throws IOException {
		while (true) {
			try (ServerSocket a = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
				int port = a.getLocalPort();
				if (port < 65535) {
					try (ServerSocket b = new ServerSocket(port + 1, 0, InetAddress.getLoopbackAddress())) {
						return port;
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("Music server on http://127.0.0.1:" + port + "/ and ws://127.0.0.1:" + (port + 1) + "/realtime");
	}

	// Query parameters plus the body, form-encoded or JSON.
	static Map<String, List<String>> params(String query, String body) {
		Map<String, List<String>> p = new LinkedHashMap<String, List<String>>();
		if (body.trim().startsWith("{")) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
				List<String> values = new ArrayList<String>();
				for (JsonElement v : e.getValue().isJsonArray() ? e.getValue().getAsJsonArray() : List.of(e.getValue())) {
					values.add(v.isJsonPrimitive() ? v.getAsString() : v.toString());
				}
				p.put(e.getKey(), values);
			}
		}
		for (String pair : ((query == null ? "" : query) + "&" + (body.trim().startsWith("{") ? "" : body)).split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
				p.computeIfAbsent(key, k -> new ArrayList<String>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return p;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, List<String>> p = params(ex.getRequestURI().getRawQuery(), body);
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			String type = path.replaceAll(".*\\.", "");
			if (type.matches("png|jpe?g")) {
				send(ex, 200, "image/png", Media.png(path));
				return;
			}
			if (type.matches("wav|mp3")) {
				send(ex, 200, "audio/wav", Media.wav());
				return;
			}
			Object out = answer(path, p, base);
			send(ex, out == null ? 404 : 200, "application/json; charset=utf-8",
					GSON.toJson(out == null ? Store.map("error", "Not found") : out).getBytes(StandardCharsets.UTF_8));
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
			return store.addPlaylist(p, base);
		case "user/modifyPlaylist":
			return store.modifyPlaylist(p);
		case "user/removePlaylist":
			return store.removePlaylist(p);
		case "user/getPlaylists":
			return store.getPlaylists(p, base);
		case "user/getPlaylistData":
			return store.getPlaylistData(p, base);
		case "user/toggleFavorite":
			return store.toggleFavorite(p);
		case "user/getUserFavorites":
			return store.getUserFavorites(p, base);
		case "site/getDiscoverSectionDetails/top":
			return store.section("top");
		case "site/getDiscoverSectionDetails/moods":
			return store.section("moods");
		case "admin/artists.json":
			return store.artists();
		case "facebook/me":
			return store.facebookMe(p);
		}
		if (path.startsWith("site/getPlaylist/")) {
			return store.list(path.substring(17), base);
		}
		if (path.startsWith("admin/artists/")) {
			String id = path.substring(14);
			return id.endsWith(".json") ? store.artistAlbums(id.substring(0, id.length() - 5), base) : store.album(id, base);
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
