// Stand-in for the game blog's service (http://news.example/ActivityCenter/weibo/): not a rebuild
// of it; it keeps posts (ids, titles, texts, times, like counts and who liked them) in memory and
// answers the app's list and like requests from them, and a post's page by its id.
package gameservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BlogService {
    public static final class Post {
        public final int id;
        public final String title, report;
        public final long createtime;
        public final Set<String> likers = new HashSet<String>();

        Post(int id, String title, String report) {
            this.id = id; this.title = title; this.report = report; this.createtime = System.currentTimeMillis();
        }
    }

    /** The posts, newest first. */
    public static final List<Post> posts = new ArrayList<Post>();

    static {
        reset();
    }

    /** Back to the blog's first posts. */
    public static synchronized void reset() {
        posts.clear();
        addPost("Welcome to the game blog", "News of the realm are posted here.");
        addPost("Kingdom war season", "The <b>season</b> starts <span style=\"color: rgb(200, 40, 40)\">this week</span>.");
    }

    /** Adds a post on top, with the next id. */
    public static synchronized Post addPost(String title, String report) {
        int id = 1;
        for (Post post : posts) id = Math.max(id, post.id + 1);
        Post post = new Post(id, title, report);
        posts.add(0, post);
        return post;
    }

    private static synchronized Post find(String id) {
        for (Post post : posts) if (String.valueOf(post.id).equals(id)) return post;
        return null;
    }

    static void install(GameServicesStandIn standIn) {
        standIn.route("news.example", "/ActivityCenter/weibo/list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = GameServicesStandIn.params(exchange);
                int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
                int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "20"));
                StringBuilder page = new StringBuilder();
                synchronized (BlogService.class) {
                    for (int i = offset; i < Math.min(posts.size(), offset + pageSize); i++) {
                        Post post = posts.get(i);
                        page.append(page.length() == 0 ? "" : ",").append("{\"id\":").append(post.id)
                                .append(",\"title\":").append(GameServicesStandIn.quote(post.title))
                                .append(",\"report\":").append(GameServicesStandIn.quote(post.report))
                                .append(",\"createuser\":\"blog\",\"createtime\":").append(post.createtime)
                                .append(",\"likecount\":").append(post.likers.size()).append("}");
                    }
                }
                GameServicesStandIn.send(exchange, 200, "application/json", "{\"code\":1,\"data\":[" + page + "]}");
            }
        });
        standIn.route("news.example", "/ActivityCenter/weibo/like", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = GameServicesStandIn.params(exchange);
                Post post = find(params.get("wb_id"));
                String uid = params.get("uid");
                String answer;
                synchronized (BlogService.class) {
                    if (post == null || uid == null || uid.isEmpty()) {
                        answer = "{\"code\":0,\"message\":\"no such post or user\"}";
                    } else if ("1".equals(params.get("delta")) && !post.likers.add(uid)) {
                        answer = "{\"code\":-1,\"message\":\"already liked\"}";
                    } else {
                        if ("-1".equals(params.get("delta"))) post.likers.remove(uid);
                        answer = "{\"code\":1,\"data\":{\"likecount\":" + post.likers.size() + "}}";
                    }
                }
                GameServicesStandIn.send(exchange, 200, "application/json", answer);
            }
        });
        standIn.route("news.example", "/ActivityCenter/weibo/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Post post = find(GameServicesStandIn.params(exchange).get("wb_id"));
                if (post == null) {
                    GameServicesStandIn.send(exchange, 404, "text/html", "<html><body>No such post.</body></html>");
                    return;
                }
                GameServicesStandIn.send(exchange, 200, "text/html; charset=utf-8",
                        "<html><body><h1>" + post.title + "</h1><p>" + post.report + "</p></body></html>");
            }
        });
    }
}
