// Stand-in for the game's voice-file host (https://voice.example/voice/): not a rebuild of it; it
// keeps the voice files it is sent by name, checking each against the MD5 sent with it, and
// serves them back by name.
package gameservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VoiceFileService {
    /** The stored files by name. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    static void install(GameServicesStandIn standIn) {
        standIn.route("voice.example", "/voice/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/voice/".length());
                if ("upload".equals(name) && "POST".equals(exchange.getRequestMethod())) {
                    Map<String, String> params = GameServicesStandIn.params(exchange);
                    byte[] data = GameServicesStandIn.body(exchange);
                    String file = params.get("name");
                    if (file == null || file.isEmpty() || file.contains("/") || !GameServicesStandIn.md5(data).equalsIgnoreCase(params.get("md5"))) {
                        GameServicesStandIn.send(exchange, 200, "application/json", "{\"code\":0,\"message\":\"a named file with its MD5 is posted\"}");
                        return;
                    }
                    files.put(file, data);
                    GameServicesStandIn.send(exchange, 200, "application/json", "{\"code\":1,\"url\":\"https://voice.example/voice/" + file + "\"}");
                    return;
                }
                byte[] data = files.get(name);
                if (data == null) GameServicesStandIn.send(exchange, 404, "text/plain", "no such voice file");
                else GameServicesStandIn.send(exchange, 200, "audio/aac", data);
            }
        });
    }
}
