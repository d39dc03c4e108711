// Stand-in for the app update service (AppUpdateNetWorkHelper: GET {base}upgrade/?... with ADAPPINFO, as header or
// query parameter, whose third field is the app's version name; GET {base}apklog/?... download reports): on loopback it answers from
// stubs/server/data/update/upgrade.json, "non-upgrade" when the caller already has that Up_ver, sealed the way the app
// opens replies (Base64 of DES with the app's update key), and serves the APK files kept beside it under apk/.
package server;

import com.qihoo.adv.util.Md5DesUtil;
import com.qihoo.security.key.KeyManager;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class UpdateServer {
    private static String base;

    /** Starts once; sets camera.update.url to this server. */
    public static synchronized String start() {
        if (base == null) {
            base = Loopback.serve(UpdateServer::handle);
        }
        System.setProperty("camera.update.url", base);
        return base;
    }

    private static File data(String name) {
        return new File("stubs/server/data/update", name);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        byte[] out = null;
        try {
            if (path.startsWith("apk/") && !path.contains("..")) {
                File apk = data(path.substring(4));
                out = apk.isFile() ? Files.readAllBytes(apk.toPath()) : null;
            } else if (path.equals("upgrade")) {
                File apk = data("app_update_6.0.apk");
                JSONObject offer = new JSONObject(new String(Files.readAllBytes(data("upgrade.json").toPath()), "UTF-8")
                        .replace("{base}", base).replace("{md5}", Md5DesUtil.fileMd5(apk)));
                String appInfo = ex.getRequestHeaders().getFirst("ADAPPINFO");
                String query = ex.getRequestURI().getRawQuery();
                for (String kv : query == null ? new String[0] : query.split("&")) {
                    if (kv.startsWith("ADAPPINFO=")) {
                        appInfo = java.net.URLDecoder.decode(kv.substring(10), "UTF-8");
                    }
                }
                String[] info = String.valueOf(appInfo).split("\\|");
                String reply = info.length > 2 && newer(offer.getString("Up_ver"), info[2]) ? offer.toString()
                        : new JSONObject().put("Result", "non-upgrade").toString();
                byte[] sealed = Md5DesUtil.encryptDes(reply.getBytes("UTF-8"), KeyManager.getInstance().safeGetKey(2, null));
                out = java.util.Base64.getEncoder().encode(sealed);
            } else if (path.equals("apklog")) {
                out = new byte[0];
            }
        } catch (Exception e) {
            out = null;
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
        }
        ex.close();
    }

    /** Whether dotted version a is above b, part by part. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }
}
