// Stand-in for the CameraControlProxy server (6080/6443 /CameraControlProxy), the way CameraCtrlClient calls it.
// No camera is reachable here: it logs in the User-Sys accounts (Accounts) and keeps in memory per camera what
// the calls set (RF modules, alarm channels, alarm configure). An RF scan hears only the sensors signalled while it
// runs through POST /CameraControlProxy/stand_in/rf_signal (cam, ID, Category, Model), as if their pairing button
// were pressed. Module photos (ST01, ST11, ST21) are plain generated pictures.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

class CamCtrlProxy {
    static final String BASE = "/CameraControlProxy";
    static final String COOKIE = "CCPSESSION";
    static final int USER_NOT_LOGIN = -1113, PARAMETERS_INVALIDATE = -1118, NO_ALARM_CHANNEL = -1126,
            NO_ALARM_MODULE = -1129, NO_PHOTO = -1140;
    static final SecureRandom random = new SecureRandom();

    /** Fields the client reads from the dev_ability answer even when the result is an error. */
    static final String ABILITY_ERROR_FIELDS = "\"ptzflag\":0,\"moduleFlag\":0,\"localStoreFlag\":0";

    static class Session {
        String user;
    }

    static class Module {
        long id;
        int category, channel, enable, record, alarmVoice, email, onOff, alarmMethod;
        int[] ptz = new int[3];
        String model = "", alias = "", desc = "";
    }

    static class Camera {
        final Map<Long, Module> modules = new TreeMap<>();
        final Map<Integer, String[]> channels = new TreeMap<>();
        int nextChannel = 1;
        String[] alarmcfg = {"0", "0", "0", "", "0"}; // RFModuleEnable, MotionDetectEnable, AlarmDelay, AlarmEmail, AssistAlarmEnable
        boolean scanning;
        final Map<Long, Module> heard = new TreeMap<>();
    }

    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<String, Camera> cameras = new HashMap<>();

    static void mount(Map<Integer, HttpServer> servers) {
        servers.get(6080).createContext(BASE, Main.safe(CamCtrlProxy::handle));
        servers.get(6443).createContext(BASE, Main.safe(CamCtrlProxy::handle));
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> p = Main.form(ex);
        Main.log("CameraControlProxy " + ex.getRequestMethod() + " " + path);
        if (path.equals("/camera_control/get_rf_module_photo")) {
            int i = List.of("ST01", "ST11", "ST21").indexOf(p.get("model"));
            if (i < 0) send(ex, 404, Main.json("result", NO_PHOTO));
            else Main.reply(ex, 200, "image/png", photo(new int[] {0x2e7d32, 0x1565c0, 0xc62828}[i]));
            return;
        }
        if (path.equals("/stand_in/rf_signal")) {
            synchronized (CamCtrlProxy.class) {
                Camera c = cameras.computeIfAbsent(p.get("cam"), k -> new Camera());
                if (c.scanning) {
                    Module m = new Module();
                    m.id = Long.parseLong(p.get("ID"));
                    m.category = num(p, "Category");
                    m.model = p.getOrDefault("Model", "");
                    c.heard.put(m.id, m);
                }
                send(ex, 200, Main.json("result", c.scanning ? 0 : PARAMETERS_INVALIDATE));
            }
            return;
        }
        String out;
        synchronized (CamCtrlProxy.class) {
            try {
                out = answer(ex, path, p);
            } catch (RuntimeException e) {
                out = Main.json("result", PARAMETERS_INVALIDATE);
            }
        }
        if (ex.getRequestMethod().equals("GET") && path.endsWith("/dev_ability") && out.indexOf(',') < 0)
            out = out.substring(0, out.length() - 1) + "," + ABILITY_ERROR_FIELDS + "}";
        send(ex, 200, out);
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        Main.reply(ex, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] photo(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) img.setRGB(x, y, x > 12 && x < 52 && y > 8 && y < 56 ? 0xffffff : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Main.hex(b);
    }

    static Session session(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        return null;
    }

    static String answer(HttpExchange ex, String path, Map<String, String> p) {
        String[] parts = path.split("/");
        if (path.equals("/login")) {
            String user = p.get("user_id"), pass = Accounts.plainPassword(user);
            if (pass == null || !pass.equals(String.valueOf(p.get("password")).trim())) return Main.json("result", PARAMETERS_INVALIDATE);
            Session s = new Session();
            s.user = user;
            String id = token(16);
            sessions.put(id, s);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=" + BASE);
            return Main.json("result", 0, "secret_key", token(16), "user_id", user);
        }
        Session s = session(ex);
        String op = parts[parts.length - 1];
        if (parts.length != 4 || !parts[1].equals("camera_control")) return Main.json("result", PARAMETERS_INVALIDATE);
        String cam = parts[2];
        String user = s == null ? null : s.user;
        if (op.equals("enable_channel_all_module") && p.get("user_id") != null) user = p.get("user_id");
        if (user == null) return Main.json("result", USER_NOT_LOGIN);
        if (!Accounts.canUseDevice(user, cam)) return Main.json("result", PARAMETERS_INVALIDATE);
        return camera(cam, op, p);
    }

    static int num(Map<String, String> p, String k) {
        return Integer.parseInt(p.get(k).trim());
    }

    static List<Long> ids(String json) {
        List<Long> l = new ArrayList<>();
        Matcher m = Pattern.compile("\"?(-?\\d+)\"?").matcher(json.substring(json.indexOf('[') + 1, json.lastIndexOf(']')));
        while (m.find()) l.add(Long.parseLong(m.group(1)));
        return l;
    }

    static String camera(String cam, String op, Map<String, String> p) {
        Camera c = cameras.computeIfAbsent(cam, k -> new Camera());
        switch (op) {
            case "rf_module_scan":
                c.scanning = num(p, "switch") == 1;
                c.heard.clear();
                return Main.json("result", 0);
            case "rf_module_list": {
                List<String> l = new ArrayList<>();
                for (Module m : ("1".equals(p.get("new")) ? c.heard : c.modules).values())
                    if (!"1".equals(p.get("new")) || !c.modules.containsKey(m.id))
                        l.add(Main.json("alarmVoice", m.alarmVoice, "channel", m.channel, "email", m.email, "enable", m.enable,
                                "id", m.id, "onOff", m.onOff, "record", m.record, "type", m.category, "model", m.model,
                                "ptztrack", Main.raw(Main.json("enable", m.ptz[0], "x", m.ptz[1], "y", m.ptz[2]))));
                return Main.json("result", 0, "module_list", Main.raw(Main.array(l)));
            }
            case "rf_module_add": {
                Module m = c.modules.computeIfAbsent(Long.parseLong(p.get("ID").trim()), k -> new Module());
                m.id = Long.parseLong(p.get("ID").trim());
                m.category = num(p, "Category");
                m.channel = num(p, "Channel");
                m.enable = num(p, "Enable");
                m.record = num(p, "Record");
                m.alarmVoice = num(p, "AlarmVoice");
                m.email = num(p, "Email");
                m.model = p.getOrDefault("Model", "");
                String ptz = p.get("PtzTrack");
                if (ptz != null)
                    for (int i = 0; i < 3; i++) {
                        Matcher v = Pattern.compile("\"" + new String[] {"enable", "x", "y"}[i] + "\"\\s*:\\s*(-?\\d+)").matcher(ptz);
                        m.ptz[i] = v.find() ? Integer.parseInt(v.group(1)) : 0;
                    }
                return Main.json("result", 0);
            }
            case "rf_module_del":
            case "rf_module_ctrl": {
                List<Long> l = ids(p.get("IDs"));
                for (Long id : l)
                    if (!c.modules.containsKey(id)) return Main.json("result", NO_ALARM_MODULE);
                for (Long id : l) {
                    if (op.equals("rf_module_del")) {
                        c.modules.remove(id);
                    } else {
                        c.modules.get(id).enable = num(p, "Enable");
                        c.modules.get(id).onOff = num(p, "On_Off");
                    }
                }
                return Main.json("result", 0);
            }
            case "get_alarm_module_config": {
                String[] a = c.alarmcfg;
                return Main.json("result", 0, "alarmcfg", Main.raw(Main.json("alarmDelay", Integer.parseInt(a[2]),
                        "motionDetectEnable", Integer.parseInt(a[1]), "alarmEmail", a[3], "rfmoduleEnable", Integer.parseInt(a[0]),
                        "assistAlarmEnable", Integer.parseInt(a[4]))));
            }
            case "set_alarm_module_config":
                c.alarmcfg = new String[] {"" + num(p, "RFModuleEnable"), "" + num(p, "MotionDetectEnable"),
                        "" + num(p, "AlarmDelay"), p.getOrDefault("AlarmEmail", ""), "" + num(p, "AssistAlarmEnable")};
                return Main.json("result", 0);
            case "add_alarm_channel": {
                int id = c.nextChannel++;
                c.channels.put(id, new String[] {p.getOrDefault("channel_title", ""), p.getOrDefault("channel_desc", "")});
                return Main.json("result", 0, "channel_id", id);
            }
            case "modify_alarm_channel":
            case "del_alarm_channel": {
                String[] ch = c.channels.get(num(p, "channel_id"));
                if (ch == null) return Main.json("result", NO_ALARM_CHANNEL);
                if (op.equals("del_alarm_channel")) c.channels.remove(num(p, "channel_id"));
                if (p.get("channel_title") != null) ch[0] = p.get("channel_title");
                if (p.get("channel_desc") != null) ch[1] = p.get("channel_desc");
                return Main.json("result", 0);
            }
            case "get_rf_module_list": {
                List<String> l = new ArrayList<>();
                for (Module m : c.modules.values()) {
                    if (p.get("ID") != null && m.id != Long.parseLong(p.get("ID").trim())) continue;
                    String[] ch = c.channels.get(m.channel);
                    l.add(Main.json("id", m.id, "module_alias", m.alias, "module_desc", m.desc, "category", m.category,
                            "model", m.model, "channel_id", m.channel, "channel_title", ch == null ? "" : ch[0],
                            "alarm_method", m.alarmMethod));
                }
                if (p.get("ID") != null && l.isEmpty()) return Main.json("result", NO_ALARM_MODULE);
                return Main.json("result", 0, "module_list", Main.raw(Main.array(l)));
            }
            case "update_rf_module_info": {
                Module m = c.modules.get(Long.parseLong(p.get("ID").trim()));
                if (m == null) return Main.json("result", NO_ALARM_MODULE);
                if (p.get("channel_id") != null) m.channel = num(p, "channel_id");
                if (p.get("module_alias") != null) m.alias = p.get("module_alias");
                if (p.get("module_desc") != null) m.desc = p.get("module_desc");
                m.alarmMethod = num(p, "alarm_method");
                return Main.json("result", 0);
            }
            case "dev_ability":
                return Main.json("result", 0, "ptzflag", 0, "moduleFlag", 1, "localStoreFlag", 0);
            case "enable_channel_all_module":
                for (Module m : c.modules.values())
                    if (m.channel == num(p, "channel")) m.enable = num(p, "enable");
                return Main.json("result", 0);
            default:
                return Main.json("result", PARAMETERS_INVALIDATE);
        }
    }
}
