// Stand-in for the cloud authorization servers CloudAlarmCenter (8080 and 8443) and PlatformManager (8443), the way
// PCSKeyManager and the cloud screens call them. A camera's cloud drive is opened through the page the WebView
// shows (user_request_open_cloud2) and kept in memory; the access tokens it hands out are made-up ones, which the
// local cloud-drive stand-ins (stubs/java com.baidu.pcs, com.dropbox.client2) accept.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

class CloudCenter {
    static final int PASSWORD_ERROR = -506, HAS_BEEN_OPENED = -507, USER_NO_DEV = -503, USER_NOT_EXIST = -512,
            CANNOT_OPEN = -514, SIGNATURE_ERROR = -518, NOT_OWN_DEV = -523, NO_TYPE = -524, PARAMETERS_INVALIDATE = -500;
    static final String[] TYPES = {null, "Baidu", "Dropbox"}; // type_id 1 = Baidu PCS, 2 = Dropbox
    static final long TOKEN_SECONDS = 24 * 3600;

    /** dev_id -> opened cloud type. */
    static final Map<String, Integer> opened = new HashMap<>();
    /** JSESSIONID -> {dev_id, user_id checked by the open page, type}. */
    static final Map<String, String[]> sessions = new HashMap<>();
    /** nonce given in a 401 -> the admin pass key given with it. */
    static final Map<String, String> nonces = new HashMap<>();

    static void mount(Map<Integer, HttpServer> servers) {
        servers.get(8080).createContext("/CloudAlarmCenter", Main.safe(CloudCenter::handle));
        servers.get(8443).createContext("/CloudAlarmCenter", Main.safe(CloudCenter::handle));
        servers.get(8443).createContext("/PlatformManager", Main.safe(CloudCenter::handle));
    }

    static void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getRawPath().split(";", 2);
        String op = path[0];
        Map<String, String> p = Main.form(ex);
        Main.log("Cloud " + ex.getRequestMethod() + " " + op);
        if (op.matches("/CloudAlarmCenter/images/cloud_[12]\\.png")) {
            Main.reply(ex, 200, "image/png", logo(op.charAt(op.length() - 5) - '0'));
            return;
        }
        synchronized (CloudCenter.class) {
            switch (op) {
                case "/CloudAlarmCenter/GetAuthstatusAction.action": {
                    Integer t = opened.get(p.getOrDefault("cameraid", ""));
                    send(ex, 200, Main.json("tCode_mReturn", 0, "auth_cloudStorageFlag", t == null ? 0 : t,
                            "auth_keyDisableFlag", 0, "auth_authStatu", t == null ? 0 : 1));
                    return;
                }
                case "/CloudAlarmCenter/pre_register_cloud2.action": {
                    String dev = p.get("dev_id");
                    if (dev == null || dev.isEmpty()) {
                        send(ex, 200, Main.json("result", PARAMETERS_INVALIDATE));
                    } else if (opened.containsKey(dev)) {
                        send(ex, 200, Main.json("result", HAS_BEEN_OPENED));
                    } else {
                        String id = CamCtrlProxy.token(16);
                        sessions.put(id, new String[] {dev, null, null});
                        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/CloudAlarmCenter");
                        StringBuilder l = new StringBuilder("[");
                        for (int t = 1; t < TYPES.length; t++)
                            l.append(t > 1 ? "," : "").append(Main.json("type_discription", TYPES[t] + " cloud drive",
                                    "type_id", t, "type_name", TYPES[t], "type_logo", "images/cloud_" + t + ".png"));
                        send(ex, 200, Main.json("cloud_disk", Main.raw(l + "]")));
                    }
                    return;
                }
                case "/CloudAlarmCenter/user_request_open_cloud2.action":
                    openPage(ex, path.length > 1 ? path[1].replace("jsessionid=", "") : "", p);
                    return;
                case "/CloudAlarmCenter/user_request_cancel_cloud.action": {
                    String user = p.get("user_id"), dev = p.get("dev_id"), pass = Accounts.plainPassword(user);
                    int re = 0;
                    if (pass == null) re = USER_NOT_EXIST;
                    else if (!Main.hmacSha1Base64(pass + "\n", user + dev + p.get("Timestamp"))
                            .equals(String.valueOf(p.get("Signature")).trim())) re = SIGNATURE_ERROR;
                    else if (!Accounts.canUseDevice(user, dev)) re = NOT_OWN_DEV;
                    else if (opened.remove(dev) == null) re = CANNOT_OPEN;
                    send(ex, 200, Main.json("result", re));
                    return;
                }
                case "/CloudAlarmCenter/GetAccessTokenActionForUser.action": {
                    String user = p.get("user_id"), pass = Accounts.plainPassword(user);
                    int re = 0;
                    if (pass == null) re = USER_NOT_EXIST;
                    else if (!pass.equals(String.valueOf(p.get("pass")).trim())) re = PASSWORD_ERROR;
                    else if (!Accounts.canUseDevice(user, p.get("cameraID"))) re = USER_NO_DEV;
                    else if (!opened.containsKey(p.get("cameraID"))) re = CANNOT_OPEN;
                    send(ex, 200, re == 0 ? keys(p.get("cameraID")) : Main.json("error_code", re, "error_describe", "refused"));
                    return;
                }
                case "/PlatformManager/GetAccessTokenAction.action":
                    platformToken(ex, p);
                    return;
                default:
                    send(ex, 404, Main.json("error_code", PARAMETERS_INVALIDATE, "error_describe", "no such action"));
            }
        }
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        Main.reply(ex, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static String keys(String dev) {
        long now = System.currentTimeMillis() / 1000;
        return Main.json("tCloudStorageFlag", opened.get(dev), "tKey1", "local-" + CamCtrlProxy.token(12),
                "tKey2", "local-" + CamCtrlProxy.token(12), "tExpiryTime", now + TOKEN_SECONDS, "tTimestamp", now);
    }

    /** Nonce challenge (401 with tNonce, tUserpasskey), then rhmac = HMAC-SHA1(hex SHA-1 of the password,
     *  groupID + cameraID + Username + rnonce + timestamp). Admin users of a camera are unknown here. */
    static void platformToken(HttpExchange ex, Map<String, String> p) throws IOException {
        String nonce = p.getOrDefault("rnonce", "");
        if (!nonces.containsKey(nonce)) {
            String n = CamCtrlProxy.token(8);
            nonces.put(n, CamCtrlProxy.token(8));
            send(ex, 401, Main.json("error_code", SIGNATURE_ERROR, "error_describe", "nonce required", "tNonce", n,
                    "tUserpasskey", nonces.get(n)));
            return;
        }
        String user = p.get("Username"), dev = p.get("cameraID"), pass = Accounts.plainPassword(user);
        int re = 0;
        if (pass == null || "admin".equals(user)) re = USER_NOT_EXIST;
        else {
            nonces.remove(nonce);
            String value = p.get("groupID") + dev + user + nonce;
            long ts = Long.parseLong(p.getOrDefault("rtimestamp", "0"));
            String key = Main.hex(Base64.getDecoder().decode(pass)), sig = p.getOrDefault("rhmac", "");
            if (!Main.hmacSha1Base64(key, value + ts).equals(sig) && !Main.hmacSha1Base64(key, value + (ts + 1)).equals(sig))
                re = SIGNATURE_ERROR;
            else if (!Accounts.canUseDevice(user, dev)) re = USER_NO_DEV;
            else if (!opened.containsKey(dev)) re = CANNOT_OPEN;
        }
        if (re == 0) send(ex, 200, keys(dev));
        else send(ex, 403, Main.json("error_code", re, "error_describe", "refused"));
    }

    /** The page the app's WebView opens: checks the user, then a form whose submit opens the cloud drive. */
    static void openPage(HttpExchange ex, String sid, Map<String, String> p) throws IOException {
        String[] s = sessions.get(sid);
        String msg;
        if (s == null) {
            msg = "Session expired (" + PARAMETERS_INVALIDATE + ").";
        } else if (ex.getRequestMethod().equals("POST")) {
            if (s[1] == null) {
                msg = "Not signed in (" + PARAMETERS_INVALIDATE + ").";
            } else {
                opened.put(s[0], Integer.parseInt(s[2]));
                sessions.remove(sid);
                msg = TYPES[Integer.parseInt(s[2])] + " cloud drive opened for camera " + esc(s[0]) + ".";
            }
        } else {
            String user = p.get("user_id"), pass = Accounts.plainPassword(user), type = p.getOrDefault("type", ""), given = "";
            for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) // the app leaves Pass unencoded: "+" is a plus
                if (kv.startsWith("Pass=")) given = URLDecoder.decode(kv.substring(5).replace("+", "%2B"), StandardCharsets.UTF_8);
            if (pass == null) msg = "No such user (" + USER_NOT_EXIST + ").";
            else if (!pass.equals(Base64.getEncoder().encodeToString(Main.digest("SHA-1", given.getBytes(StandardCharsets.UTF_8))))) msg = "Wrong password (" + PASSWORD_ERROR + ").";
            else if (!Accounts.canUseDevice(user, s[0])) msg = "Not your camera (" + NOT_OWN_DEV + ").";
            else if (!type.equals("1") && !type.equals("2")) msg = "Unknown cloud type (" + NO_TYPE + ").";
            else {
                s[1] = user;
                s[2] = type;
                msg = "<form method=\"post\" action=\"user_request_open_cloud2.action;jsessionid=" + sid + "\">"
                        + "Open the " + TYPES[Integer.parseInt(type)] + " cloud drive for camera " + esc(s[0])
                        + "? <input type=\"submit\" value=\"Open\"></form>";
            }
        }
        byte[] b = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Cloud storage</title></head><body>" + msg
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        Main.reply(ex, 200, "text/html;charset=UTF-8", b);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] logo(int type) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 48; x++) img.setRGB(x, y, type == 1 ? 0xd83224 : 0x0061fe);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
