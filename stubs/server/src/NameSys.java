// Stand-in Name-Sys (stubs/server): POST http://127.0.0.1:8080/Name-Sys/client_server_list.action
// checks the request's HMAC as ServerListUpdator computes it and answers the server list XML with
// this machine's address for every role (no whitespace between elements: the client walks siblings).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NameSys {
    static final String HMAC_KEY = "HMAC_KEY_PLACEHOLDER"; // the key the app signs with

    static void mount(Map<Integer, HttpServer> servers) {
        servers.get(8080).createContext("/Name-Sys/client_server_list.action", Main.safe(NameSys::list));
    }

    static void list(HttpExchange ex) throws IOException {
        Map<String, String> f = Main.form(ex);
        String vendor = f.getOrDefault("nvtvendor", ""), ts = f.getOrDefault("rtimestamp", "");
        if (vendor.isEmpty() || !Main.hmacSha1Base64(HMAC_KEY, vendor + ts).equals(f.get("rhmac"))) {
            Main.reply(ex, 401, "text/xml", "<Error>bad signature</Error>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String me = ex.getLocalAddress().getAddress().getHostAddress();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ServerList><ClusterNum>1</ClusterNum>"
                + "<Cluster_1><ID>1</ID><CAM_ID_SLICE_1>0-" + Long.MAX_VALUE + "</CAM_ID_SLICE_1>"
                + "<NVS1>" + me + "</NVS1><NVS2>" + me + "</NVS2></Cluster_1>"
                + "<RegisterServer>" + me + "</RegisterServer><PushServer>" + me + "</PushServer>"
                + "<TransactionServer>" + me + "</TransactionServer><soft-update-server>" + me + "</soft-update-server></ServerList>";
        Main.reply(ex, 200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }
}
