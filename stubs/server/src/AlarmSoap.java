// Stand-in for the SOAP 1.1 AlarmPlatformRegister service (8080 /PlatformWebService/AlarmPlatformRegister), the way
// AlarmTargetManager calls it: it keeps in memory which phones (DeviceID) are registered for a camera's alarms.
// Android_IsRegister answers -2 registered, 0 not registered (ListForMap ticks its box on -2); Android_Register /
// Android_UnRegister answer 0 done, -2 already registered / not registered, -1 user or password wrong (or not a user of the camera). A User-Sys user signs with the hex SHA-1 of the password; "admin", the camera's own
// user (its password is the device key kept by Accounts), first gets a positive n for the hex MD5 of its password
// and then signs with the hex MD5 of n and the password (16 bytes each).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class AlarmSoap {
    static final String NS = "http://webservice.platform.example/";
    static final String SKIP_USER = "skippassworduser", SKIP_PASS = "skippassword";
    static final SecureRandom random = new SecureRandom();

    /** group | camera | phone | user of each registration. */
    static final Set<String> registered = new HashSet<>();
    /** group | camera | phone | operation -> n given to admin for the second call. */
    static final Map<String, Integer> challenges = new HashMap<>();

    static void mount(Map<Integer, HttpServer> servers) {
        servers.get(8080).createContext("/PlatformWebService/AlarmPlatformRegister", Main.safe(AlarmSoap::handle));
    }

    static void handle(HttpExchange ex) throws IOException {
        byte[] in = Main.body(ex);
        String op, out;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element body = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(in))
                    .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            Element req = first(body);
            op = req.getLocalName();
            Map<String, String> p = new HashMap<>();
            for (Node n = req.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent().trim());
            synchronized (AlarmSoap.class) {
                out = String.valueOf(answer(op, p));
            }
            Main.log("AlarmPlatformRegister " + op + " " + p.get("CameraID") + " " + p.get("UserName") + " -> " + out);
        } catch (Exception e) {
            fault(ex, "bad request: " + e.getMessage());
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><ns2:" + op + "Response xmlns:ns2=\"" + NS + "\"><return>" + out + "</return></ns2:" + op
                + "Response></soap:Body></soap:Envelope>";
        Main.reply(ex, 200, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static void fault(HttpExchange ex, String msg) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + CloudCenter.esc(msg)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        Main.reply(ex, 500, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static Element first(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) return (Element) n;
        throw new IllegalArgumentException("empty element");
    }

    /** Hex MD5 of a and b, each cut or zero-padded to 16 bytes. */
    static String md5Pad(String a, String b) {
        byte[] buf = new byte[32], x = a.getBytes(StandardCharsets.UTF_8), y = b.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(x, 0, buf, 0, Math.min(16, x.length));
        System.arraycopy(y, 0, buf, 16, Math.min(16, y.length));
        return Main.hex(Main.digest("MD5", buf));
    }

    static int answer(String op, Map<String, String> p) {
        if (!op.equals("Android_IsRegister") && !op.equals("Android_Register") && !op.equals("Android_UnRegister"))
            throw new IllegalArgumentException("no operation " + op);
        String user = p.get("UserName"), pw = p.get("Password").toLowerCase();
        String cam = String.valueOf(Integer.parseInt(p.get("CameraID")));
        String target = p.get("GroupName") + "|" + cam + "|" + p.get("DeviceID") + "|";
        if (user.equals("admin")) {
            String key;
            synchronized (Accounts.class) {
                Accounts.Device d = Accounts.devices.get(cam);
                key = d == null ? null : d.key;
            }
            if (key == null) return -1;
            Integer n = challenges.remove(target + op);
            if (n == null) {
                if (!pw.equals(Main.md5Hex(key))) return -1;
                n = 1 + random.nextInt(99999);
                challenges.put(target + op, n);
                return n;
            }
            if (!pw.equals(md5Pad(String.valueOf(n), key))) return -1;
        } else if (op.equals("Android_UnRegister") && user.equals(SKIP_USER) && pw.equals(Main.sha1Hex(SKIP_PASS))) {
            return registered.removeIf(r -> r.startsWith(target)) ? 0 : -2;
        } else {
            String stored = Accounts.plainPassword(user);
            if (stored == null || !pw.equals(Main.hex(Base64.getDecoder().decode(stored)))
                    || !Accounts.canUseDevice(user, cam)) return -1;
        }
        String key = target + user;
        switch (op) {
            case "Android_IsRegister":
                return registered.contains(key) ? -2 : 0;
            case "Android_Register":
                return registered.add(key) ? 0 : -2;
            default:
                return registered.remove(key) ? 0 : -2;
        }
    }
}
