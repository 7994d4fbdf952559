// Stand-in for the game's realm server. It is not a rebuild of that server: it is a small JDK-only
// program that speaks the protocol the app's RealmNet defines (the HTTPS JSON API, the CONNECT game
// tunnel and the legacy length-prefixed tunnel), keeping all state in memory.
//
// Run from the repository root (the default keystore path is relative to it):
//   java stubs/realm-server/com/melvetra/realm/server/RealmServerStandIn.java [--port 18443]
//       [--tunnel-port 18445] [--alliance NAME] [--maintenance] [--no-connect] [--keystore PATH]
// Tests use start(...) in-process. The file sticks to Java 8 language and APIs (tests build it with
// --release 8).
package com.melvetra.realm.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class RealmServerStandIn {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String KEYSTORE_PASSWORD = "realm-stand-in", BUILD_CODE = "realm-stand-in-1";
    private static final int MAX_BODY = 1048576, MAX_HEAD = 16384, MAX_CHANNEL = 5000, MAX_PHASES = 10000;
    private static final List<String> ENDPOINTS = Arrays.asList("/v1/login", "/v1/register", "/v1/recover",
            "/v1/status", "/v1/castles", "/v1/save", "/v1/logout", "/v1/prepare-play", "/v1/bootstrap",
            "/v1/client-startup", "/v1/chat/read", "/v1/chat/send");
    private static final SecureRandom random = new SecureRandom();

    /** An API error: the HTTP status and the code sent as "error". */
    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;
        Failure(int status, String code) { super(code, null, false, false); this.status = status; this.code = code; }
    }

    private static final class Account {
        final String username;
        byte[] salt, hash, codeSalt, codeHash;
        String claim;
        final List<Castle> castles = new ArrayList<Castle>();
        final Map<String, Castle> created = new HashMap<String, Castle>(); // request_id -> castle
        Account(String username) { this.username = username; }
    }

    private static final class Castle {
        final String id, label, uuid;
        String gameUid; // null until the castle is first prepared
        int saves;
        long savedAt;
        final Map<String, Message> sent = new LinkedHashMap<String, Message>() { // request_id -> message
            @Override protected boolean removeEldestEntry(Map.Entry<String, Message> eldest) { return size() > 1000; }
        };
        Castle(String id, String label) { this.id = id; this.label = label; this.uuid = UUID.randomUUID().toString().replace("-", ""); }
    }

    private static final class Message {
        final long id, created;
        final Castle from;
        final String sender, senderUid, body;
        Message(long id, Castle from, String senderUid, String body) {
            this.id = id; this.from = from; this.sender = from.label; this.senderUid = senderUid; this.body = body;
            this.created = System.currentTimeMillis();
        }
    }

    // State. Every read and change happens under the lock of this object.
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Set<String> gameUids = new HashSet<String>();
    private final Map<String, ArrayDeque<Message>> channels = new HashMap<String, ArrayDeque<Message>>();
    private final List<String> phases = new ArrayList<String>();
    private long nextMessage = 1;
    private String alliance;
    private boolean maintenance, connectTunnel = true;

    private final SSLServerSocket api, tunnel;
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "realm stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final Set<Socket> open = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private volatile boolean closed;

    private RealmServerStandIn(SSLServerSocket api, SSLServerSocket tunnel) { this.api = api; this.tunnel = tunnel; }

    /** Starts both TLS listeners on 127.0.0.1; a port of 0 picks a free one. */
    public static RealmServerStandIn start(int port, int tunnelPort, File keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream input = new FileInputStream(keystore);
        try { store.load(input, KEYSTORE_PASSWORD.toCharArray()); } finally { input.close(); }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        SSLServerSocket api = listen(context, port), tunnel = null;
        try {
            tunnel = listen(context, tunnelPort);
        } finally {
            if (tunnel == null) api.close();
        }
        final RealmServerStandIn server = new RealmServerStandIn(api, tunnel);
        server.accept(api, false);
        server.accept(tunnel, true);
        return server;
    }

    private static SSLServerSocket listen(SSLContext context, int port) throws IOException {
        SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        // The app pins TLS 1.2; newer clients (curl, tests) may use 1.3.
        List<String> wanted = new ArrayList<String>();
        for (String protocol : socket.getSupportedProtocols())
            if (protocol.equals("TLSv1.2") || protocol.equals("TLSv1.3")) wanted.add(protocol);
        socket.setEnabledProtocols(wanted.toArray(new String[0]));
        return socket;
    }

    public int port() { return api.getLocalPort(); }
    public int tunnelPort() { return tunnel.getLocalPort(); }
    /** Every castle is a member of this alliance; null or empty means no alliance. */
    public synchronized void setAlliance(String allianceId) { alliance = allianceId == null || allianceId.isEmpty() ? null : allianceId; }
    /** While set, /v1/bootstrap and /v1/prepare-play answer "maintenance". */
    public synchronized void setMaintenance(boolean enabled) { maintenance = enabled; }
    /** When false, CONNECT answers 404 so the client falls back to the legacy tunnel. */
    public synchronized void setConnectTunnel(boolean enabled) { connectTunnel = enabled; }
    /** The phases received on /v1/client-startup, in order. */
    public synchronized List<String> startupPhases() { return new ArrayList<String>(phases); }

    public void close() {
        closed = true;
        for (ServerSocket socket : new ServerSocket[]{api, tunnel}) {
            try { socket.close(); } catch (IOException ignored) {}
        }
        for (Socket socket : open.toArray(new Socket[0])) {
            try { socket.close(); } catch (IOException ignored) {}
        }
        pool.shutdownNow();
    }

    private void accept(final ServerSocket listener, final boolean legacy) {
        Thread thread = new Thread(() -> {
            while (!closed) {
                final Socket socket;
                try {
                    socket = listener.accept();
                } catch (IOException error) {
                    if (closed) return;
                    continue;
                }
                open.add(socket);
                try {
                    pool.execute(() -> {
                        try {
                            if (legacy) serveLegacy(socket); else serveHttp(socket);
                        } catch (Exception ignored) {
                            // A broken client connection only ends that connection.
                        } finally {
                            open.remove(socket);
                            try { socket.close(); } catch (IOException ignored) {}
                        }
                    });
                } catch (RuntimeException rejected) {
                    open.remove(socket);
                    try { socket.close(); } catch (IOException ignored) {}
                }
            }
        }, legacy ? "realm stand-in tunnel" : "realm stand-in api");
        thread.setDaemon(true);
        thread.start();
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    /** One request per connection: a JSON POST, or CONNECT /v1/game-tunnel. */
    private void serveHttp(Socket socket) throws Exception {
        socket.setSoTimeout(20000);
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String head = readHead(in);
        if (head == null) return;
        String[] lines = head.split("\r\n");
        String[] start = lines[0].split(" ");
        if (start.length != 3 || !start[2].startsWith("HTTP/1.")) {
            reply(out, 400, error("invalid_request"));
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
        }
        String method = start[0], path = start[1];
        if (path.indexOf('?') >= 0) path = path.substring(0, path.indexOf('?'));
        if (method.equals("CONNECT")) {
            connect(socket, in, out, path, headers);
            return;
        }
        int status = 200;
        Map<String, Object> response;
        try {
            if (!ENDPOINTS.contains(path)) throw new Failure(404, "not_found");
            if (!method.equals("POST")) throw new Failure(405, "method_not_allowed");
            response = call(path, readBody(in, out, headers), bearer(headers));
        } catch (Failure failure) {
            status = failure.status;
            response = error(failure.code);
        } catch (RuntimeException unexpected) {
            unexpected.printStackTrace();
            status = 500;
            response = error("realm_unavailable");
        }
        reply(out, status, response);
    }

    /** Reads up to and including CRLFCRLF; null on EOF or an oversized head. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int value = in.read();
            if (value < 0 || head.size() >= MAX_HEAD) return null;
            head.write(value);
            matched = value == "\r\n\r\n".charAt(matched) ? matched + 1 : value == '\r' ? 1 : 0;
        }
        return new String(head.toByteArray(), 0, head.size() - 4, UTF8);
    }

    private static Map<String, Object> readBody(InputStream in, OutputStream out, Map<String, String> headers) throws Exception {
        if (headers.containsKey("transfer-encoding")) throw new Failure(400, "invalid_request");
        int length;
        try {
            length = Integer.parseInt(headers.containsKey("content-length") ? headers.get("content-length") : "0");
        } catch (NumberFormatException malformed) {
            throw new Failure(400, "invalid_request");
        }
        if (length < 0) throw new Failure(400, "invalid_request");
        if (length > MAX_BODY) throw new Failure(413, "invalid_request");
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(UTF8));
            out.flush();
        }
        byte[] body = new byte[length];
        new DataInputStream(in).readFully(body);
        Object json;
        try {
            json = new Json(new String(body, UTF8)).document();
        } catch (IllegalArgumentException malformed) {
            throw new Failure(400, "invalid_request");
        }
        if (!(json instanceof Map)) throw new Failure(400, "invalid_request");
        @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) json;
        return map;
    }

    private static String bearer(Map<String, String> headers) {
        String value = headers.get("authorization");
        if (value == null || !value.regionMatches(true, 0, "Bearer ", 0, 7)) return "";
        return value.substring(7).trim();
    }

    private static void reply(OutputStream out, int status, Map<String, Object> body) throws IOException {
        byte[] data = Json.write(body).getBytes(UTF8);
        String head = "HTTP/1.1 " + status + " " + reason(status) + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + data.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(UTF8));
        out.write(data);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            case 413: return "Payload Too Large";
            case 503: return "Service Unavailable";
            default: return "Error";
        }
    }

    private static Map<String, Object> error(String code) { return obj("ok", false, "error", code); }

    private static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> map = obj("ok", true);
        map.putAll(obj(pairs));
        return map;
    }

    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    // ---- Tunnels ---------------------------------------------------------------------------------

    private void connect(Socket socket, InputStream in, OutputStream out, String path, Map<String, String> headers) throws IOException {
        boolean enabled;
        synchronized (this) { enabled = connectTunnel; }
        if (!enabled || !path.equals("/v1/game-tunnel")) {
            reply(out, 404, error("not_found"));
            return;
        }
        try {
            tunnelCastle(bearer(headers), headers.get("x-realm-castle"));
        } catch (Failure failure) {
            // The client reads the code from a JSON body with a Content-Length. 404 must not be
            // used here: it would make the client fall back to the legacy tunnel.
            reply(out, failure.code.equals("login_required") ? 401 : failure.status, error(failure.code));
            return;
        }
        out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(UTF8));
        out.flush();
        echo(socket, in, out);
    }

    /** Legacy tunnel: a 4-byte big-endian length and UTF-8 JSON each way, then the raw stream. */
    private void serveLegacy(Socket socket) throws IOException {
        socket.setSoTimeout(20000);
        InputStream in = new BufferedInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        int length = new DataInputStream(in).readInt();
        if (length < 1 || length > 8192) return;
        byte[] data = new byte[length];
        new DataInputStream(in).readFully(data);
        String code = null;
        try {
            Object request = new Json(new String(data, UTF8)).document();
            if (!(request instanceof Map)) throw new Failure(400, "invalid_request");
            Map<?, ?> map = (Map<?, ?>) request;
            tunnelCastle(text(map.get("token")), text(map.get("castle_id")));
        } catch (Failure failure) {
            code = failure.code;
        } catch (IllegalArgumentException malformed) {
            code = "invalid_request";
        }
        byte[] answer = Json.write(code == null ? obj("ok", true) : error(code)).getBytes(UTF8);
        out.writeInt(answer.length);
        out.write(answer);
        out.flush();
        if (code == null) echo(socket, in, out);
    }

    private static String text(Object value) { return value instanceof String ? (String) value : null; }

    private synchronized Castle tunnelCastle(String token, String castleId) throws Failure {
        Account account = token == null ? null : tokens.get(token);
        if (account == null) throw new Failure(403, "login_required");
        if (castleId == null) throw new Failure(403, "castle_not_found");
        return owned(account, castleId);
    }

    /** The game's own protocol is opaque here, so the stand-in echoes it byte for byte. */
    private static void echo(Socket socket, InputStream in, OutputStream out) throws IOException {
        socket.setSoTimeout(0);
        byte[] buffer = new byte[32768];
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            out.flush();
        }
    }

    // ---- API -------------------------------------------------------------------------------------

    // Status codes stay away from 401 on the API: the JDK's HttpURLConnection in fixed-length
    // streaming mode drops the body of a 401 (getErrorStream() is null), so the code would be lost.
    private synchronized Map<String, Object> call(String path, Map<String, Object> body, String token) throws Failure {
        if (path.equals("/v1/login")) return login(body);
        if (path.equals("/v1/register")) return register(body);
        if (path.equals("/v1/recover")) return recover(body);
        Account account = tokens.get(token);
        if (account == null) throw new Failure(403, "login_required");
        switch (path) {
            case "/v1/status": {
                List<Object> list = new ArrayList<Object>();
                for (Castle castle : account.castles) list.add(view(castle));
                return ok("username", account.username, "castles", list);
            }
            case "/v1/castles": return ok("castle", view(createCastle(account, body)));
            case "/v1/save": {
                Castle castle = owned(account, body.get("castle_id"));
                castle.saves++;
                castle.savedAt = System.currentTimeMillis();
                return ok("saves", castle.saves, "saved_at", castle.savedAt);
            }
            case "/v1/logout":
                tokens.remove(token);
                return ok();
            case "/v1/prepare-play":
            case "/v1/bootstrap": {
                Castle castle = owned(account, body.get("castle_id"));
                if (maintenance) throw new Failure(503, "maintenance");
                return ok("bootstrap", bootstrap(castle));
            }
            case "/v1/client-startup": {
                owned(account, body.get("castle_id"));
                String phase = string(body, "phase", 1, 64);
                if (phases.size() < MAX_PHASES) phases.add(phase);
                return ok();
            }
            case "/v1/chat/read": return chatRead(owned(account, body.get("castle_id")), body);
            case "/v1/chat/send": return chatSend(owned(account, body.get("castle_id")), body);
            default: throw new Failure(404, "not_found");
        }
    }

    private Map<String, Object> login(Map<String, Object> body) throws Failure {
        String username = string(body, "username", 0, 1000).trim(), password = string(body, "password", 0, 1000);
        Account account = accounts.get(username);
        if (account == null || !MessageDigest.isEqual(account.hash, hash(account.salt, password)))
            throw new Failure(403, "bad_credentials");
        return ok("token", issueToken(account));
    }

    private Map<String, Object> register(Map<String, Object> body) throws Failure {
        String username = string(body, "username", 1, 64).trim(), password = string(body, "password", 1, 1000);
        if (username.isEmpty() || !username.matches("[^\\p{Cntrl}]+")) throw new Failure(400, "invalid_request");
        Object claim = body.get("claim");
        if (claim != null && !(claim instanceof String)) throw new Failure(400, "invalid_request");
        if (accounts.containsKey(username)) throw new Failure(409, "username_taken");
        Account account = new Account(username);
        setPassword(account, password);
        if (claim != null && !((String) claim).trim().isEmpty()) account.claim = ((String) claim).trim();
        accounts.put(username, account);
        return ok("token", issueToken(account), "recovery_code", newRecoveryCode(account));
    }

    private Map<String, Object> recover(Map<String, Object> body) throws Failure {
        String username = string(body, "username", 0, 1000).trim(), code = string(body, "recovery_code", 0, 1000);
        String password = string(body, "password", 1, 1000);
        Account account = accounts.get(username);
        if (account == null || !MessageDigest.isEqual(account.codeHash, hash(account.codeSalt, normalizeCode(code))))
            throw new Failure(403, "bad_recovery_code");
        setPassword(account, password);
        // A reset password ends every session of the account.
        for (Iterator<Account> it = tokens.values().iterator(); it.hasNext(); ) if (it.next() == account) it.remove();
        return ok("recovery_code", newRecoveryCode(account));
    }

    private String issueToken(Account account) {
        String token = randomId(32); // 43 URL-safe characters
        tokens.put(token, account);
        return token;
    }

    private static void setPassword(Account account, String password) {
        account.salt = randomBytes(16);
        account.hash = hash(account.salt, password);
    }

    /** Issues a new code; the previous one stops working. Only its salted hash is kept. */
    private static String newRecoveryCode(Account account) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            if (i > 0 && i % 4 == 0) code.append('-');
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        account.codeSalt = randomBytes(16);
        account.codeHash = hash(account.codeSalt, normalizeCode(code.toString()));
        return code.toString();
    }

    /** Codes are compared without case, spaces or dashes, as users retype them. */
    private static String normalizeCode(String code) { return code.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", ""); }

    private Castle createCastle(Account account, Map<String, Object> body) throws Failure {
        String label = string(body, "label", 0, 1000).trim(), requestId = string(body, "request_id", 1, 100);
        if (label.isEmpty() || label.length() > 40) throw new Failure(400, "invalid_request");
        Castle castle = account.created.get(requestId);
        if (castle == null) {
            castle = new Castle(randomId(12), label);
            account.castles.add(castle);
            account.created.put(requestId, castle);
        }
        return castle;
    }

    private static Castle owned(Account account, Object castleId) throws Failure {
        if (!(castleId instanceof String)) throw new Failure(400, "invalid_request");
        for (Castle castle : account.castles) if (castle.id.equals(castleId)) return castle;
        throw new Failure(403, "castle_not_found");
    }

    private static Map<String, Object> view(Castle castle) {
        return obj("id", castle.id, "label", castle.label, "game_uid", castle.gameUid);
    }

    /** The castle's game uid, assigned once: a unique 13-digit number, as the game uses. */
    private String gameUid(Castle castle) {
        while (castle.gameUid == null) {
            String uid = String.valueOf(1000000000000L + (random.nextLong() >>> 1) % 9000000000000L);
            if (gameUids.add(uid)) castle.gameUid = uid;
        }
        return castle.gameUid;
    }

    /** The game's server-list document for one castle. The client rewrites ip and port. */
    private Map<String, Object> bootstrap(Castle castle) {
        String port = String.valueOf(port());
        Map<String, Object> server = obj("id", 1, "name", castle.label, "uuid", castle.uuid, "gameUid", gameUid(castle),
                "buildCode", BUILD_CODE, "ip", "127.0.0.1", "port", port, "zone", "COK1");
        return obj("serverList", Collections.singletonList(server),
                "linedata", obj("ip", "127.0.0.1", "port", port, "zone", "COK1", "serverId", 1));
    }

    // ---- Chat ------------------------------------------------------------------------------------

    /** "kingdom" is shared by every castle; "alliance" by the members of the current alliance. */
    private ArrayDeque<Message> channel(Map<String, Object> body) throws Failure {
        String name = string(body, "channel", 1, 20);
        String key;
        if (name.equals("kingdom")) key = "kingdom";
        else if (!name.equals("alliance")) throw new Failure(400, "invalid_request");
        else if (alliance == null) throw new Failure(403, "chat_no_alliance");
        else key = "alliance:" + alliance;
        ArrayDeque<Message> messages = channels.get(key);
        if (messages == null) channels.put(key, messages = new ArrayDeque<Message>());
        return messages;
    }

    private Map<String, Object> chatRead(Castle reader, Map<String, Object> body) throws Failure {
        ArrayDeque<Message> messages = channel(body);
        Object value = body.get("after");
        if (!(value instanceof Long) || (Long) value < 0) throw new Failure(400, "invalid_request");
        long after = (Long) value, cursor = after;
        List<Object> list = new ArrayList<Object>();
        for (Message message : messages) {
            if (message.id <= after) continue;
            list.add(view(message, reader));
            cursor = message.id;
            if (list.size() == 100) break;
        }
        return ok("messages", list, "cursor", cursor, "self_uid", gameUid(reader), "alliance_id", alliance == null ? "" : alliance);
    }

    private Map<String, Object> chatSend(Castle castle, Map<String, Object> body) throws Failure {
        ArrayDeque<Message> messages = channel(body);
        String text = string(body, "message", 0, 100000).trim(), requestId = string(body, "request_id", 1, 100);
        if (text.isEmpty() || text.codePointCount(0, text.length()) > 500) throw new Failure(400, "invalid_request");
        Message message = castle.sent.get(requestId);
        if (message == null) {
            // Ids are shared by all channels and stay in int range, as the chat SDK needs.
            if (nextMessage > Integer.MAX_VALUE) throw new Failure(503, "realm_unavailable");
            message = new Message(nextMessage++, castle, gameUid(castle), text);
            messages.addLast(message);
            if (messages.size() > MAX_CHANNEL) messages.removeFirst();
            castle.sent.put(requestId, message);
        }
        return ok("message", view(message, castle));
    }

    private static Map<String, Object> view(Message message, Castle reader) {
        return obj("id", message.id, "sender", message.sender, "sender_uid", message.senderUid,
                "body", message.body, "created", message.created, "mine", message.from == reader);
    }

    // ---- Helpers ---------------------------------------------------------------------------------

    private static String string(Map<String, Object> body, String key, int min, int max) throws Failure {
        Object value = body.get(key);
        if (!(value instanceof String) || ((String) value).length() < min || ((String) value).length() > max)
            throw new Failure(400, "invalid_request");
        return (String) value;
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String randomId(int bytes) { return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(bytes)); }

    private static byte[] hash(byte[] salt, String secret) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(secret.getBytes(UTF8));
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /** A small JSON reader (objects become LinkedHashMap, integers Long) and writer. */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) { this.text = text; }

        Object document() {
            Object value = value(0);
            skip();
            if (at != text.length()) throw fail();
            return value;
        }

        private IllegalArgumentException fail() { return new IllegalArgumentException("Bad JSON at " + at); }

        private void skip() { while (at < text.length() && " \t\r\n".indexOf(text.charAt(at)) >= 0) at++; }

        private char peek() {
            skip();
            if (at >= text.length()) throw fail();
            return text.charAt(at);
        }

        private Object value(int depth) {
            if (depth > 64) throw fail();
            char c = peek();
            if (c == '{') {
                at++;
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                if (peek() == '}') { at++; return map; }
                while (true) {
                    if (peek() != '"') throw fail();
                    String key = string();
                    if (peek() != ':') throw fail();
                    at++;
                    map.put(key, value(depth + 1));
                    c = peek();
                    at++;
                    if (c == '}') return map;
                    if (c != ',') throw fail();
                }
            }
            if (c == '[') {
                at++;
                List<Object> list = new ArrayList<Object>();
                if (peek() == ']') { at++; return list; }
                while (true) {
                    list.add(value(depth + 1));
                    c = peek();
                    at++;
                    if (c == ']') return list;
                    if (c != ',') throw fail();
                }
            }
            if (c == '"') return string();
            if (text.startsWith("true", at)) { at += 4; return Boolean.TRUE; }
            if (text.startsWith("false", at)) { at += 5; return Boolean.FALSE; }
            if (text.startsWith("null", at)) { at += 4; return null; }
            return number();
        }

        private String string() {
            at++; // opening quote
            StringBuilder out = new StringBuilder();
            while (true) {
                if (at >= text.length()) throw fail();
                char c = text.charAt(at++);
                if (c == '"') return out.toString();
                if (c < 0x20) throw fail();
                if (c != '\\') { out.append(c); continue; }
                if (at >= text.length()) throw fail();
                char e = text.charAt(at++);
                switch (e) {
                    case '"': case '\\': case '/': out.append(e); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'u':
                        if (at + 4 > text.length()) throw fail();
                        try {
                            out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        } catch (NumberFormatException bad) {
                            throw fail();
                        }
                        at += 4;
                        break;
                    default: throw fail();
                }
            }
        }

        private Object number() {
            int begin = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) at++;
            String number = text.substring(begin, at);
            if (!number.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) throw fail();
            if (number.matches("-?[0-9]+")) {
                try { return Long.parseLong(number); } catch (NumberFormatException large) { /* falls to double */ }
            }
            return Double.parseDouble(number);
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(out, value);
            return out.toString();
        }

        private static void write(StringBuilder out, Object value) {
            if (value == null || value instanceof Boolean || value instanceof Long || value instanceof Integer) {
                out.append(value);
            } else if (value instanceof Number) {
                double number = ((Number) value).doubleValue();
                out.append(Double.isNaN(number) || Double.isInfinite(number) ? "null" : String.valueOf(number));
            } else if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!first) out.append(',');
                    first = false;
                    write(out, String.valueOf(entry.getKey()));
                    out.append(':');
                    write(out, entry.getValue());
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first) out.append(',');
                    first = false;
                    write(out, item);
                }
                out.append(']');
            } else {
                String text = value.toString();
                out.append('"');
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c == '\n') out.append("\\n");
                    else if (c == '\r') out.append("\\r");
                    else if (c == '\t') out.append("\\t");
                    else if (c < 0x20 || c == '\u2028' || c == '\u2029') out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            }
        }
    }

    // ---- Command line ----------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        int port = 18443, tunnelPort = 18445;
        String alliance = null;
        boolean maintenance = false, connect = true;
        File keystore = new File("stubs/realm-server/realm-stand-in.p12");
        try {
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--port": port = Integer.parseInt(args[++i]); break;
                    case "--tunnel-port": tunnelPort = Integer.parseInt(args[++i]); break;
                    case "--alliance": alliance = args[++i]; break;
                    case "--keystore": keystore = new File(args[++i]); break;
                    case "--maintenance": maintenance = true; break;
                    case "--no-connect": connect = false; break;
                    default: throw new IllegalArgumentException(args[i]);
                }
            }
        } catch (RuntimeException bad) {
            System.err.println("usage: RealmServerStandIn [--port 18443] [--tunnel-port 18445] [--alliance NAME]"
                    + " [--maintenance] [--no-connect] [--keystore PATH]");
            System.exit(2);
        }
        final RealmServerStandIn server = start(port, tunnelPort, keystore);
        server.setAlliance(alliance);
        server.setMaintenance(maintenance);
        server.setConnectTunnel(connect);
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("realm stand-in listening on https://127.0.0.1:" + server.port() + " (tunnel " + server.tunnelPort() + ")");
        new CountDownLatch(1).await();
    }
}
