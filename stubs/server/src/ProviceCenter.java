// Stand-in ProviceCenter (stubs/server): POST http://127.0.0.1:8080/ProviceCenter/user_request_access.do
// hands back this machine's address for every server role, in the reply ProviceCenterClient reads.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ProviceCenter {
    static void mount(Map<Integer, HttpServer> servers) {
        servers.get(8080).createContext("/ProviceCenter/user_request_access.do", Main.safe(ProviceCenter::access));
    }

    static void access(HttpExchange ex) throws IOException {
        String os = Main.form(ex).get("os_type"), body;
        if (os == null || os.isEmpty()) {
            body = Main.json("result", -207);
        } else {
            String me = ex.getLocalAddress().getAddress().getHostAddress();
            String server = Main.json("id", "1", "url", me), server2 = Main.json("id", "2", "url", me);
            String pair = "[" + Main.quote(me) + "," + Main.quote(me) + "]";
            body = Main.json("user_op", Main.raw(server), "user_op_2", Main.raw(server2), "soft_update", Main.raw(server),
                    "soft_update_2", Main.raw(server2), "alarm_push", Main.raw("[" + server + "," + server2 + "]"),
                    "turn_server", Main.raw(pair), "p2p_plat_entry", Main.raw(pair));
        }
        Main.reply(ex, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
