// Stand-in for the game's chat config service (the chat's global config, GET /api/v1global_config
// on config-a..config-d.example). Not a rebuild of it: it checks the request's signature the way
// the client makes it (MD5 of "appId"+appId+"time"+time+"userId"+userId) and answers
// {"code":1,"data":<document>} with the config document it keeps; a bad or missing signature gets
// {"code":0}. Start option --chat-config FILE serves that file's JSON object instead.
package gameservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChatConfigService {
    public static final String PATH = "/api/v1global_config";
    private static final String[] HOSTS = {"config-a.example", "config-b.example", "config-c.example", "config-d.example"};

    /** The chat's global config: the keys the client reads, with the values this game serves. */
    public static final String DEFAULT_DOCUMENT = "{"
            + "\"messageShow\":{\"countrySystemMessageCount\":100,\"allianceSystemMessageCount\":100,"
            + "\"countryNormalMessageTypes\":[0,6],\"countrySystemMessageTypes\":[15],"
            + "\"allianceNormalMessageTypes\":[0],\"allianceSystemMessageTypes\":[15],"
            + "\"singleNormalMessageTypes\":[0],\"groupNormalMessageTypes\":[0],"
            + "\"show_translate_button_post_arry\":[0,6],\"country_tab_tip\":1,\"alliance_tab_tip\":2},"
            + "\"audioMessage\":{\"countdownSeconds\":10,\"maxSeconds\":60},"
            + "\"launch_group_chat\":{\"channelTypeArray\":[3]},"
            + "\"userSetting\":{\"isAlliancePush\":true},"
            + "\"languageFilter\":{\"whiteList\":[\"en\",\"de\"],\"channelType\":[0]},"
            + "\"showOrder\":{\"chatMoreCell\":[[\"picture\",\"redPacket\"],[\"voice\"]]},"
            + "\"purification\":{\"enterChatViewTip\":\"\",\"frequency\":1},"
            + "\"log\":{\"androidLogLevel\":3,\"androidDotLevel\":4,\"androidDotTagArray\":[\"ChatDot\"],\"androidDebugDBVersion\":0},"
            + "\"emoji\":{\"version\":1,\"redPointShowTimes\":3},"
            + "\"redEnvelope\":{\"minCount\":10,\"maxCount\":50,\"expireTimeInterval\":24,"
            + "\"requireAllianceMemberCount\":5,\"requirePlayerAllianceRank\":-1,"
            + "\"requireAllianceCreateTime\":-1,\"requirePlayerJoinAllianceTime\":24},"
            + "\"sendMessageLimit\":{\"characterCount\":200},"
            + "\"webSocket\":{\"urls\":[\"ws://127.0.0.1:18600/chat\"]},"
            + "\"autoTranslate\":{\"url\":\"https://translate.example/api/translate\",\"channelType\":[0,1],\"maxCount\":20}"
            + "}";

    /** The document served; tests and the start option change it. */
    public static volatile String document = DEFAULT_DOCUMENT;
    /** The next so many requests fail with HTTP 503, as a server that is down. */
    public static final AtomicInteger failNext = new AtomicInteger();
    public static final AtomicInteger requests = new AtomicInteger();

    static void install(GameServicesStandIn standIn) {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                if (failNext.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
                    GameServicesStandIn.send(exchange, 503, "text/plain", "unavailable");
                    return;
                }
                Map<String, String> params = GameServicesStandIn.params(exchange);
                String appId = params.get("appId"), userId = params.get("userId"), time = params.get("time");
                boolean signed = appId != null && userId != null && time != null
                        && GameServicesStandIn.md5(("appId" + appId + "time" + time + "userId" + userId).getBytes(GameServicesStandIn.UTF8)).equals(params.get("sign"));
                GameServicesStandIn.send(exchange, 200, "application/json", signed
                        ? "{\"code\":1,\"data\":" + document + "}" : "{\"code\":0,\"message\":\"bad sign\"}");
            }
        };
        for (String host : HOSTS) standIn.route(host, PATH, handler);
    }

    static void options(String[] args) throws IOException {
        for (int i = 0; i + 1 < args.length; i++)
            if (args[i].equals("--chat-config")) document = new String(Files.readAllBytes(Paths.get(args[i + 1])), GameServicesStandIn.UTF8);
    }
}
