// Replacement for the music server: the search websocket, ws://127.0.0.1:(port+1)/realtime.
package musicserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

class SearchSocket extends WebSocketServer {

	private final Store store;
	private final String base;
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Exception failure;

	SearchSocket(int httpPort, Store store) {
		super(new InetSocketAddress("127.0.0.1", httpPort + 1));
		this.store = store;
		base = "http://127.0.0.1:" + httpPort + "/";
		setReuseAddr(true);
	}

	void startAndWait() throws Exception {
		start();
		if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
			throw new IOException("Search socket did not start", failure);
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		if (!handshake.getResourceDescriptor().startsWith("/realtime")) {
			conn.close(1008, "Unknown path");
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		try {
			JsonObject o = JsonParser.parseString(message).getAsJsonObject();
			if ("search".equals(o.get("command").getAsString())) {
				conn.send(MusicServer.GSON.toJson(store.search(o.get("message").getAsString(), base)));
			}
		} catch (RuntimeException e) {
			conn.send(MusicServer.GSON.toJson(Store.map("error", "Bad request")));
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		if (conn == null) {
			failure = e;
			started.countDown();
		}
	}
}
