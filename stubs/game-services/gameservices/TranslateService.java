// Stand-in for the game's translation service (POST https://translate.example/api/translate, a
// form with text and to): not a translator; it answers the text marked with the target language,
// "[to] text", and names the text's language as "en" when it is plain ASCII, else "und".
package gameservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public final class TranslateService {
    static void install(GameServicesStandIn standIn) {
        standIn.route("translate.example", "/api/translate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = GameServicesStandIn.params(exchange);
                String text = params.get("text"), to = params.get("to");
                if (text == null || text.isEmpty() || to == null || to.isEmpty()) {
                    GameServicesStandIn.send(exchange, 200, "application/json", "{\"code\":0,\"message\":\"text and to are needed\"}");
                    return;
                }
                String original = text.matches("\\p{ASCII}*") ? "en" : "und";
                GameServicesStandIn.send(exchange, 200, "application/json", "{\"code\":1,\"data\":{\"translation\":"
                        + GameServicesStandIn.quote("[" + to + "] " + text) + ",\"originalLang\":\"" + original + "\"}}");
            }
        });
    }
}
