// Stand-in Name-Sys (stubs/server): POST http://127.0.0.1:8080/Name-Sys/client_server_list.action
// checks the request's HMAC as ServerListUpdator computes it and answers the server list XML with
// this machine's address for every role, one element to a line.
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
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ServerList>\n<ClusterNum>1</ClusterNum>\n"
                + "<Cluster_1>\n<ID>1</ID>\n<CAM_ID_SLICE_1>0-" + Long.MAX_VALUE + "</CAM_ID_SLICE_1>\n"
                + "<NVS1>" + me + "</NVS1>\n<NVS2>" + me + "</NVS2>\n</Cluster_1>\n"
                + "<RegisterServer>" + me + "</RegisterServer>\n<PushServer>" + me + "</PushServer>\n"
                + "<TransactionServer>" + me + "</TransactionServer>\n<soft-update-server>" + me + "</soft-update-server>\n</ServerList>\n";
        Main.reply(ex, 200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }
}
