/*
 * Serves SignalR negotiate and the hub's WebSocket on plain sockets, but it never sends the ping
 * records (type 6) that a SignalR server sends every 15 seconds by default, so a connection gets
 * nothing until it subscribes and ticks start.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the SignalR quote hub behind BiquoteRealtimeSource: POST .../negotiate hands out a
 * connection token, the WebSocket at ...?id=token speaks the SignalR JSON protocol (records end
 * with U+001E; the {"protocol":"json","version":1} handshake is answered with {}), and after a
 * Subscribe invocation it pushes a ReceiveTick invocation for each subscribed symbol about once a
 * second, priced by the shared {@link Market}. Pings are ignored; close frames are answered.
 * Plain sockets, since the JDK's HTTP server cannot hand over a connection for WebSocket.
 */
public final class QuoteHub {
    private static final String RS = "\u001e";
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final Market market;
    private final Set<String> pendingTokens = ConcurrentHashMap.newKeySet();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService pusher = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stub-hub-push"));
    private ServerSocket server;

    public QuoteHub(Market market) { this.market = market; }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    daemon(() -> serve(s), "stub-hub-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-hub-accept").start();
        pusher.scheduleAtFixedRate(this::push, 1, 1, TimeUnit.SECONDS);
        return server.getLocalPort();
    }

    /** Closes every socket with 1001 (going away), so clients reconnect to a new hub. */
    public void stop() throws IOException {
        pusher.shutdownNow();
        server.close();
        for (Connection c : connections) c.close(1001);
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String[] head = readHead(in).split("\r\n");
            String[] line = head[0].split(" ");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < head.length; i++) {
                int colon = head[i].indexOf(':');
                if (colon > 0) headers.put(head[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), head[i].substring(colon + 1).trim());
            }
            String target = line[1], path = target.split("\\?")[0];
            Map<String, String> query = new HashMap<>();
            if (target.contains("?")) {
                for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            OutputStream out = socket.getOutputStream();
            // The negotiateVersion query is ignored and version 1 with a connectionToken is always
            // returned, whereas a SignalR server answers without negotiateVersion in version 0
            // form, with only a connectionId.
            if (line[0].equals("POST") && path.endsWith("/negotiate")) {
                in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String id = UUID.randomUUID().toString(), token = UUID.randomUUID().toString();
                pendingTokens.add(token);
                respond(socket, "200 OK", Json.write(Json.obj("negotiateVersion", 1, "connectionId", id, "connectionToken", token,
                    "availableTransports", List.of(Json.obj("transport", "WebSockets", "transferFormats", List.of("Text", "Binary"))))));
            } else if (line[0].equals("GET") && "websocket".equalsIgnoreCase(headers.get("upgrade"))
                && pendingTokens.remove(query.getOrDefault("id", ""))) {
                // Sec-WebSocket-Version is never checked, unlike an RFC 6455 server, which refuses
                // versions other than 13 with 426 and a Sec-WebSocket-Version header.
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((headers.get("sec-websocket-key") + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Connection c = new Connection(socket);
                connections.add(c);
                c.readLoop();
            } else {
                respond(socket, "404 Not Found", "Not found");
            }
        } catch (IOException | RuntimeException | NoSuchAlgorithmException e) {
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    private static void respond(Socket socket, String status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length
            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.close();
    }

    /** Reads the request line and headers byte by byte, leaving any WebSocket frames unread. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0, b;
        while (matched < 4) {
            if ((b = in.read()) < 0) throw new EOFException();
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    /** One ReceiveTick record per subscribed symbol, each built once per round for all connections. */
    private void push() {
        Map<String, String> records = new HashMap<>();
        for (Connection c : connections) {
            StringBuilder sb = new StringBuilder();
            for (String symbol : c.subscribed) {
                if (!market.has(symbol)) continue;
                sb.append(records.computeIfAbsent(symbol, k ->
                    Json.write(Json.obj("type", 1, "target", "ReceiveTick", "arguments", List.of(market.tickDto(k)))) + RS));
            }
            if (sb.length() > 0) c.sendText(sb.toString());
        }
    }

    /** One WebSocket: frames read here, writes serialized since the pusher writes too. */
    private final class Connection {
        final Socket socket;
        final Set<String> subscribed = ConcurrentHashMap.newKeySet();
        boolean handshakeDone;

        Connection(Socket socket) { this.socket = socket; }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                while (true) {
                    int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
                    long len = b1 & 0x7f;
                    if (len == 126) len = in.readUnsignedShort(); else if (len == 127) len = in.readLong();
                    byte[] mask = new byte[4];
                    // Unmasked client frames are accepted here, whereas RFC 6455 requires a server
                    // to close the connection when a client frame arrives without a mask.
                    if ((b1 & 0x80) != 0) in.readFully(mask);
                    byte[] payload = new byte[(int) len];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    int opcode = b0 & 0x0f;
                    if (opcode == 8) {
                        int code = payload.length >= 2 ? ((payload[0] & 0xff) << 8) | (payload[1] & 0xff) : 1000;
                        close(code);
                        return;
                    } else if (opcode == 9) {
                        send(0xA, payload);
                    } else if (opcode <= 2) {
                        message.write(payload);
                        if ((b0 & 0x80) != 0) {
                            onText(message.toString(StandardCharsets.UTF_8));
                            message.reset();
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                close(1011);
            }
        }

        private void onText(String text) {
            for (String record : text.split(RS)) {
                if (record.isBlank()) continue;
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) Json.parse(record);
                if (!handshakeDone) {
                    if ("json".equals(m.get("protocol"))) {
                        handshakeDone = true;
                        sendText("{}" + RS);
                    } else {
                        sendText(Json.write(Json.obj("error", "Requested protocol '" + m.get("protocol") + "' is not available.")) + RS);
                        close(1000);
                    }
                    continue;
                }
                Object type = m.get("type");
                if (Double.valueOf(7).equals(type)) {
                    close(1000);
                } else if (Double.valueOf(1).equals(type) && "Subscribe".equals(m.get("target"))) {
                    List<?> args = (List<?>) m.get("arguments");
                    Set<String> symbols = new LinkedHashSet<>();
                    for (Object arg : args) {
                        if (arg instanceof List<?> list) for (Object s : list) symbols.add(String.valueOf(s).toLowerCase(Locale.ROOT));
                        else symbols.add(String.valueOf(arg).toLowerCase(Locale.ROOT));
                    }
                    subscribed.addAll(symbols);
                    if (m.get("invocationId") != null) {
                        sendText(Json.write(Json.obj("type", 3, "invocationId", m.get("invocationId"), "result", null)) + RS);
                    }
                }
            }
        }

        void sendText(String text) {
            try {
                send(1, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                close(1011);
            }
        }

        synchronized void send(int opcode, byte[] payload) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
            }
            out.write(payload);
            out.flush();
        }

        /** Sends a close frame with the code (once) and drops the socket. */
        void close(int code) {
            if (!connections.remove(this)) return;
            try {
                send(8, new byte[] {(byte) (code >> 8), (byte) code});
            } catch (IOException ignored) {
                // the peer is gone already
            }
            try { socket.close(); } catch (IOException ignored) { }
        }
    }
}
