// Stand-in for the publisher's sign-in service that the OLG ID login SDK (com.galratix) talks to:
// its sign-in and registration pages, the token and internal-session endpoints, the user check,
// the OpenSocial makeRequest proxy and the game profile pages. It is not a rebuild of that
// service: accounts, codes, tokens and sessions live in memory, and requests are checked for the
// right code, token, session or OAuth token, not for signatures. Reached through stubs/hosts on
// the ports the SDK's URLs name (https 443 for the auth, portal and proxy hosts, http 80 for the
// profile pages and the sandbox). The proxy calls the game's callback by its name, so a run on its
// own needs -Djdk.net.hosts.file=stubs/hosts and the trust store of the tests, as the tests have.
package gameservices;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PublisherSignIn {
    /** An account of the service; its user id is the OLG ID. */
    private static final class Account {
        final String loginId, password, userId;
        volatile boolean profile;

        Account(String loginId, String password, String userId) {
            this.loginId = loginId; this.password = password; this.userId = userId;
        }
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** code → {account, client_id, redirect_uri} */
    private static final Map<String, Object[]> codes = new ConcurrentHashMap<String, Object[]>();
    private static final Map<String, Account> accessTokens = new ConcurrentHashMap<String, Account>();
    private static final Map<String, Long> expiries = new ConcurrentHashMap<String, Long>();
    private static final Map<String, Account> refreshTokens = new ConcurrentHashMap<String, Account>();
    private static final Map<String, Account> uniqueIds = new ConcurrentHashMap<String, Account>();
    private static final Map<String, Account> secureIds = new ConcurrentHashMap<String, Account>();
    /** security token → {account, OAuth token} */
    private static final Map<String, Object[]> securityTokens = new ConcurrentHashMap<String, Object[]>();
    private static final AtomicLong nextUserId = new AtomicLong(30000001);
    private static final SecureRandom random = new SecureRandom();
    private static final Pattern UNIQUE_ID = Pattern.compile("\"unique_id\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern SESSION_COOKIE = Pattern.compile("(?:^|;\\s*)INT_SESID=([^;]*)");

    /** Seconds an access token lives from when it is issued or extended. */
    public static volatile long tokenLifetime = 86400;

    static void install(GameServicesStandIn s) {
        for (String host : new String[] {"release.auth.example", "staging.auth.example", "develop.auth.example"})
            s.route(host, "/connect/v1/", PublisherSignIn::auth);
        s.route("www.portal.example", "/service/freegame/", PublisherSignIn::api);
        s.route("sba-netgame.sdk.example", "/sp/api/android/", PublisherSignIn::api);
        s.route("osapi.sdk.example", "/gadgets/makeRequest", PublisherSignIn::makeRequest);
        s.route("sbx-osapi.sdk.example", "/gadgets/makeRequest", PublisherSignIn::makeRequest);
        s.route("sp.sdk.example", "/netgameapp/regist/", PublisherSignIn::profile);
        s.route("sp-adult.sdk.example", "/netgameapp/regist/", PublisherSignIn::profile);
    }

    /** Adds an account, with or without a game profile (a profile makes the game know the OLG ID); returns its OLG ID. */
    public static String addAccount(String loginId, String password, boolean profile) {
        Account account = new Account(loginId, password, String.valueOf(nextUserId.getAndIncrement()));
        accounts.put(loginId, account);
        if (profile) registerProfile(account);
        return account.userId;
    }

    public static String userId(String loginId) {
        return accounts.get(loginId).userId;
    }

    /** The refresh tokens issued so far stop working. */
    public static void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    private static void registerProfile(Account account) {
        account.profile = true;
        BrowserGameCallback.players.add(account.userId);
    }

    private static void auth(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = GameServicesStandIn.params(exchange);
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "authorize": signInPage(exchange, params, false); break;
            case "register": signInPage(exchange, params, true); break;
            case "token": token(exchange, params); break;
            case "issue_session_id": issueSession(exchange, params); break;
            default: GameServicesStandIn.send(exchange, 404, "text/plain", "no such page");
        }
    }

    /** The sign-in (or registration) form; a good POST redirects to redirect_uri with a code. */
    private static void signInPage(HttpExchange exchange, Map<String, String> params, boolean register) throws IOException {
        String clientId = params.get("client_id"), redirect = params.get("redirect_uri");
        if (clientId == null || redirect == null) {
            GameServicesStandIn.send(exchange, 400, "text/html", "<p>client_id and redirect_uri are required.</p>");
            return;
        }
        String message = register ? "Choose a login ID and a password." : "Sign in with your login ID and password.";
        if ("POST".equals(exchange.getRequestMethod())) {
            String loginId = params.getOrDefault("login_id", ""), password = params.getOrDefault("password", "");
            Account account = accounts.get(loginId);
            if (register && account == null && !loginId.isEmpty() && !password.isEmpty()) {
                addAccount(loginId, password, false);
                account = accounts.get(loginId);
            } else if (register) {
                account = null;
                message = "That login ID is taken or empty.";
            } else if (account == null || !account.password.equals(password)) {
                account = null;
                message = "Wrong login ID or password.";
            }
            if (account != null) {
                String code = newToken();
                codes.put(code, new Object[] {account, clientId, redirect});
                exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
                GameServicesStandIn.send(exchange, 302, "text/html", "");
                return;
            }
        }
        GameServicesStandIn.send(exchange, 200, "text/html", "<html><body><p>" + message + "</p><form method=\"post\">"
                + "<input name=\"login_id\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">" + (register ? "Register" : "Sign in") + "</button></form></body></html>");
    }

    private static void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        String client = basicClientId(exchange.getRequestHeaders().getFirst("Authorization"));
        if (client == null) {
            json(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"Client authentication failed.\"}");
            return;
        }
        String grant = String.valueOf(params.get("grant_type")), accessToken = null;
        Account account = null;
        if (grant.equals("authorization_code")) {
            Object[] code = codes.remove(String.valueOf(params.get("code")));
            if (code != null && code[1].equals(client) && code[2].equals(params.get("redirect_uri"))) account = (Account) code[0];
        } else if (grant.equals("refresh_token")) {
            account = refreshTokens.get(String.valueOf(params.get("refresh_token")));
        } else if (grant.equals("exchange_token")) {
            accessToken = String.valueOf(params.get("access_token"));
            account = accessTokens.get(accessToken);
        } else {
            json(exchange, 400, "{\"error\":\"unsupported_grant_type\",\"error_description\":\"" + grant + "\"}");
            return;
        }
        if (account == null) {
            json(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The code or token is not valid.\"}");
            return;
        }
        if (accessToken == null) {
            accessToken = newToken();
            accessTokens.put(accessToken, account);
        }
        expiries.put(accessToken, now() + tokenLifetime);
        StringBuilder reply = new StringBuilder("{\"access_token\":\"" + accessToken + "\",\"token_type\":\"Bearer\",\"expires_in\":"
                + tokenLifetime + ",\"scope\":\"openid\"");
        if (grant.equals("authorization_code")) {
            String refreshToken = newToken();
            refreshTokens.put(refreshToken, account);
            reply.append(",\"refresh_token\":\"").append(refreshToken).append('"');
        }
        if (!grant.equals("exchange_token")) reply.append(",\"id_token\":\"").append(idToken(account)).append('"');
        json(exchange, 200, reply.append('}').toString());
    }

    /** An internal session (unique and secure id) for the bearer of a live access token. */
    private static void issueSession(HttpExchange exchange, Map<String, String> params) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        Account account = accessTokens.get(token);
        if (account == null || expiries.get(token) < now() || !account.userId.equals(params.get("user_id"))) {
            json(exchange, 401, "{\"error\":\"invalid_token\",\"error_description\":\"The access token is not valid.\"}");
            return;
        }
        json(exchange, 200, "{" + session(account) + "}");
    }

    private static String session(Account account) {
        String uniqueId = newToken(), secureId = newToken();
        uniqueIds.put(uniqueId, account);
        secureIds.put(secureId, account);
        return "\"unique_id\":\"" + uniqueId + "\",\"secure_id\":\"" + secureId + "\"";
    }

    /**
     * The API: the user check (an OAuth-signed JSON command with the internal session's unique id)
     * and, on the sandbox host, the sandbox login (a form with login ID and password).
     */
    private static void api(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> params = GameServicesStandIn.params(exchange);
            Account account = accounts.get(String.valueOf(params.get("login_id")));
            if (!"login".equals(params.get("command")) || account == null || !account.password.equals(params.get("password"))) {
                json(exchange, 200, "{\"result_code\":\"ng\",\"error_no\":1002,\"error_message\":\"Wrong login ID or password.\"}");
            } else {
                json(exchange, 200, "{\"result_code\":\"ok\",\"result\":{" + session(account) + ",\"user_id\":\"" + account.userId + "\"}}");
            }
            return;
        }
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!authorization.startsWith("OAuth ") || !authorization.contains("oauth_consumer_key=")) {
            json(exchange, 401, "{\"result_code\":\"ng\",\"error_no\":401,\"error_message\":\"The request is not signed.\"}");
            return;
        }
        Matcher uniqueId = UNIQUE_ID.matcher(new String(GameServicesStandIn.body(exchange), GameServicesStandIn.UTF8));
        Account account = uniqueId.find() ? uniqueIds.get(uniqueId.group(1)) : null;
        if (account == null) {
            json(exchange, 200, "{\"result_code\":\"ng\",\"error_no\":1000,\"error_message\":\"Unknown session.\"}");
        } else if (!account.profile) {
            json(exchange, 200, "{\"result_code\":\"ng\",\"error_no\":1001,\"error_message\":\"No game profile is registered.\"}");
        } else {
            String oauthToken = newToken(), securityToken = newToken();
            securityTokens.put(securityToken, new Object[] {account, oauthToken});
            json(exchange, 200, "{\"result_code\":\"ok\",\"result\":{\"user_id\":\"" + account.userId + "\",\"oauth_token\":\""
                    + oauthToken + "\",\"oauth_token_secret\":\"" + newToken() + "\",\"security_token\":\"" + securityToken + "\"}}");
        }
    }

    /**
     * The OpenSocial proxy: for a security token signed with its OAuth token, it POSTs postData
     * (and the owner's OLG ID) to the url and wraps the answer as {"url":{"rc":…,"body":…}}.
     */
    private static void makeRequest(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServicesStandIn.params(exchange);
        Object[] security = securityTokens.get(String.valueOf(params.get("st")));
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (security == null || !authorization.contains("oauth_token=\"" + security[1] + "\"")) {
            GameServicesStandIn.send(exchange, 401, "text/plain", "The request is not signed for this security token.");
            return;
        }
        String url = String.valueOf(params.get("url")), body;
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(params.getOrDefault("httpMethod", "POST"));
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", params.getOrDefault("headers", "application/x-www-form-urlencoded"));
            try (OutputStream out = connection.getOutputStream()) {
                out.write((params.getOrDefault("postData", "") + "&opensocial_owner_id=" + ((Account) security[0]).userId)
                        .getBytes(GameServicesStandIn.UTF8));
            }
            status = connection.getResponseCode();
            body = new String(GameServicesStandIn.read(status < 400 ? connection.getInputStream() : connection.getErrorStream()),
                    GameServicesStandIn.UTF8);
        } catch (IOException failed) {
            status = 504;
            body = String.valueOf(failed);
        }
        GameServicesStandIn.send(exchange, 200, "application/json", "throw 1; < don't be evil' >{" + GameServicesStandIn.quote(url)
                + ":{\"rc\":" + status + ",\"body\":" + GameServicesStandIn.quote(body) + "}}");
    }

    /** The game profile page of the user of the internal session (cookie INT_SESID). */
    private static void profile(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (exchange.getRequestURI().getPath().startsWith("/netgameapp/regist/complete")) {
            GameServicesStandIn.send(exchange, 200, "text/html", "<p>Your game profile is registered.</p>");
            return;
        }
        Matcher cookie = SESSION_COOKIE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
        Account account = cookie.find() ? secureIds.get(cookie.group(1)) : null;
        String message = "Register your game profile.";
        if (account == null) {
            GameServicesStandIn.send(exchange, 403, "text/html", "<p>Sign in first.</p>");
            return;
        } else if (account.profile) {
            GameServicesStandIn.send(exchange, 409, "text/html", "<p>Your game profile is already registered.</p>");
            return;
        } else if ("POST".equals(exchange.getRequestMethod())) {
            if ("1".equals(GameServicesStandIn.params(exchange).get("agree"))) {
                registerProfile(account);
                exchange.getResponseHeaders().set("Location", "http://" + host + "/netgameapp/regist/complete");
                GameServicesStandIn.send(exchange, 302, "text/html", "");
                return;
            }
            message = "Please agree to the terms.";
        }
        GameServicesStandIn.send(exchange, 200, "text/html", "<html><body><p>" + message + "</p><form method=\"post\">"
                + "<label><input type=\"checkbox\" name=\"agree\" value=\"1\"> I agree to the terms.</label>"
                + "<button type=\"submit\">Register</button></form></body></html>");
    }

    private static String basicClientId(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        try {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6)), GameServicesStandIn.UTF8);
            return pair.indexOf(':') > 0 ? pair.substring(0, pair.indexOf(':')) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** An unsigned JWT ("alg":"none") with the account's user_id. */
    private static String idToken(Account account) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(GameServicesStandIn.UTF8)) + "."
                + encoder.encodeToString(("{\"user_id\":\"" + account.userId + "\",\"iat\":" + now() + "}")
                        .getBytes(GameServicesStandIn.UTF8)) + ".";
    }

    private static String newToken() {
        return new BigInteger(128, random).toString(16);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        GameServicesStandIn.send(exchange, status, "application/json", json);
    }
}
