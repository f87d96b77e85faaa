// Stand-in servers of the app (stubs/server): one program on 127.0.0.1 holding every HTTP/HTTPS port
// and the shared helpers the service classes use. Started by run.sh.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Main {
    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : ".";
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(dir, "server.pw")), StandardCharsets.UTF_8).trim().toCharArray();
        try (InputStream in = new FileInputStream(dir + "/server.jks")) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        ssl.init(kmf.getKeyManagers(), null, null);
        Map<Integer, HttpServer> servers = new TreeMap<>();
        for (int port : new int[] {8080, 6080, 5080}) servers.put(port, HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50));
        for (int port : new int[] {8443, 6443}) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.put(port, s);
        }
        UserSys.mount(servers);
        ProviceCenter.mount(servers);
        NameSys.mount(servers);
        AccessNode.mount(servers);
        CamCtrlProxy.mount(servers);
        CloudCenter.mount(servers);
        AdService.mount(servers);
        SoftUpdate.mount(servers);
        AlarmSoap.mount(servers);
        for (HttpServer s : servers.values()) {
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("servers listening on 127.0.0.1: " + servers.keySet() + " and " + AccessNode.PORT);
    }

    static void log(String s) {
        System.out.println(new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date()) + " " + s);
        System.out.flush();
    }

    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    static void parseQuery(String q, Map<String, String> m) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Query string plus form body (x-www-form-urlencoded, or the text fields of multipart/form-data). */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), m);
        byte[] b = body(ex);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            int bi = ct.indexOf("boundary=");
            String boundary = "--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(b, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int he = part.indexOf("\r\n\r\n");
                if (he < 0) continue;
                String head = part.substring(0, he);
                java.util.regex.Matcher nm = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!nm.find()) continue;
                String v = part.substring(he + 4);
                if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                if (head.contains("filename=")) v = "(file " + v.length() + " bytes)";
                else v = new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                m.put(nm.group(1), v);
            }
        } else {
            parseQuery(new String(b, StandardCharsets.UTF_8), m);
        }
        return m;
    }

    static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** Marks a value of json(...) as JSON already. */
    static final class Raw {
        final String s;
        Raw(String s) { this.s = s; }
        public String toString() { return s; }
    }

    static Raw raw(String s) { return new Raw(s); }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c);
            }
        }
        return b.append('"').toString();
    }

    static String value(Object v) {
        if (v == null) return "null";
        if (v instanceof Raw || v instanceof Number || v instanceof Boolean) return v.toString();
        return quote(v.toString());
    }

    /** JSON object from alternating keys and values. */
    static String json(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (i > 0) b.append(',');
            b.append(quote(kv[i].toString())).append(':').append(value(kv[i + 1]));
        }
        return b.append('}').toString();
    }

    /** JSON array of already built JSON texts. */
    static String array(Iterable<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    /** Flat JSON object: string values as text, numbers/true/false/null and nested arrays/objects as their raw JSON text. */
    static Map<String, String> parseJson(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        int[] i = {skip(s, 0)};
        expect(s, i, '{');
        if (s.charAt(skip(s, i[0])) == '}') return m;
        do {
            i[0] = skip(s, i[0]);
            String k = jsonString(s, i);
            i[0] = skip(s, i[0]);
            expect(s, i, ':');
            i[0] = skip(s, i[0]);
            m.put(k, s.charAt(i[0]) == '"' ? jsonString(s, i) : jsonRaw(s, i));
            i[0] = skip(s, i[0]);
        } while (s.charAt(i[0]++) == ',');
        if (s.charAt(i[0] - 1) != '}') throw new IllegalArgumentException("bad json");
        return m;
    }

    static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        if (i >= s.length()) throw new IllegalArgumentException("bad json");
        return i;
    }

    static void expect(String s, int[] i, char c) {
        if (s.charAt(i[0]++) != c) throw new IllegalArgumentException("bad json");
    }

    static String jsonString(String s, int[] i) {
        expect(s, i, '"');
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i[0]++)) != '"'; ) {
            if (c != '\\') { b.append(c); continue; }
            c = s.charAt(i[0]++);
            switch (c) {
                case 'n': b.append('\n'); break;
                case 'r': b.append('\r'); break;
                case 't': b.append('\t'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16)); i[0] += 4; break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    static String jsonRaw(String s, int[] i) {
        int start = i[0], depth = 0;
        for (; i[0] < s.length(); i[0]++) {
            char c = s.charAt(i[0]);
            if (c == '"') { jsonString(s, i); i[0]--; continue; }
            if (c == '{' || c == '[') depth++;
            else if (c == '}' || c == ']') { if (depth == 0) break; depth--; }
            else if (c == ',' && depth == 0) break;
        }
        return s.substring(start, i[0]).trim();
    }

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    /** Runs h, answering 500 instead of dropping the connection when it throws. */
    static com.sun.net.httpserver.HttpHandler safe(Handler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                log("error in " + ex.getRequestURI() + ": " + e);
                e.printStackTrace();
                try {
                    reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException e2) {
                    ex.close();
                }
            }
        };
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    static byte[] digest(String alg, byte[] data) {
        try {
            return MessageDigest.getInstance(alg).digest(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String md5Hex(String s) { return hex(digest("MD5", s.getBytes(StandardCharsets.UTF_8))); }

    static String sha1Hex(String s) { return hex(digest("SHA-1", s.getBytes(StandardCharsets.UTF_8))); }

    static String hmacSha1Base64(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
