// Stand-in for the game's log service (POST https://log-service.example/public/client_log): not a
// rebuild of it; it keeps every JSON report it is sent, in order, and answers with their count.
package gameservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogService {
    /** The reports received, as sent. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    static void install(GameServicesStandIn standIn) {
        standIn.route("log-service.example", "/public/client_log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String report = new String(GameServicesStandIn.body(exchange), GameServicesStandIn.UTF8).trim();
                if (!"POST".equals(exchange.getRequestMethod()) || !report.startsWith("{")) {
                    GameServicesStandIn.send(exchange, 400, "application/json", "{\"code\":0,\"message\":\"a JSON report is posted\"}");
                    return;
                }
                reports.add(report);
                GameServicesStandIn.send(exchange, 200, "application/json", "{\"code\":1,\"count\":" + reports.size() + "}");
            }
        });
    }
}
