// Stand-in NIO push access node (stubs/server): TCP 1902 on 127.0.0.1, frames of an 8-byte head
// (u16 0xFEFC, u8 command, u16 seq, u8 remark, u16 body length) and a UTF-8 JSON body. Does AUTH,
// APPCHANNEL and HEARTBEAT, and hands pushes to the connected phones (by dev_key). Pushes come from
// User-Sys events and from POST http://127.0.0.1:8080/AccessNode/push (dev_key or user_id, msg).
import com.sun.net.httpserver.HttpServer;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AccessNode {
    static final int PORT = 1902;
    static final int AUTH = 0x31, APPCHANNEL = 0x32, PUSH = 0x33, HEART = 0x34;
    static final String APP_ID = "10000";
    static final Map<String, Conn> phones = new ConcurrentHashMap<>();

    static class Conn {
        final Socket socket;
        final OutputStream out;
        String devKey;
        Set<String> appIds = new HashSet<>();
        int seq;
        final Map<Integer, CountDownLatch> acks = new ConcurrentHashMap<>();

        Conn(Socket s) throws IOException {
            socket = s;
            out = s.getOutputStream();
        }

        void send(int command, int seq, String body) throws IOException {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            if (b.length > 0xffff) throw new IOException("body too long");
            ByteBuffer h = ByteBuffer.allocate(8);
            h.putShort((short) 0xFEFC).put((byte) command).putShort((short) seq).put((byte) 0).putShort((short) b.length);
            synchronized (out) {
                out.write(h.array());
                out.write(b);
                out.flush();
            }
        }
    }

    static void mount(Map<Integer, HttpServer> servers) throws IOException {
        servers.get(8080).createContext("/AccessNode/push", Main.safe(AccessNode::pushRequest));
        ServerSocket ss = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    Main.log("access node accept: " + e);
                }
            }
        }, "access-node");
        t.start();
    }

    static void serve(Socket s) {
        Conn c = null;
        try {
            s.setSoTimeout(150 * 1000); // the phone beats every 40 s
            c = new Conn(s);
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int version = in.readUnsignedShort(), command = in.readUnsignedByte(), seq = in.readUnsignedShort();
                in.readUnsignedByte();
                byte[] b = new byte[in.readUnsignedShort()];
                in.readFully(b);
                if (version != 0xFEFC) throw new IOException("bad version " + version);
                String body = new String(b, StandardCharsets.UTF_8);
                if (command == AUTH) {
                    Map<String, String> m = Main.parseJson(body);
                    String key = m.get("dev_key"), os = m.get("dev_os"), ts = m.get("timestamp");
                    boolean ok = key != null && !key.isEmpty() && os != null && ts != null
                            && Main.hmacSha1Base64(key, os + ts).equals(m.get("signature"));
                    c.send(AUTH, seq, Main.json("result", ok ? 0 : -1));
                    Main.log("access node: auth " + key + " (" + os + ") " + (ok ? "ok" : "refused, bad signature"));
                    if (ok) {
                        c.devKey = key;
                        Conn old = phones.put(key, c);
                        if (old != null && old != c) old.socket.close();
                    }
                } else if (c.devKey == null) {
                    throw new IOException("command " + command + " before auth");
                } else if (command == APPCHANNEL) {
                    Map<String, String> m = Main.parseJson(body);
                    Set<String> ids = new HashSet<>();
                    for (String id : m.getOrDefault("appids", "[]").replaceAll("[\\[\\]\"\\s]", "").split(","))
                        if (!id.isEmpty()) ids.add(id);
                    if ("set".equals(m.get("op_type"))) c.appIds = ids;
                    c.send(APPCHANNEL, seq, Main.json("result", 0));
                } else if (command == HEART) {
                    c.send(HEART, seq, Main.json("timestamp", Accounts.now()));
                } else if (command == PUSH) {
                    CountDownLatch l = c.acks.remove(seq);
                    if (l != null) l.countDown();
                }
            }
        } catch (Exception e) {
            if (c != null && c.devKey != null) Main.log("access node: " + c.devKey + " gone (" + e.getClass().getSimpleName() + ")");
        } finally {
            if (c != null && c.devKey != null) phones.remove(c.devKey, c);
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /** Sends msg to the phone and waits for its ack; false when the phone isn't connected or doesn't ack. */
    static boolean push(String devKey, String appId, String msg) {
        Conn c = phones.get(devKey);
        if (c == null || !c.appIds.isEmpty() && !c.appIds.contains(appId)) return false;
        try {
            CountDownLatch l = new CountDownLatch(1);
            int seq;
            synchronized (c) {
                seq = c.seq = (c.seq % 0xffff) + 1;
            }
            c.acks.put(seq, l);
            c.send(PUSH, seq, Main.json("app_id", appId, "msg", msg));
            boolean acked = l.await(5, TimeUnit.SECONDS);
            c.acks.remove(seq);
            Main.log("access node: push to " + devKey + (acked ? " acked" : " not acked") + ": " + msg);
            return acked;
        } catch (Exception e) {
            Main.log("access node: push to " + devKey + " failed: " + e);
            return false;
        }
    }

    /** A User-Sys event: kept as the user's system message and pushed to the phones given, without waiting. */
    static void event(String user, List<String> phoneKeys, String terminal, String msg) {
        synchronized (Accounts.class) {
            Accounts.addMessage(user, terminal, msg);
        }
        for (String k : phoneKeys) new Thread(() -> push(k, APP_ID, msg)).start();
    }

    static void pushRequest(com.sun.net.httpserver.HttpExchange ex) throws IOException {
        Map<String, String> f = Main.form(ex);
        String devKey = f.get("dev_key"), user = f.get("user_id"), msg = f.get("msg"), appId = f.getOrDefault("app_id", APP_ID);
        Map<String, String> m;
        try {
            m = Main.parseJson(msg);
            Integer.parseInt(m.get("_msg_code"));
            Main.parseJson(m.get("_msg"));
        } catch (Exception e) {
            Main.reply(ex, 400, "application/json", Main.json("result", -132, "error",
                    "msg must be {\"_msg_code\":n,\"_msg\":\"<json object>\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> targets;
        synchronized (Accounts.class) {
            if (devKey != null && !devKey.isEmpty()) {
                targets = List.of(devKey);
                user = Accounts.phoneUser.get(devKey);
            } else if (user != null && Accounts.users.containsKey(user)) {
                targets = Accounts.phonesOf(user);
            } else {
                Main.reply(ex, 404, "application/json", Main.json("result", -103, "error", "give dev_key or a known user_id").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (user != null) Accounts.addMessage(user, devKey, msg);
        }
        List<String> acked = new ArrayList<>();
        for (String k : targets)
            if (push(k, appId, msg)) acked.add(k);
        Main.reply(ex, 200, "application/json", Main.json("result", 0, "sent", targets.size(), "acked", acked.size()).getBytes(StandardCharsets.UTF_8));
    }
}
