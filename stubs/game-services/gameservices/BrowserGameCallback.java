// Stand-in for the game server's OLG ID validity callback (receive.php), which the publisher's
// makeRequest proxy calls: it answers 2xx for a player it knows. The game learns of a player when
// the player registers a game profile with the publisher (PublisherSignIn).
package gameservices;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BrowserGameCallback {
    /** The OLG IDs of the game's players. */
    public static final Set<String> players = ConcurrentHashMap.newKeySet();

    static void install(GameServicesStandIn s) {
        s.route("sbx-browsergame.galratix.com", "/stb/receive.php", BrowserGameCallback::receive);
    }

    private static void receive(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServicesStandIn.params(exchange);
        String userId = params.get("user_id");
        // The proxy vouches for the owner; the posted id must be that player.
        boolean known = userId != null && userId.equals(params.get("opensocial_owner_id")) && players.contains(userId);
        GameServicesStandIn.send(exchange, known ? 200 : 404, "application/json",
                known ? "{\"result\":\"ok\"}" : "{\"result\":\"unknown player\"}");
    }
}
