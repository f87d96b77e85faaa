// Stand-in for the software update server (5080 /SoftUpdate), the way AccountLoginActivity, AccountUpgradeActivity
// and UpdateService call it. The newest version is the system property "softupdate.version" (default "1"; the app
// compares it with its versionName, "1.0" counting as 1000, "1.1" as 1001); the package served is the file named by
// "softupdate.file", by default a small generated zip.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SoftUpdate {
    static void mount(Map<Integer, HttpServer> servers) {
        servers.get(5080).createContext("/SoftUpdate", Main.safe(SoftUpdate::handle));
    }

    static String version() {
        return System.getProperty("softupdate.version", "1");
    }

    static String fileName() {
        String f = System.getProperty("softupdate.file");
        return f == null ? "Wiseye-" + version() + ".apk" : Paths.get(f).getFileName().toString();
    }

    static byte[] file() throws IOException {
        String f = System.getProperty("softupdate.file");
        if (f != null) return Files.readAllBytes(Paths.get(f));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("README.txt"));
            z.write(("Stand-in update package, version " + version() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return b.toByteArray();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = Main.form(ex);
        Main.log("SoftUpdate " + path);
        String json = null;
        switch (path) {
            case "/SoftUpdate/NewestSoftVersionQueryAction.action":
                json = Main.json("newestversion", version());
                break;
            case "/SoftUpdate/MobileSoftwareVersionQueryAction.action":
                json = Main.json("list", Main.raw("[" + Main.json("autoSeq", "1", "savePath", "/SoftUpdate/packet/" + fileName(),
                        "updateDescribe", "Version " + version(), "updateVersion", version()) + "]"));
                break;
            case "/SoftUpdate/DownLoadSoftPacketAction.action":
                if (fileName().equals(p.get("softfilename"))) {
                    Main.reply(ex, 200, "application/vnd.android.package-archive", file());
                    return;
                }
                break;
        }
        if (json == null) Main.reply(ex, 404, null, null);
        else Main.reply(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
