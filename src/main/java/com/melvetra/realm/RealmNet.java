/*
 * Provides the app's network layer: it reads the bundled realm configuration and shared
 * preferences, sends JSON POST requests to the realm API over HTTPS, and opens an authenticated
 * TLS socket for game traffic. Every request resolves its base URL through address, which prefers
 * the saved "server" value over the config's "api" entry. api wraps apiOnce with a bounded retry
 * loop for the two startup endpoints. tunnel first tries an HTTP CONNECT tunnel on the API host
 * and falls back to a length-prefixed JSON handshake on a separate port. Both tunnel paths dial
 * through connectTls and dialTls, which try each resolved address in turn.
 */
package com.melvetra.realm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

final class RealmNet {
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("realm", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Reads the whole stream as UTF-8 but stops at 1 MiB. The size is checked before each write,
     * so the buffer never holds more than the limit. For example, with 1,045,000 bytes stored, a
     * further 8192-byte read gives 1,053,192, which exceeds 1,048,576 and throws.
     */
    static String text(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            if (out.size() + read > 1048576) {
                throw new IOException("Respuesta demasiado grande");
            }
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    /**
     * Opens and parses the asset on every call, so callers that need several fields read the file
     * more than once.
     */
    static JSONObject config(Context context) throws Exception {
        InputStream input = context.getAssets().open("realm/config.json");
        try {
            return new JSONObject(text(input));
        } finally {
            input.close();
        }
    }

    static String address(Context context) throws Exception {
        // Java evaluates the default argument eagerly, so the config asset must load and contain
        // "api" even when a saved server exists.
        return prefs(context).getString("server", config(context).getString("api"));
    }

    static SSLSocketFactory factory(Context context, String host) throws Exception {
        if (!"127.0.0.1".equals(host)) {
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        // A local server is trusted only when its certificate matches the configured SHA-256 pin.
        JSONObject config = config(context);
        final String pin = config.getString("certificate_sha256");
        TrustManager[] managers = new TrustManager[]{
            new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
                    throw new CertificateException();
                }

                // Hashes the DER encoding of the leaf certificate only and renders it as lowercase
                // hex. A match therefore needs the configured pin to be exactly those 64 lowercase
                // characters. Expired or not-yet-valid certificates, mismatches and any other
                // failure are all rethrown as a single wrapped CertificateException.
                public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
                    try {
                        chain[0].checkValidity();
                        byte[] bytes = MessageDigest.getInstance("SHA-256").digest(chain[0].getEncoded());
                        StringBuilder fingerprint = new StringBuilder();
                        for (byte value : bytes) {
                            fingerprint.append(String.format("%02x", value & 255));
                        }
                        byte[] actual = fingerprint.toString().getBytes("UTF-8");
                        byte[] expected = pin.getBytes("UTF-8");
                        if (!MessageDigest.isEqual(actual, expected)) {
                            throw new CertificateException("Certificado no reconocido");
                        }
                    } catch (Exception exception) {
                        throw new CertificateException("No se pudo verificar el servidor local", exception);
                    }
                }
            }
        };
        // The returned factory's only trust manager is the pin check above; no default trust store
        // is consulted.
        SSLContext context2 = SSLContext.getInstance("TLSv1.2");
        context2.init(null, managers, null);
        return context2.getSocketFactory();
    }

    /**
     * The token is captured once here, so every retry sends the same credentials even if
     * preferences change in the meantime.
     */
    static JSONObject api(Context context, String endpoint, JSONObject body) throws Exception {
        URL url = new URL(address(context) + endpoint);
        if (!"https".equals(url.getProtocol())) {
            throw new IOException("El servidor debe usar HTTPS");
        }
        String token = prefs(context).getString("token", "");
        // Only these two endpoints share a 20-second overall deadline and can be retried. Other
        // endpoints pass deadline 0 and get fixed timeouts in apiOnce.
        boolean startup = endpoint.equals("/v1/bootstrap") || endpoint.equals("/v1/prepare-play");
        long deadline = SystemClock.elapsedRealtime() + 20000L;
        int retry = 0;
        while (true) {
            long requestDeadline = startup ? deadline : 0L;
            try {
                return apiOnce(context, url, token, body, requestDeadline);
            } catch (Exception error) {
                // There are at most three attempts, with sleeps of 250 ms and then 750 ms. No
                // retry is made when the error is not temporary, or when under 750 ms would remain
                // before the deadline.
                if (!startup || retry >= 2 || !temporaryStartupError(error)
                    || SystemClock.elapsedRealtime() + 750L >= deadline) {
                    throw error;
                }
                // Do not retry if the session or selected castle changed meanwhile.
                if (!token.equals(prefs(context).getString("token", ""))
                    || !body.optString("castle_id").equals(
                        prefs(context).getString("castle", ""))) {
                    throw error;
                }
                Log.i("RealmStartup", "Retrying connection preparation, attempt "
                    + (retry + 2));
                Thread.sleep(retry == 0 ? 250L : 750L);
                retry++;
            }
        }
    }

    /**
     * A localized API error counts as temporary only for the realm-unavailable key; any other
     * server-reported error stops the retries at once.
     */
    private static boolean temporaryStartupError(Exception error) {
        if (error instanceof RealmStrings.LocalizedError) {
            return "error_realm_unavailable".equals(
                ((RealmStrings.LocalizedError) error).key);
        }
        return error instanceof UnknownHostException
            || error instanceof ConnectException
            || error instanceof SocketTimeoutException
            || error instanceof SocketException
            || error instanceof EOFException;
    }

    private static JSONObject apiOnce(Context context, URL url, String token,
            JSONObject body, long deadline) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(factory(context, url.getHost()));
        // With a deadline, connect and read each get the remaining time capped at 6000 ms, and
        // never less than 1 ms. For example, with 4000 ms left both become 4000. Without a
        // deadline they are 15000 and 20000.
        int timeout = deadline == 0L ? 20000
            : (int) Math.max(1L, deadline - SystemClock.elapsedRealtime());
        connection.setConnectTimeout(deadline == 0L ? 15000
            : Math.min(6000, timeout));
        connection.setReadTimeout(deadline == 0L ? 20000
            : Math.min(6000, timeout));
        // Redirects are not followed, so a 3xx reply is parsed as the final response.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        if (!token.isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        connection.setDoOutput(true);
        byte[] data = body.toString().getBytes("UTF-8");
        // Fixed-length streaming sends the exact byte count as Content-Length instead of buffering
        // or chunking.
        connection.setFixedLengthStreamingMode(data.length);
        try {
            OutputStream output = connection.getOutputStream();
            output.write(data);
            output.close();
            int status = connection.getResponseCode();
            // Error statuses carry their JSON body on the error stream; a missing stream becomes
            // an IOException.
            InputStream input = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (input == null) {
                throw new IOException("El servidor no respondi\u00f3");
            }
            JSONObject response = new JSONObject(text(input));
            input.close();
            // A 2xx/3xx reply without "ok": true is still treated as a failure and mapped through
            // its "error" key, which defaults to "connection".
            if (status < 400 && response.optBoolean("ok")) {
                return response;
            }
            throw RealmStrings.apiError(response.optString("error", "connection"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Builds the request body that identifies the selected castle; it holds an empty id when none
     * has been saved.
     */
    static JSONObject selected(Context context) throws Exception {
        return new JSONObject().put("castle_id", prefs(context).getString("castle", ""));
    }

    /**
     * An UnsupportedOperationException, which httpsTunnel raises for 404, 405 or 501, goes
     * straight to the legacy tunnel. Server-reported errors and TLS failures propagate. Any other
     * I/O error is recorded as an "https_fallback" event before the legacy tunnel is tried.
     */
    static SSLSocket tunnel(Context context) throws Exception {
        try {
            return httpsTunnel(context);
        } catch (UnsupportedOperationException unsupported) {
            return legacyTunnel(context);
        } catch (IOException error) {
            if (error instanceof RealmStrings.LocalizedError
                || error instanceof SSLException) {
                throw error;
            }
            RealmStartup.event(context, "https_fallback", error);
            return legacyTunnel(context);
        }
    }

    private static SSLSocket connectTls(Context context, URL url, int port)
            throws Exception {
        InetAddress[] addresses = InetAddress.getAllByName(url.getHost());
        // Try IPv4 addresses first.
        Arrays.sort(addresses, (left, right) -> Integer.compare(
            left instanceof Inet4Address ? 0 : 1,
            right instanceof Inet4Address ? 0 : 1));
        return dialTls(context, url, port, addresses);
    }

    private static SSLSocket dialTls(Context context, URL url, int port,
            InetAddress[] addresses) throws Exception {
        // This message is thrown only when no address was attempted, for example when the list is
        // empty.
        IOException lastError = new ConnectException("No reachable server address");
        // All addresses share one 10-second budget, and each TCP connect is limited to 2.5 seconds
        // or whatever remains, whichever is smaller.
        long deadline = SystemClock.elapsedRealtime() + 10000L;
        for (InetAddress address : addresses) {
            int remaining = (int) (deadline - SystemClock.elapsedRealtime());
            if (remaining <= 0) {
                break;
            }
            Socket socket = new Socket();
            SSLSocket secure = null;
            try {
                socket.connect(new InetSocketAddress(address, port),
                    Math.min(2500, remaining));
                SSLSocketFactory factory = factory(context, url.getHost());
                secure = (SSLSocket) factory.createSocket(
                    socket, url.getHost(), port, true);
                SSLParameters parameters = secure.getSSLParameters();
                // Host-name verification is switched on explicitly, because SSLSocket does not
                // perform it by default.
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                secure.setSSLParameters(parameters);
                // The 6-second read timeout covers the handshake and the tunnel negotiation that
                // follows. Callers reset it to 0 after a successful setup.
                secure.setSoTimeout(6000);
                secure.startHandshake();
                return secure;
            } catch (Exception error) {
                try {
                    if (secure != null) {
                        secure.close();
                    } else {
                        socket.close();
                    }
                } catch (IOException ignored) {
                }
                // TLS errors and non-I/O errors abort the whole dial. Plain I/O errors move on to
                // the next address and are remembered for the final throw.
                if (error instanceof SSLException || !(error instanceof IOException)) {
                    throw error;
                }
                lastError = (IOException) error;
            }
        }
        throw lastError;
    }

    private static SSLSocket httpsTunnel(Context context) throws Exception {
        URL url = new URL(address(context));
        int port = url.getPort() > 0 ? url.getPort() : 443;
        String token = prefs(context).getString("token", "");
        String castle = prefs(context).getString("castle", "");
        // Credentials are checked before dialing: the token must be 32 to 128 URL-safe characters
        // and the castle id 1 to 80. Because both go into raw header lines, this format check also
        // keeps CR and LF out of the request.
        if (!token.matches("[A-Za-z0-9_-]{32,128}")) {
            throw RealmStrings.apiError("login_required");
        }
        if (!castle.matches("[A-Za-z0-9_-]{1,80}")) {
            throw RealmStrings.apiError("castle_not_found");
        }
        SSLSocket socket = connectTls(context, url, port);
        try {
            String request = "CONNECT /v1/game-tunnel HTTP/1.1\r\n"
                + "Host: " + url.getHost() + ":" + port + "\r\n"
                + "Authorization: Bearer " + token + "\r\n"
                + "X-Realm-Castle: " + castle + "\r\n"
                + "Content-Length: 0\r\n\r\n";
            OutputStream output = socket.getOutputStream();
            output.write(request.getBytes("UTF-8"));
            output.flush();
            InputStream input = socket.getInputStream();
            ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
            // Read response headers up to the blank line (CRLF CRLF).
            byte[] marker = new byte[]{13, 10, 13, 10};
            int matched = 0;
            int value;
            while (matched < 4) {
                value = input.read();
                if (value < 0) {
                    throw new EOFException();
                }
                headerBytes.write(value);
                if (headerBytes.size() > 16384) {
                    throw new IOException("Invalid tunnel response");
                }
                // matched counts how much of CRLF CRLF has been seen. A mismatching CR restarts
                // the count at 1 instead of 0, so the sequence "\r\n\r\r\n\r\n" still ends
                // correctly: the second consecutive CR resets to 1 and the next three bytes
                // complete the marker.
                matched = value == marker[matched] ? matched + 1 : value == 13 ? 1 : 0;
            }
            String headersText = headerBytes.toString("UTF-8");
            String[] lines = headersText.split("\r\n");
            // The status line is split into at most three parts, so a reason phrase containing
            // spaces stays in the third part.
            String[] status = lines[0].split(" ", 3);
            if (status.length < 2 || !status[0].startsWith("HTTP/1.")) {
                throw new IOException("Invalid tunnel status");
            }
            int code = Integer.parseInt(status[1]);
            if (code != 200) {
                // These codes mean the server lacks the CONNECT endpoint, which tunnel treats as a
                // signal to use the legacy protocol.
                if (code == 404 || code == 405 || code == 501) {
                    throw new UnsupportedOperationException(
                        "HTTPS game tunnel unavailable");
                }
                int contentLength = 0;
                for (String line : lines) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                        // Skips the 15 characters of "content-length:". For example,
                        // "Content-Length: 42" yields 42.
                        contentLength = Integer.parseInt(line.substring(15).trim());
                    }
                }
                // A rejection must carry a JSON body of 1 to 8192 bytes; without one, only a
                // generic rejection is raised.
                if (contentLength <= 0 || contentLength > 8192) {
                    throw new IOException("Game tunnel rejected");
                }
                byte[] errorBody = new byte[contentLength];
                new DataInputStream(input).readFully(errorBody);
                JSONObject response = new JSONObject(new String(errorBody, "UTF-8"));
                throw RealmStrings.apiError(
                    response.optString("error", "connection"));
            }
            // Clears the handshake timeout so an idle game stream does not time out on reads.
            socket.setSoTimeout(0);
            return socket;
        } catch (Throwable error) {
            socket.close();
            throw error;
        }
    }

    private static SSLSocket legacyTunnel(Context context) throws Exception {
        // The port comes from the saved "tunnel_port", and the config value is read as the default
        // even when a saved port exists.
        SSLSocket socket = connectTls(context, new URL(address(context)),
            prefs(context).getInt("tunnel_port", config(context).getInt("tunnel_port")));
        try {
            // Length-prefixed JSON handshake.
            byte[] requestData = selected(context).put("token",
                prefs(context).getString("token", "")).toString().getBytes("UTF-8");
            // Frames are a 4-byte big-endian length followed by UTF-8 JSON holding castle_id and
            // token.
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            output.writeInt(requestData.length);
            output.write(requestData);
            output.flush();
            DataInputStream input = new DataInputStream(socket.getInputStream());
            int responseLength = input.readInt();
            // Accepts replies of 1 to 8192 bytes, which blocks a huge or negative length from
            // driving the allocation below.
            if (responseLength < 1 || responseLength > 8192) {
                socket.close();
                throw new IOException("Respuesta no v\u00e1lida");
            }
            byte[] responseData = new byte[responseLength];
            input.readFully(responseData);
            JSONObject response = new JSONObject(new String(responseData, "UTF-8"));
            // The server must answer with "ok": true; otherwise its "error" key, defaulting to
            // "connection", becomes the thrown API error.
            if (!response.optBoolean("ok")) {
                socket.close();
                throw RealmStrings.apiError(response.optString("error", "connection"));
            }
            socket.setSoTimeout(0);
            return socket;
        } catch (Throwable error) {
            socket.close();
            throw error;
        }
    }
}
