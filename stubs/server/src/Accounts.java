// Stand-in User-Sys state (stubs/server): users, devices, shares, groups, alarm registrations,
// system messages, kept in memory only and made by requests. UserSys serves it; the other
// stand-in services ask it who owns or may use a device. Callers hold the Accounts.class lock.
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Accounts {
    static class User {
        String id, pass, name = "", email = "", phone = "", descriptor = "", terminal;
    }

    static class Device {
        String id, name, key, owner, address = "", descriptor = "", externalIp = ""; // externalIp: where it last logged in from
        boolean online; // set only through UserSys.deviceOnline: no camera logs in here
        long loginTime; // when it last came online (s), set through UserSys.deviceOnline
        final Map<String, Long> shares = new LinkedHashMap<>(); // user id -> share time (s)
    }

    static class Group {
        int id, flag;
        String owner, name, desc;
        long created;
    }

    static class AlarmReg {
        long id;
        int type;
        String user, dev, target;
    }

    static class Share {
        int id, type, category, question;
        long from, to;
        String dev, user, title, token, descriptor;
    }

    static class SysMsg {
        String user, terminal, msg;
        long time;
    }

    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final Map<Integer, Group> groups = new LinkedHashMap<>();
    static final Map<String, Integer> groupOf = new LinkedHashMap<>(); // user + " " + dev -> group id
    static final Map<String, String> phoneUser = new LinkedHashMap<>(); // phone key -> user logged in there
    static final List<AlarmReg> regs = new ArrayList<>();
    static final List<Share> shares = new ArrayList<>();
    static final List<SysMsg> messages = new ArrayList<>();
    static int nextGroup = 1;
    static long nextId = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The user's password as the app sends it: Base64 of the SHA-1 of the UTF-8 password, without
     * the trailing newline (hex SHA-1 = Main.hex(Base64 decoded)). The plain text never reaches a
     * server. Null when there is no such user.
     */
    static synchronized String plainPassword(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.pass.trim();
    }

    /** Owner of the device or a user it is shared to. */
    static synchronized boolean canUseDevice(String userId, String devId) {
        Device d = devices.get(devId);
        return d != null && userId != null && (userId.equals(d.owner) || d.shares.containsKey(userId));
    }

    /** The user's own devices, then those shared to the user. */
    static synchronized List<String> devicesOf(String userId) {
        List<String> own = new ArrayList<>(), shared = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.owner.equals(userId)) own.add(d.id);
            else if (d.shares.containsKey(userId)) shared.add(d.id);
        }
        own.addAll(shared);
        return own;
    }

    static synchronized User addUser(String id, String pass) {
        User u = new User();
        u.id = id;
        u.pass = pass;
        users.put(id, u);
        addGroup(id, "@!default-group!@", "", 1);
        addGroup(id, "@!home!@", "", 0);
        addGroup(id, "@!company!@", "", 0);
        return u;
    }

    static synchronized Group addGroup(String owner, String name, String desc, int flag) {
        Group g = new Group();
        g.id = nextGroup++;
        g.owner = owner;
        g.name = name;
        g.desc = desc;
        g.flag = flag;
        g.created = now();
        groups.put(g.id, g);
        return g;
    }

    /** The user's group with that id, or null. */
    static synchronized Group groupOf(String user, int id) {
        Group g = groups.get(id);
        return g != null && g.owner.equals(user) ? g : null;
    }

    /** Ends the user's link to the device: group place and alarm registrations. */
    static synchronized void unlink(String user, String dev) {
        groupOf.remove(user + " " + dev);
        regs.removeIf(r -> r.user.equals(user) && r.dev.equals(dev));
    }

    static synchronized void removeDevice(Device d) {
        for (String u : d.shares.keySet()) unlink(u, d.id);
        unlink(d.owner, d.id);
        shares.removeIf(s -> s.dev.equals(d.id));
        devices.remove(d.id);
    }

    /** Phone keys whose last login was this user, the bound terminal first. */
    static synchronized List<String> phonesOf(String user) {
        List<String> l = new ArrayList<>();
        User u = users.get(user);
        if (u != null && u.terminal != null) l.add(u.terminal);
        for (Map.Entry<String, String> e : phoneUser.entrySet())
            if (e.getValue().equals(user) && !l.contains(e.getKey())) l.add(e.getKey());
        return l;
    }

    static synchronized void addMessage(String user, String terminal, String msg) {
        SysMsg m = new SysMsg();
        m.user = user;
        m.terminal = terminal == null ? "" : terminal;
        m.msg = msg;
        m.time = now();
        messages.add(m);
    }
}
