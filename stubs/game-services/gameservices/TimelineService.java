// The game's timeline (forum) server and its picture store (stand-in, part of GameServicesStandIn):
// posts created over HTTP are kept in memory with a new id; pictures are stored by name with a PUT
// and served back with a GET.
package gameservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TimelineService {
    public static final String HOST = "news.example";
    /** The posts created, as the app sent them (JSON), in order; a post's id is its position + 1. */
    public static final List<String> topics = new CopyOnWriteArrayList<String>();
    /** The stored pictures by name. */
    public static final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

    static void install(GameServicesStandIn standIn) {
        standIn.route(HOST, "/timeline/topic/create", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String topic = new String(GameServicesStandIn.body(exchange), GameServicesStandIn.UTF8);
                // A post needs its author and its text.
                if (!"POST".equals(exchange.getRequestMethod()) || !topic.matches("(?s)\\{.*\"createUid\":\"[^\"]+\".*")
                        || !topic.matches("(?s)\\{.*\"text\":\"[^\"]+\".*")) {
                    GameServicesStandIn.send(exchange, 200, "application/json", "{\"code\":1,\"message\":\"invalid topic\"}");
                    return;
                }
                int id;
                synchronized (topics) {
                    topics.add(topic);
                    id = topics.size();
                }
                GameServicesStandIn.send(exchange, 200, "application/json", "{\"code\":0,\"data\":\"" + id + "\"}");
            }
        });
        standIn.route(HOST, "/timeline/picture/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/timeline/picture/".length());
                if ("PUT".equals(exchange.getRequestMethod()) && !name.isEmpty()) {
                    pictures.put(name, GameServicesStandIn.body(exchange));
                    GameServicesStandIn.send(exchange, 200, "application/json", "{}");
                } else if (pictures.containsKey(name)) {
                    GameServicesStandIn.send(exchange, 200, "image/jpeg", pictures.get(name));
                } else {
                    GameServicesStandIn.send(exchange, 404, "text/plain", "no such picture");
                }
            }
        });
    }
}
