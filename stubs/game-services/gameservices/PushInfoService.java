// The game's push-info server (stand-in, part of GameServicesStandIn): keeps each player's push
// registration as the app uploads it, and serves the pictures that pushes name.
package gameservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class PushInfoService {
    public static final String HOST = "push.example";
    /** The registrations by "uid/platform": "token,pushUserId,reason". */
    public static final Map<String, String> registrations = new ConcurrentHashMap<String, String>();

    static void install(GameServicesStandIn standIn) {
        standIn.route(HOST, "/push/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = GameServicesStandIn.params(exchange);
                String platform = form.get("platform"), token = form.get("token");
                if (!"POST".equals(exchange.getRequestMethod()) || platform == null || token == null || token.isEmpty()) {
                    GameServicesStandIn.send(exchange, 400, "application/json", "{\"ok\":false}");
                    return;
                }
                registrations.put(form.get("uid") + "/" + platform,
                        token + "," + form.get("pushUserId") + "," + form.get("reason"));
                GameServicesStandIn.send(exchange, 200, "application/json", "{\"ok\":true}");
            }
        });
        // A push's picture: an image of the size its name gives, e.g. /push/picture/64x32.png.
        standIn.route(HOST, "/push/picture/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/push/picture/".length());
                if (!name.matches("\\d{1,4}x\\d{1,4}\\.png")) {
                    GameServicesStandIn.send(exchange, 404, "text/plain", "no such picture");
                    return;
                }
                String[] size = name.replace(".png", "").split("x");
                BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                GameServicesStandIn.send(exchange, 200, "image/png", png.toByteArray());
            }
        });
    }
}
