// Stand-in for the ad SDK's config server (HostConfig a_host/ea_host) and the cloud A/B config server
// (cloudab): serves, on loopback, the placement configs kept under stubs/server/data/ads/<mid>.json at
// /ads/?mid=..., the cloud config of data/ads/cloud.json at /cloud (each tag's values Base64-packed as
// the cloud format carries them), the order settings of data/ads/orders.json at /orders, and keeps the
// reports posted to /report and /cloud/report.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AdConfigServer {
    /** Bodies posted to /report and /cloud/report, oldest first. */
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());
    private static String base;

    /** Starts the server once; sets magic.ads.url and cloudab.url to it. */
    public static synchronized String start() {
        if (base == null) {
            base = Loopback.serve(AdConfigServer::handle);
        }
        System.setProperty("magic.ads.url", base);
        System.setProperty("cloudab.url", base.substring(0, base.length() - 1));
        return base;
    }

    public static File dataDir() {
        return new File(System.getProperty("magic.ads.data", "stubs/server/data/ads"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String query = ex.getRequestURI().getRawQuery();
        int code = 200;
        String reply;
        try {
            if (path.equals("report") || path.equals("cloud/report")) {
                REPORTS.add(read(ex.getRequestBody()));
                reply = "{\"result\":1}";
            } else if (path.equals("ads")) {
                reply = ads(param(query, "mid"));
            } else if (path.equals("cloud")) {
                reply = cloud();
            } else if (path.equals("orders")) {
                reply = text("orders.json");
            } else {
                reply = null;
            }
            if (reply == null) {
                code = 404;
                reply = "{}";
            }
        } catch (Exception e) {
            code = 500;
            reply = "{}";
        }
        byte[] out = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The placement's config, or the server's "no mid" (4001) / "no ads" (4005) answers, which block for "expired" s. */
    private static String ads(String mid) throws IOException {
        if (mid == null || !mid.matches("\\d+")) {
            return "{\"result\":4001,\"expired\":60}";
        }
        String config = text(mid + ".json");
        return config != null ? config : "{\"result\":4005,\"expired\":300}";
    }

    /** {tag: {"data": Base64(values json)}} built from cloud.json's {tag: values}. */
    private static String cloud() throws Exception {
        String plain = text("cloud.json");
        if (plain == null) {
            return null;
        }
        JSONObject tags = new JSONObject(plain);
        JSONObject out = new JSONObject();
        for (Iterator<String> it = tags.keys(); it.hasNext(); ) {
            String tag = it.next();
            String packed = Base64.getEncoder().encodeToString(tags.getJSONObject(tag).toString().getBytes("UTF-8"));
            out.put(tag, new JSONObject().put("data", packed));
        }
        return out.toString();
    }

    private static String text(String name) throws IOException {
        File f = new File(dataDir(), name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
    }

    private static String param(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
