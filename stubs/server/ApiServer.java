// Stand-in for the app's API server (api.ApiUrls.BASE_URL): serves, on loopback, the files kept under
// stubs/server/data/api/ by path (a.json answers /a), with "{base}" in text replies set to this server's URL,
// and the mall and challenge logic the parsers read (data version check, paged lists, the goods of given ids).
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiServer {
    /** One request: its path without the leading '/', query parameters, body and the server's base URL. */
    public static class Request {
        public String path, body, base;
        public Map<String, String> query = new LinkedHashMap<>();
        public File data;

        /** The text of a data file, "{base}" replaced, or null when there is none. */
        public String text(String name) throws IOException {
            File f = new File(data, name);
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("{base}", base) : null;
        }
    }

    /** The logic of one path; null means "not found". */
    public interface Route {
        String answer(Request r) throws Exception;
    }

    /** Paths served by logic; other parts register theirs here with one line each. */
    public static final Map<String, Route> ROUTES = new HashMap<>();

    static {
        ROUTES.put("mall", ApiServer::mall);
        ROUTES.put("mall/list", ApiServer::mallList);
        ROUTES.put("mall/message", ApiServer::mallMessage);
        ROUTES.put("challenge/home", ApiServer::challengeHome);
        ROUTES.put("challenge/list", ApiServer::challengeList);
        ROUTES.put("currTime", r -> new JSONObject().put("ret", 0).put("data", System.currentTimeMillis()).toString());

    }

    private static String base;

    /** Starts the server once; sets camera.api.url to its base URL and camera.api.encrypt to 0 (plain bodies). */
    public static synchronized String start() {
        if (base == null) {
            base = Loopback.serve(ApiServer::handle);
        }
        System.setProperty("camera.api.url", base);
        System.setProperty("camera.api.encrypt", "0");
        return base;
    }

    public static File dataDir() {
        return new File(System.getProperty("camera.api.data", "stubs/server/data/api"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.base = base;
        r.data = dataDir();
        r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                r.query.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        r.body = new String(readAll(ex.getRequestBody()), "UTF-8");
        byte[] out = null;
        String type = "application/json;charset=utf-8";
        try {
            Route route = ROUTES.get(r.path);
            File f = new File(r.data, r.path);
            if (route != null) {
                String s = route.answer(r);
                out = s == null ? null : s.getBytes("UTF-8");
            } else if (f.isFile() && !r.path.contains("..")) {
                out = Files.readAllBytes(f.toPath());
                type = "application/octet-stream";
            } else {
                String s = r.path.contains("..") ? null : r.text(r.path + ".json");
                out = s == null ? null : s.getBytes("UTF-8");
            }
        } catch (Exception e) {
            out = null;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    private static JSONObject body(Request r) {
        try {
            return new JSONObject(r.body);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Store home (mall.json, or mall/activity/ID.json for a campaign): ret 2 when the caller's data_ver is current. */
    static String mall(Request r) throws Exception {
        JSONObject in = body(r);
        String activity = in.optString("activity", "");
        String s = r.text(activity.isEmpty() ? "mall.json" : "mall/activity/" + activity + ".json");
        if (s == null) {
            return null;
        }
        JSONObject home = new JSONObject(s);
        if (home.optString("data_ver").equals(in.optString("data_ver"))) {
            return new JSONObject().put("ret", 2).toString();
        }
        return new JSONObject().put("ret", 0).put("data_ver", home.optString("data_ver"))
                .put("data", home.get("data").toString()).toString();
    }

    /** One page (1-based, page 0 taken as 1) of "count" items of a list. */
    static JSONArray page(JSONArray all, int page, int count) throws Exception {
        JSONArray out = new JSONArray();
        int from = (Math.max(page, 1) - 1) * count;
        for (int i = from; i < all.length() && i < from + count; i++) {
            out.put(all.get(i));
        }
        return out;
    }

    /** One page ("count" items) of mall/list/TYPE.json's goods; a sticker list with makeup=1 keeps the makeup ones. */
    static String mallList(Request r) throws Exception {
        String s = r.text("mall/list/" + r.query.get("type") + ".json");
        if (s == null) {
            return null;
        }
        JSONArray all = new JSONArray(s);
        boolean makeup = "1".equals(r.query.get("makeup"));
        JSONArray kept = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!makeup || all.getJSONObject(i).optInt("makeup") == 1) {
                kept.put(all.get(i));
            }
        }
        JSONArray page = page(kept, Integer.parseInt(r.query.getOrDefault("page", "1")),
                Integer.parseInt(r.query.getOrDefault("count", "5")));
        return new JSONObject().put("ret", 0).put("data", page.toString()).toString();
    }

    /** The goods whose ids the caller posts, grouped as filter, sticker and collage. */
    static String mallMessage(Request r) throws Exception {
        JSONArray ids = body(r).optJSONArray("ids");
        JSONObject data = new JSONObject();
        for (String type : new String[]{"filter", "sticker", "collage"}) {
            JSONArray found = new JSONArray();
            String s = r.text("mall/list/" + type + ".json");
            JSONArray all = s == null ? new JSONArray() : new JSONArray(s);
            for (int i = 0; i < all.length(); i++) {
                for (int j = 0; ids != null && j < ids.length(); j++) {
                    if (all.getJSONObject(i).optString("id").equals(ids.optString(j))) {
                        found.put(all.get(i));
                    }
                }
            }
            data.put(type, found);
        }
        return new JSONObject().put("ret", 0).put("types", new JSONArray().put("filter").put("sticker").put("collage"))
                .put("data", data.toString()).toString();
    }

    /** Challenge themes (challenge/home.json), a page of the posted page/count; ret 2 for page 1 when data_ver is current. */
    static String challengeHome(Request r) throws Exception {
        JSONObject in = body(r);
        JSONObject home = new JSONObject(r.text("challenge/home.json"));
        int page = in.optInt("page", 1);
        if (page == 1 && home.optString("data_ver").equals(in.optString("data_ver"))) {
            return new JSONObject().put("ret", 2).toString();
        }
        JSONArray themes = page(home.getJSONArray("data"), page, in.optInt("count", 10));
        return new JSONObject().put("ret", 0).put("data_ver", home.optString("data_ver"))
                .put("data", themes.toString()).toString();
    }

    /** A page of the photos of challenge "id" (challenge/list/ID.json), as {"img": [...]}. */
    static String challengeList(Request r) throws Exception {
        String id = r.query.getOrDefault("id", "");
        String s = id.matches("[\\w-]+") ? r.text("challenge/list/" + id + ".json") : null;
        JSONArray photos = page(s == null ? new JSONArray() : new JSONArray(s),
                Integer.parseInt(r.query.getOrDefault("page", "1")), Integer.parseInt(r.query.getOrDefault("count", "12")));
        return new JSONObject().put("ret", 0)
                .put("data", new JSONObject().put("img", photos.toString()).toString()).toString();
    }
}
