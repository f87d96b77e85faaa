// Stand-in User-Sys (stubs/server): /User-Sys/*.do on http 6080 and https 6443, the small working
// replacement UserSysClient talks to. State lives in Accounts, in memory. The session is the
// JSESSIONID cookie. No SMS or mail goes out: SMS and password-reset codes are printed to the log.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class UserSys {
    static class Session {
        String id, user, phoneKey;
        final Map<String, String> captcha = new HashMap<>(); // op_type -> code
    }

    interface Op {
        /** A JSON text (200), a PNG (byte[]) or an HTTP status (Integer). */
        Object run(Session s, Map<String, String> f, HttpExchange ex) throws Exception;
    }

    static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    static final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> code, time
    static final Map<String, String[]> resetCodes = new HashMap<>(); // user -> code, time
    static final SecureRandom random = new SecureRandom();
    static final Map<String, Op> ops = new HashMap<>();
    static final Set<String> OPEN = Set.of("get_validate_code.do", "request_sms.do", "register_phone.do", "register_mailbox.do",
            "user_login.do", "user_login_ssl.do", "findpwd.do", "findpwd2.do");
    static final Set<String> HTTPS_ONLY = Set.of("register_phone.do", "register_mailbox.do", "user_login_ssl.do",
            "user_pass_modify.do", "findpwd2.do");
    static final int CODE_LIFE = 600;

    static void mount(Map<Integer, HttpServer> servers) {
        servers.get(6080).createContext("/User-Sys/", Main.safe(UserSys::handle));
        servers.get(6443).createContext("/User-Sys/", Main.safe(UserSys::handle));
        servers.get(6080).createContext("/User-Sys/help_", Main.safe(UserSys::help));
        servers.get(8080).createContext("/User-Sys/device_online", Main.safe(UserSys::deviceOnline));
        ops();
    }

    /**
     * The local way a camera logging in to (or dropping off) its server is played here: POST
     * dev_id and online (1 or 0) to http://127.0.0.1:8080/User-Sys/device_online; the address posting
     * it becomes the camera's external IP. The camera itself still can't be reached.
     */
    static void deviceOnline(HttpExchange ex) throws Exception {
        Map<String, String> f = Main.form(ex);
        String r;
        synchronized (Accounts.class) {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            if (d != null) d.online = "1".equals(f.get("online"));
            if (d != null && d.online) d.externalIp = ex.getRemoteAddress().getAddress().getHostAddress();
            if (d != null && d.online) d.loginTime = Accounts.now();
            r = result(d == null ? -143 : 0);
        }
        Main.reply(ex, 200, "application/json;charset=UTF-8", r.getBytes(StandardCharsets.UTF_8));
    }

    /** The help pages AccountHelpActivity shows, help_cn_and.html and help_en_and.html. */
    static void help(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        boolean cn = path.equals("/User-Sys/help_cn_and.html"), en = path.equals("/User-Sys/help_en_and.html");
        String page = cn ? "<html><body><h3>帮助</h3><p>登录后添加摄像机（ID 和密码），点击即可观看。</p></body></html>"
                : "<html><body><h3>Help</h3><p>Log in, add a camera by its ID and password, then tap it to watch.</p></body></html>";
        Main.reply(ex, cn || en ? 200 : 404, "text/html;charset=UTF-8", cn || en ? page.getBytes(StandardCharsets.UTF_8) : null);
    }

    static void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
        Op op = ops.get(name);
        if (op == null) {
            Main.reply(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (HTTPS_ONLY.contains(name) && !(ex instanceof HttpsExchange)) {
            Main.reply(ex, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> f = Main.form(ex);
        Session s = session(ex);
        if (s == null && OPEN.contains(name)) {
            s = new Session();
            s.id = Main.hex(bytes(16));
            sessions.put(s.id, s);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/User-Sys; HttpOnly");
        }
        Object r;
        if (!OPEN.contains(name) && (s == null || s.user == null)) {
            boolean listed = name.equals("get_dev_list.do") || name.equals("dev_share_list.do");
            r = listed ? (Object) 401 : result(-113);
        } else {
            synchronized (Accounts.class) {
                r = op.run(s, f, ex);
            }
        }
        if (r instanceof byte[]) Main.reply(ex, 200, "image/png", (byte[]) r);
        else if (r instanceof Integer) Main.reply(ex, (Integer) r, "text/plain", ("status " + r).getBytes(StandardCharsets.UTF_8));
        else Main.reply(ex, 200, "application/json;charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Session session(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        return null;
    }

    static String result(int code) {
        return Main.json("result", code);
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    static int num(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String str(String v) {
        return v == null ? "" : v;
    }

    /** The password form the app sends, Base64 SHA-1 with its trailing newline. */
    static String pass(String p) {
        return p == null || p.trim().isEmpty() ? null : p.trim() + "\n";
    }

    static boolean captchaOk(Session s, String op, String code) {
        String c = s.captcha.get(op);
        return c != null && c.equals(str(code).trim());
    }

    /** AES-128/CBC/PKCS5, zero IV, key = first 16 bytes of the password form; Base64 (the app's AESPlus). */
    static String aes(String passForm, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(passForm.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(new byte[16]));
        return java.util.Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};

    /** The code's digits drawn 3x5 cells each, with a few noise lines. */
    static byte[] captchaPng(String code) throws IOException {
        int cell = 6, w = code.length() * 4 * cell + 2 * cell, h = 7 * cell;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(128), random.nextInt(128), random.nextInt(128)));
            String glyph = FONT[code.charAt(i) - '0'];
            int x0 = cell + i * 4 * cell, y0 = cell + random.nextInt(cell / 2 + 1);
            for (int p = 0; p < 15; p++)
                if (glyph.charAt(p) == '1') g.fillRect(x0 + (p % 3) * cell, y0 + (p / 3) * cell, cell, cell);
        }
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String pushMsg(int code, Object... inner) {
        return Main.json("_msg_code", code, "_msg", Main.json(inner));
    }

    static String devJson(Accounts.Device d, String user, HttpExchange ex) throws Exception {
        List<Object> kv = new ArrayList<>(Arrays.asList("dev_id", d.id, "dev_name", d.name, "dev_enable", 1, "dev_nvs", "1",
                "dev_login_addr", ex.getLocalAddress().getAddress().getHostAddress(), "dev_online", d.online ? 1 : 0, "dev_sn", "",
                "op_type", d.owner.equals(user) ? 0 : 1, "lastmonitorTime", 0));
        if (!d.owner.equals(user)) {
            Accounts.User o = Accounts.users.get(d.owner);
            kv.addAll(Arrays.asList("src_user", Main.raw(Main.json("userId", o.id, "userName", o.name))));
        }
        kv.addAll(Arrays.asList("admin_pass", d.owner.equals(user) ? aes(Accounts.users.get(user).pass, d.key) : "null"));
        return Main.json(kv.toArray());
    }

    static String ts(long secs) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(secs * 1000));
    }

    static void ops() {
        ops.put("get_validate_code.do", (s, f, ex) -> {
            String op = str(f.get("op_type"));
            if (!Set.of("1", "2", "3").contains(op)) return 400;
            String code = digits(4);
            s.captcha.put(op, code);
            Main.log("User-Sys: captcha " + op + " for session " + s.id.substring(0, 8) + ": " + code);
            return captchaPng(code);
        });
        ops.put("request_sms.do", (s, f, ex) -> {
            String phone = str(f.get("phone_number")).trim();
            if (!captchaOk(s, "1", f.get("validate_code"))) return result(-101);
            if (!phone.matches("\\+?[0-9]{5,20}")) return result(-115);
            if (Accounts.users.containsKey(phone)) return result(-108);
            String[] old = smsCodes.get(phone);
            if (old != null && Accounts.now() - Long.parseLong(old[1]) < 60) return result(-109);
            String code = digits(6);
            smsCodes.put(phone, new String[] {code, "" + Accounts.now()});
            s.captcha.remove("1");
            Main.log("User-Sys: SMS code for " + phone + ": " + code + " (no SMS is sent here)");
            return result(0);
        });
        ops.put("register_phone.do", (s, f, ex) -> {
            String phone = str(f.get("phone_number")).trim(), p = pass(f.get("pass"));
            String[] sms = smsCodes.get(phone);
            if (p == null) return result(-132);
            if (Accounts.users.containsKey(phone)) return result(-108);
            if (sms == null || !sms[0].equals(str(f.get("sms_code")).trim())) return result(-110);
            if (Accounts.now() - Long.parseLong(sms[1]) > CODE_LIFE) return result(-136);
            smsCodes.remove(phone);
            Accounts.addUser(phone, p).phone = phone;
            Main.log("User-Sys: registered " + phone);
            return result(0);
        });
        ops.put("register_mailbox.do", (s, f, ex) -> {
            String mail = str(f.get("mail_box")).trim(), p = pass(f.get("pass"));
            if (p == null) return result(-132);
            if (!captchaOk(s, "1", f.get("validate_code"))) return result(-101);
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return result(-115);
            if (Accounts.users.containsKey(mail)) return result(-108);
            s.captcha.remove("1");
            Accounts.addUser(mail, p).email = mail;
            Main.log("User-Sys: registered " + mail);
            return result(0);
        });
        ops.put("user_login_ssl.do", (s, f, ex) -> {
            Accounts.User u = Accounts.users.get(str(f.get("userid")));
            if (u == null) return result(-103);
            if (!u.pass.equals(pass(f.get("pass")))) return result(-104);
            return login(s, u, f, ex);
        });
        ops.put("user_login.do", (s, f, ex) -> {
            Accounts.User u = Accounts.users.get(str(f.get("userid")));
            if (!captchaOk(s, "2", f.get("validate_code"))) return result(-101);
            if (u == null) return result(-103);
            String sig = Main.hmacSha1Base64(u.pass, u.id + str(f.get("validate_code")).trim());
            if (!sig.equals(str(f.get("signature")).trim())) return result(-104);
            s.captcha.remove("2");
            return login(s, u, f, ex);
        });
        ops.put("user_logout.do", (s, f, ex) -> {
            if (s.phoneKey != null) Accounts.phoneUser.remove(s.phoneKey, s.user);
            s.user = null;
            return result(0);
        });
        ops.put("user_pass_modify.do", (s, f, ex) -> {
            Accounts.User u = Accounts.users.get(s.user);
            String p = pass(f.get("new_pass"));
            if (!u.pass.equals(pass(f.get("old_pass")))) return result(-112);
            if (p == null) return result(-132);
            u.pass = p;
            return result(0);
        });
        ops.put("findpwd.do", (s, f, ex) -> {
            String id = str(f.get("userid"));
            if (!captchaOk(s, "3", f.get("validate_code"))) return result(-101);
            if (!Accounts.users.containsKey(id)) return result(-103);
            String code = digits(6);
            resetCodes.put(id, new String[] {code, "" + Accounts.now()});
            s.captcha.remove("3");
            Main.log("User-Sys: password reset code for " + id + ": " + code + " (no SMS or mail is sent here)");
            return result(0);
        });
        ops.put("findpwd2.do", (s, f, ex) -> {
            String id = str(f.get("userid")), p = pass(f.get("new_pass"));
            String[] c = resetCodes.get(id);
            if (!Accounts.users.containsKey(id)) return result(-103);
            if (c == null || !c[0].equals(str(f.get("validate_code2")).trim())) return result(-101);
            if (Accounts.now() - Long.parseLong(c[1]) > CODE_LIFE) return result(-126);
            if (p == null) return result(-132);
            resetCodes.remove(id);
            Accounts.users.get(id).pass = p;
            return result(0);
        });
        ops.put("user_detail.do", (s, f, ex) -> {
            Accounts.User u = Accounts.users.get(s.user);
            return Main.json("detail", Main.raw(Main.json("user_id", u.id, "user_name", u.name, "user_email", u.email,
                    "user_phone", u.phone, "descriptor", u.descriptor)));
        });
        ops.put("user_detail_update.do", (s, f, ex) -> {
            Accounts.User u = Accounts.users.get(s.user);
            Map<String, String> d;
            try {
                d = Main.parseJson(str(f.get("user_detail")));
            } catch (Exception e) {
                return result(-132);
            }
            if (d.containsKey("user_id") && !u.id.equals(d.get("user_id"))) return result(-132);
            u.name = d.getOrDefault("user_name", u.name);
            u.phone = d.getOrDefault("phone", u.phone);
            u.email = d.getOrDefault("email", u.email);
            u.descriptor = d.getOrDefault("descriptor", u.descriptor);
            return result(0);
        });
        ops.put("user_bind_terminal.do", (s, f, ex) -> {
            Accounts.User u = Accounts.users.get(s.user);
            String key = str(f.get("phone_key"));
            if (key.isEmpty()) return result(-132);
            u.terminal = key;
            Accounts.phoneUser.put(key, u.id);
            AccessNode.event(u.id, Accounts.phonesOf(u.id), key, pushMsg(4, "user_id", u.id, "user_name", u.name,
                    "dev_os", str(f.get("os_type")), "timestamp", Accounts.now()));
            return result(0);
        });
        ops.put("user_system_msg_query.do", (s, f, ex) -> {
            int offset = num(f.get("offset"), 0), count = num(f.get("count"), 20);
            boolean noAlarms = "1".equals(f.get("flag"));
            List<String> l = new ArrayList<>();
            List<Accounts.SysMsg> all = new ArrayList<>(Accounts.messages);
            Collections.reverse(all);
            for (Accounts.SysMsg m : all) {
                if (!m.user.equals(s.user) || noAlarms && num(Main.parseJson(m.msg).get("_msg_code"), 0) >= 0x100) continue;
                if (offset-- > 0) continue;
                if (l.size() == count) break;
                l.add(Main.json("userid", m.user, "time", m.time, "terminal", m.terminal, "msg", m.msg));
            }
            return Main.json("msg_list", Main.raw(Main.array(l)));
        });
        ops.put("request_ip_location.do", (s, f, ex) -> {
            // no location database here: only this machine's own (loopback) addresses are known
            String ip = str(f.get("ip_address")).trim();
            if (!ip.matches("[0-9.]+") || !java.net.InetAddress.getByName(ip).isLoopbackAddress()) return result(-128);
            return Main.json("country", "", "province", "Loopback", "city", "localhost", "isp", "");
        });

        // devices
        ops.put("get_dev_list.do", (s, f, ex) -> {
            Accounts.Group g = Accounts.groupOf(s.user, num(f.get("group_id"), -1));
            List<String> l = new ArrayList<>();
            for (String id : Accounts.devicesOf(s.user)) {
                if (g != null && g.flag != 1 && !Integer.valueOf(g.id).equals(Accounts.groupOf.get(s.user + " " + id))) continue;
                l.add(devJson(Accounts.devices.get(id), s.user, ex));
            }
            return Main.json("dev_list", Main.raw(Main.array(l)));
        });
        ops.put("add_dev.do", (s, f, ex) -> {
            String id = str(f.get("dev_id")).trim(), key = str(f.get("dev_key"));
            if (!id.matches("[0-9]{1,18}")) return result(-143);
            Accounts.Device d = Accounts.devices.get(id);
            if (d != null && d.owner.equals(s.user)) return result(-117);
            if (d != null && !"1".equals(f.get("force"))) return result(-133);
            if (d != null && !d.key.equals(key)) return result(-119);
            if (d != null) Accounts.removeDevice(d);
            d = new Accounts.Device();
            d.id = id;
            d.name = str(f.get("dev_name"));
            d.key = key;
            d.owner = s.user;
            Accounts.devices.put(id, d);
            return result(0);
        });
        ops.put("del_device.do", (s, f, ex) -> {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            if (d == null) return result(-143);
            if (!d.owner.equals(s.user)) return result(-120);
            if (!d.key.equals(str(f.get("dev_key")))) return result(-119);
            Accounts.removeDevice(d);
            return result(0);
        });
        ops.put("update_dev_secret.do", (s, f, ex) -> {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            if (d == null) return result(-143);
            if (!d.owner.equals(s.user)) return result(-120);
            if (str(f.get("dev_key")).isEmpty()) return result(-132);
            d.key = f.get("dev_key");
            return result(0);
        });
        ops.put("dev_detail.do", (s, f, ex) -> {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            if (d == null) return result(-143);
            if (!Accounts.canUseDevice(s.user, d.id)) return result(-140);
            return Main.json("detail", Main.raw(Main.json("dev_discriptor", d.descriptor, "dev_enable", 1, "dev_address", d.address,
                    "external_ip", d.externalIp, "soft_version", "", "login_time", d.loginTime, "offline_alarm", 0, "vendor", "")));
        });
        ops.put("dev_detail_update.do", (s, f, ex) -> {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            Map<String, String> m;
            if (d == null) return result(-143);
            if (!d.owner.equals(s.user)) return result(-120);
            try {
                m = Main.parseJson(str(f.get("dev_ex_info")));
            } catch (Exception e) {
                return result(-132);
            }
            d.name = m.getOrDefault("dev_name", d.name);
            d.address = m.getOrDefault("dev_address", d.address);
            d.descriptor = m.getOrDefault("dev_discriptor", d.descriptor);
            return result(0);
        });
        ops.put("get_device_online_status.do", (s, f, ex) -> {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            if (d == null) return result(-143);
            if (!Accounts.canUseDevice(s.user, d.id)) return result(-140);
            // no camera ever logs in here: a device is online only when UserSys.deviceOnline says so
            return Main.json("status", Main.raw(Main.json("external_ip", d.externalIp, "last_login_ts", 0, "nvs_id", 1, "online", d.online ? 1 : 0)));
        });

        // sharing
        ops.put("dev_share.do", (s, f, ex) -> {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            Accounts.User to = Accounts.users.get(str(f.get("user_id")));
            if (d == null) return result(-143);
            if (!d.owner.equals(s.user)) return result(-120);
            if (to == null) return result(-103);
            if (to.id.equals(s.user)) return result(-132);
            if (d.shares.containsKey(to.id)) return result(-145);
            d.shares.put(to.id, Accounts.now());
            Accounts.User from = Accounts.users.get(s.user);
            AccessNode.event(to.id, Accounts.phonesOf(to.id), "", pushMsg(5, "user_id_from", from.id, "user_name_from", from.name,
                    "user_id_to", to.id, "dev_id", d.id, "dev_name", d.name, "timestamp", Accounts.now()));
            return result(0);
        });
        ops.put("dev_share_del.do", (s, f, ex) -> {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            String to = str(f.get("user_id"));
            if (d == null) return result(-143);
            if (!d.owner.equals(s.user)) return result(-120);
            if (d.shares.remove(to) == null) return result(-122);
            Accounts.unlink(to, d.id);
            return result(0);
        });
        ops.put("del_share_dev.do", (s, f, ex) -> {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            if (d == null) return result(-143);
            if (d.shares.remove(s.user) == null) return result(-122);
            Accounts.unlink(s.user, d.id);
            return result(0);
        });
        ops.put("dev_share_list.do", (s, f, ex) -> {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            if (d == null || !d.owner.equals(s.user)) return 412;
            List<String> l = new ArrayList<>();
            for (String u : d.shares.keySet())
                l.add(Main.json("userId", u, "userName", Accounts.users.get(u).name, "lastmonitorTime", 0));
            return Main.json("user_list", Main.raw(Main.array(l)));
        });
        ops.put("request_live_share.do", (s, f, ex) -> {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            if (d == null) return result(-143);
            if (!d.owner.equals(s.user)) return result(-120);
            Accounts.Share sh = new Accounts.Share();
            sh.id = (int) Accounts.nextId++;
            sh.dev = d.id;
            sh.user = s.user;
            sh.type = num(f.get("share_tye"), 0);
            sh.category = num(f.get("category"), 0);
            sh.question = num(f.get("validate_question"), 0);
            sh.from = num(f.get("start_time"), 0) > 0 ? num(f.get("start_time"), 0) : Accounts.now();
            sh.to = sh.from + num(f.get("duration"), 0);
            sh.title = str(f.get("share_title"));
            sh.descriptor = str(f.get("descriptor"));
            sh.token = sh.type == 0 ? Main.hex(bytes(8)) : "";
            Accounts.shares.add(sh);
            return Main.json("result", 0, "share_id", sh.id, "token", sh.token);
        });
        ops.put("request_query_share_published.do", (s, f, ex) -> {
            int type = num(f.get("share_type"), -1), when = num(f.get("type"), 2);
            List<String> l = new ArrayList<>();
            for (Accounts.Share sh : Accounts.shares) {
                boolean over = sh.to <= Accounts.now();
                if (!sh.user.equals(s.user) || type != -1 && sh.type != type || when == 0 && over || when == 1 && !over) continue;
                l.add(Main.json("category", sh.category, "dev_id", sh.dev, "dev_name", Accounts.devices.get(sh.dev).name,
                        "from_ts", ts(sh.from), "to_ts", ts(sh.to), "share_id", sh.id, "share_type", sh.type, "share_title", sh.title,
                        "token", sh.token, "validate_question", sh.question, "descriptor", sh.descriptor));
            }
            return Main.json("share_list", Main.raw(Main.array(l)));
        });

        // groups
        ops.put("request_create_dev_group.do", (s, f, ex) -> {
            if (str(f.get("group_name")).trim().isEmpty()) return result(-132);
            Accounts.addGroup(s.user, f.get("group_name"), str(f.get("group_desc")), 0);
            return result(0);
        });
        ops.put("request_dev_group_list.do", (s, f, ex) -> {
            List<String> l = new ArrayList<>();
            for (Accounts.Group g : Accounts.groups.values())
                if (g.owner.equals(s.user))
                    l.add(Main.json("group_create_ts", g.created, "group_desc", g.desc, "group_name", g.name, "group_id", g.id, "flag", g.flag));
            return Main.json("group_list", Main.raw(Main.array(l)));
        });
        ops.put("request_del_dev_group.do", (s, f, ex) -> {
            Accounts.Group g = Accounts.groupOf(s.user, num(f.get("group_id"), -1));
            if (g == null) return result(-144);
            if (g.flag == 1) return result(-134);
            Accounts.groups.remove(g.id);
            Accounts.groupOf.values().removeIf(v -> v == g.id);
            return result(0);
        });
        ops.put("request_modify_dev_group.do", (s, f, ex) -> {
            Accounts.Group g = Accounts.groupOf(s.user, num(f.get("group_id"), -1));
            String dev = str(f.get("dev_id"));
            if (g == null) return result(-144);
            if (!Accounts.devices.containsKey(dev)) return result(-143);
            if (!Accounts.canUseDevice(s.user, dev)) return result(-140);
            if (g.flag == 1) Accounts.groupOf.remove(s.user + " " + dev);
            else Accounts.groupOf.put(s.user + " " + dev, g.id);
            return result(0);
        });
        ops.put("request_update_dev_group.do", (s, f, ex) -> {
            Accounts.Group g = Accounts.groupOf(s.user, num(f.get("group_id"), -1));
            if (g == null) return result(-144);
            if (str(f.get("group_name")).trim().isEmpty()) return result(-132);
            g.name = f.get("group_name");
            g.desc = str(f.get("group_desc"));
            return result(0);
        });

        // alarm registrations
        ops.put("request_alarm_register.do", (s, f, ex) -> {
            int type = num(f.get("notify_type"), 0);
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            if (type < 1 || type > 4) return result(-135);
            if (d == null) return result(-143);
            if (!Accounts.canUseDevice(s.user, d.id)) return result(-140);
            String target;
            try {
                target = Main.parseJson(str(f.get("detail"))).get(type <= 2 ? "device_key" : type == 3 ? "sms" : "email");
            } catch (Exception e) {
                target = null;
            }
            if (target == null || target.isEmpty()) return result(-132);
            for (Accounts.AlarmReg r : Accounts.regs)
                if (r.user.equals(s.user) && r.dev.equals(d.id) && r.type == type && r.target.equals(target)) return result(-141);
            Accounts.AlarmReg r = new Accounts.AlarmReg();
            r.id = Accounts.nextId++;
            r.type = type;
            r.user = s.user;
            r.dev = d.id;
            r.target = target;
            Accounts.regs.add(r);
            return result(0);
        });
        ops.put("request_alarm_register_list.do", (s, f, ex) -> {
            Accounts.Device d = Accounts.devices.get(str(f.get("dev_id")));
            int type = num(f.get("notify_type"), 0);
            String target = f.get("target");
            if (d == null) return result(-143);
            if (!Accounts.canUseDevice(s.user, d.id)) return result(-140);
            List<String> l = new ArrayList<>();
            for (Accounts.AlarmReg r : Accounts.regs) {
                if (!r.user.equals(s.user) || !r.dev.equals(d.id) || type != 0 && r.type != type || target != null && !r.target.equals(target))
                    continue;
                l.add(Main.json("id", "" + r.id, "type", r.type, "user_id", r.user,
                        r.type <= 2 ? "device_key" : r.type == 3 ? "sms" : "email", r.target));
            }
            return Main.json("register_list", Main.raw(Main.array(l)));
        });
        ops.put("request_del_alarm_register.do", (s, f, ex) -> {
            String id = str(f.get("alarm_register_id"));
            return result(Accounts.regs.removeIf(r -> r.user.equals(s.user) && id.equals("" + r.id)) ? 0 : -142);
        });
        ops.put("request_cancel_pushalarm.do", (s, f, ex) -> {
            String dev = str(f.get("dev_id")), target = str(f.get("target_id"));
            int type = num(f.get("notify_type"), 0);
            return result(Accounts.regs.removeIf(r -> r.user.equals(s.user) && r.dev.equals(dev) && r.target.equals(target)
                    && r.type == type) ? 0 : -142);
        });
    }

    static Object login(Session s, Accounts.User u, Map<String, String> f, HttpExchange ex) {
        String key = str(f.get("phone_key"));
        s.user = u.id;
        s.phoneKey = key.isEmpty() ? null : key;
        if (s.phoneKey != null) Accounts.phoneUser.put(key, u.id);
        int normal = u.terminal == null ? -2 : u.terminal.equals(key) ? 0 : -1;
        if (normal == -1)
            AccessNode.event(u.id, List.of(u.terminal), key, pushMsg(3, "user_id", u.id, "user_name", u.name,
                    "dev_os", str(f.get("os_type")), "ip", ex.getRemoteAddress().getAddress().getHostAddress(), "timestamp", Accounts.now()));
        Main.log("User-Sys: login " + u.id + " from phone " + key);
        return Main.json("result", 0, "normal_dev", normal);
    }
}
