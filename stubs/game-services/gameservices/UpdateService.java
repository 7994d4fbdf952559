// The game's update server (stand-in, part of GameServicesStandIn): answers the version check of a
// side-loaded build and serves the published APK. With nothing newer published it offers no update.
package gameservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class UpdateService {
    public static final String HOST = "update.example";
    private static final String APK_PATH = "/gameservice/apk/";
    /** The published build, null while the app's own version is the latest. */
    private static volatile String version;
    private static volatile byte[] apk;

    /** Publishes a newer build; null withdraws it. */
    public static void publish(String newVersion, byte[] newApk) {
        version = newVersion;
        apk = newApk;
    }

    static void install(GameServicesStandIn standIn) {
        standIn.route(HOST, "/gameservice/api/get_mi_cn_ver.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String published = version;
                boolean updates = published != null;
                String update = "{\"prompt\":" + updates + ",\"updates\":" + updates + ",\"version\":\""
                        + (updates ? published : "") + "\",\"url\":\"https://" + HOST + APK_PATH + (updates ? published + ".apk" : "") + "\"}";
                GameServicesStandIn.send(exchange, 200, "application/json", "{\"update\":" + update + "}");
            }
        });
        standIn.route(HOST, APK_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String published = version;
                byte[] file = apk;
                if (published == null || file == null || !exchange.getRequestURI().getPath().equals(APK_PATH + published + ".apk")) {
                    GameServicesStandIn.send(exchange, 404, "text/plain", "no such build");
                    return;
                }
                GameServicesStandIn.send(exchange, 200, "application/vnd.android.package-archive", file);
            }
        });
    }
}
