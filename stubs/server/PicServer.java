// Stand-in for the picture SDK's server (com.seltarix.pic): serves, on loopback, the pictures kept in
// stubs/server/data/pic/. The index (/Api/images/?length=..&last_id=..) lists up to "length" pictures whose ids are
// not among the comma-separated last_id, in name order, each with the URL it is served from (/images/<id>).
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicServer {
    private static final File DATA = new File("stubs/server/data/pic");
    private static String base;

    /** Starts once; sets camera.pic.url, the index URL the SDK asks, and camera.wallpaper.url (the lock screen's). */
    public static synchronized String start() {
        if (base == null) {
            base = Loopback.serve(PicServer::handle);
        }
        System.setProperty("camera.pic.url", base + "Api/images/");
        System.setProperty("camera.wallpaper.url", base + "Api/images/");
        return base;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = null;
        String type = "application/json;charset=utf-8";
        try {
            if (path.startsWith("/Api/images")) {
                out = index(query(ex.getRequestURI().getRawQuery())).getBytes("UTF-8");
            } else if (path.startsWith("/images/")) {
                File f = new File(DATA, path.substring("/images/".length()));
                if (f.getParentFile().equals(DATA) && f.isFile()) {
                    out = Files.readAllBytes(f.toPath());
                    type = "image/png";
                }
            }
        } catch (Exception e) {
            out = null;
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
        }
        ex.close();
    }

    static String index(Map<String, String> q) throws Exception {
        return indexFor(q.get("last_id"), Integer.parseInt(q.containsKey("length") ? q.get("length") : "10"));
    }

    /** The index answer: up to length pictures not among the comma-separated seen ids. */
    public static String indexFor(String seenIds, int length) throws Exception {
        List<String> seen = Arrays.asList(seenIds != null ? seenIds.split(",") : new String[0]);
        String[] names = DATA.list();
        Arrays.sort(names);
        JSONArray list = new JSONArray();
        for (String name : names) {
            if (list.length() < length && !seen.contains(name)) {
                list.put(new JSONObject().put("id", name).put("url", base + "images/" + name));
            }
        }
        return new JSONObject().put("status", 1).put("list", list).toString();
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
