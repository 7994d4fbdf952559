// The game's CDN (stand-in, part of GameServicesStandIn): serves the files published to it at
// https://assets.example/<path>, such as the chat's launch and presentation videos; anything else
// is 404. Nothing is published by default; tests publish files, and the start option
// --assets DIR publishes every file under DIR by its path there.
package gameservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AssetService {
    public static final String HOST = "assets.example";
    private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    /** Publishes a file at that path (starting with "/"); null withdraws it. */
    public static void publish(String path, byte[] content) {
        if (content == null) files.remove(path);
        else files.put(path, content);
    }

    static void install(GameServicesStandIn standIn) {
        standIn.route(HOST, "/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] file = files.get(exchange.getRequestURI().getPath());
                if (file == null) GameServicesStandIn.send(exchange, 404, "text/plain", "no such file");
                else GameServicesStandIn.send(exchange, 200, "application/octet-stream", file);
            }
        });
    }

    static void options(String[] args) throws IOException {
        for (int i = 0; i + 1 < args.length; i++)
            if (args[i].equals("--assets")) publishAll(new File(args[i + 1]), "");
    }

    private static void publishAll(File dir, String path) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) publishAll(child, path + "/" + child.getName());
            else publish(path + "/" + child.getName(), Files.readAllBytes(child.toPath()));
        }
    }
}
