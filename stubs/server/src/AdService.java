// Stand-in for the ad service (5080 /AdService), the way AdPlatformClient calls it: it has no ad to show, so
// request_ad_id answers an error result (no ad id) and request_ad_content answers 201 (nothing newer).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class AdService {
    static final int NO_AD = 1;

    static void mount(Map<Integer, HttpServer> servers) {
        servers.get(5080).createContext("/AdService", Main.safe(AdService::handle));
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = Main.form(ex);
        Main.log("AdService " + path + " " + p.get("soft_id"));
        if (path.equals("/AdService/request_ad_id.action"))
            Main.reply(ex, 200, "application/json;charset=UTF-8", Main.json("result", NO_AD).getBytes(StandardCharsets.UTF_8));
        else if (path.equals("/AdService/request_ad_content.action"))
            Main.reply(ex, 201, null, null);
        else
            Main.reply(ex, 404, null, null);
    }
}
