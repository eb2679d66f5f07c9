package stubs.pusher;

import com.pusher.java_websocket.SSLSocketChannel2;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.DefaultSSLWebSocketServerFactory;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.google.GoogleServer;

/**
 * Replacement for Pusher's WebSocket service (protocol 5) that pusher-java-client reaches at
 * wss://ws-{cluster}.pusher.com:443/app/{key}: pusher:connection_established with a socket id,
 * pusher:subscribe answered by pusher_internal:subscription_succeeded, pusher:ping by pusher:pong;
 * {@link #trigger} sends an event to every connection subscribed to its channel, as Pusher's HTTP
 * API does for the backend. Serves WSS on 127.0.0.2:443 (127.0.0.1:443 is the Google
 * replacement's) with the certificate for ws-eu.pusher.com in stubs/pusher/pusher.p12; the client
 * JVM resolves the name through stubs/google/hosts and trusts the certificate through
 * stubs/google/maps.p12. Paths are relative to the project root (the working directory under Maven).
 */
public final class PusherServer {
    public static final String HOST = "127.0.0.2";
    public static final int PORT = 443;
    public static final String KEY_STORE_FILE = "stubs/pusher/pusher.p12";
    public static final String KEY_STORE_PASSWORD = "pusherstub";

    private static Socket server;

    private PusherServer() {
    }

    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) {
            return;
        }
        Socket s = new Socket(GoogleServer.serverContext(KEY_STORE_FILE, KEY_STORE_PASSWORD));
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = null;
        }
    }

    /** Sends the event with its JSON data to the channel's subscribers; does nothing when not started. */
    public static void trigger(String channel, String event, JSONObject data) {
        Socket s = server;
        if (s == null) {
            return;
        }
        String message = message(event, channel, data.toString());
        for (Map.Entry<WebSocket, Set<String>> entry : s.subscriptions.entrySet()) {
            if (entry.getValue().contains(channel) && entry.getKey().isOpen()) {
                entry.getKey().send(message);
            }
        }
    }

    /** How many open connections are subscribed to the channel. */
    public static int subscribers(String channel) {
        Socket s = server;
        int count = 0;
        if (s != null) {
            for (Map.Entry<WebSocket, Set<String>> entry : s.subscriptions.entrySet()) {
                count += entry.getValue().contains(channel) && entry.getKey().isOpen() ? 1 : 0;
            }
        }
        return count;
    }

    /** A protocol message: data is a JSON string; channel is left out when null. */
    private static String message(String event, String channel, String data) {
        try {
            JSONObject message = new JSONObject().put("event", event).put("data", data);
            return (channel == null ? message : message.put("channel", channel)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static final class Socket extends WebSocketServer {
        /** The channels each open connection subscribed to. */
        final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
        private final AtomicLong nextSocketId = new AtomicLong(1);

        Socket(SSLContext sslContext) {
            super(new InetSocketAddress(HOST, PORT));
            setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext) {
                @Override
                public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
                    SSLEngine engine = sslcontext.createSSLEngine();
                    engine.setUseClientMode(false);
                    // this version's SSLSocketChannel2 stalls in a TLS 1.3 handshake
                    engine.setEnabledProtocols(new String[] {"TLSv1.2"});
                    // closing the channel shuts its executor down, so each connection gets its own
                    return new SSLSocketChannel2(channel, engine, Executors.newSingleThreadExecutor(), key);
                }
            });
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            subscriptions.put(conn, ConcurrentHashMap.newKeySet());
            String socketId = nextSocketId.getAndIncrement() + "." + System.identityHashCode(conn);
            conn.send(message("pusher:connection_established", null,
                    "{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}"));
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            try {
                JSONObject message = new JSONObject(text);
                String event = message.optString("event");
                JSONObject data = message.optJSONObject("data");
                String channel = data == null ? "" : data.optString("channel");
                Set<String> channels = subscriptions.get(conn);
                if ("pusher:subscribe".equals(event) && channels != null) {
                    channels.add(channel);
                    conn.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
                } else if ("pusher:unsubscribe".equals(event) && channels != null) {
                    channels.remove(channel);
                } else if ("pusher:ping".equals(event)) {
                    conn.send(message("pusher:pong", null, "{}"));
                }
            } catch (JSONException e) {
                conn.send(message("pusher:error", null, "{\"message\":\"Invalid JSON\",\"code\":null}"));
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            subscriptions.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            System.out.println("[pusher] " + (conn == null ? "server" : conn.getRemoteSocketAddress()) + ": " + e);
        }
    }
}
