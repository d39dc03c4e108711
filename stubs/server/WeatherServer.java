// Stand-in for the weather SDK's server (com.weather.sdk.forecaweather requests): serves, on loopback, the cities
// kept in stubs/server/data/weather/cities.json: getWeather by city id (parts whose version the caller already has
// are left out; r_c 1 when nothing changed), locationCity (the nearest city to "lat:lon"), searchCity (names holding
// the words), and ip (the IP-location answer in ip.json). Replies are plain JSON: start() sets the SDK's test mode.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class WeatherServer {
    private static String base;

    /** Starts once; sets weather.api.url, weather.extra.query (plain bodies) and location.ip.url. */
    public static synchronized String start() {
        if (base == null) {
            base = Loopback.serve(WeatherServer::handle);
        }
        System.setProperty("weather.api.url", base);
        System.setProperty("weather.extra.query", "&test=1");
        System.setProperty("location.ip.url", base + "ip");
        return base;
    }

    private static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File("stubs/server/data/weather", name).toPath()), "UTF-8");
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String out;
        try {
            if (path.equals("/ip")) {
                out = data("ip.json");
            } else {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bo.write(buf, 0, n);
                }
                String body = bo.toString("UTF-8");
                JSONObject params = new JSONObject(body.substring(body.indexOf('=') + 1));
                out = answer(path.substring(path.lastIndexOf('/') + 1), params, new JSONArray(data("cities.json")));
            }
        } catch (Exception e) {
            out = null;
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = out.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
        }
        ex.close();
    }

    static String answer(String op, JSONObject p, JSONArray cities) throws Exception {
        Object d = null;
        int code = 0;
        if (op.equals("searchCity")) {
            JSONArray found = new JSONArray();
            String wd = p.optString("wd").toLowerCase();
            for (int i = 0; i < cities.length(); i++) {
                if (cities.getJSONObject(i).getString("name").toLowerCase().contains(wd)) {
                    found.put(city(cities.getJSONObject(i)));
                }
            }
            d = found;
        } else if (op.equals("locationCity")) {
            String[] ll = p.getString("location").split(":");
            double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
            JSONObject best = null;
            double bestDist = Double.MAX_VALUE;
            for (int i = 0; i < cities.length(); i++) {
                JSONObject c = cities.getJSONObject(i);
                double dist = Math.pow(c.getDouble("lat") - lat, 2) + Math.pow(c.getDouble("lon") - lon, 2);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = c;
                }
            }
            d = city(best).put("weather", weather(best, p));
        } else if (op.equals("getWeather")) {
            for (int i = 0; i < cities.length() && d == null; i++) {
                JSONObject c = cities.getJSONObject(i);
                if (c.getString("id").equals(p.optString("id"))) {
                    JSONObject w = weather(c, p);
                    d = w.length() == 0 ? null : city(c);
                    code = w.length() == 0 ? 1 : 0;
                    for (java.util.Iterator<String> k = w.keys(); k.hasNext(); ) {
                        String key = k.next();
                        ((JSONObject) d).put(key, w.get(key));
                    }
                }
            }
            if (d == null && code == 0) {
                code = 3;
            }
        } else {
            return null;
        }
        JSONObject reply = new JSONObject().put("r_c", code).put("s_t", System.currentTimeMillis());
        if (d != null) {
            reply.put("r_d", new JSONObject().put("d", d).toString());
        }
        return reply.toString();
    }

    private static JSONObject city(JSONObject c) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "area", "province", "name", "tz_name", "tz"}) {
            o.put(k, c.get(k));
        }
        return o;
    }

    /**
     * The parts whose version differs from the one the caller sent. The forecasts are dated from
     * today: the kept hours follow the current hour, the kept days start at today's noon (UTC).
     */
    private static JSONObject weather(JSONObject c, JSONObject p) throws Exception {
        JSONObject w = new JSONObject();
        long now = System.currentTimeMillis() / 1000;
        long[] first = {now, now - now % 3600, now - now % 86400 + 43200};
        long[] step = {0, 3600, 86400};
        String[][] parts = {{"current", "current_version"}, {"hour", "hour_version"}, {"day", "day_version"}};
        for (int i = 0; i < parts.length; i++) {
            JSONObject o = new JSONObject(c.getJSONObject(parts[i][0]).toString());
            Object list = o.get("weather");
            for (int j = 0; list instanceof JSONArray && j < ((JSONArray) list).length(); j++) {
                ((JSONArray) list).getJSONObject(j).put("dt", first[i] + j * step[i]);
            }
            if (list instanceof JSONObject) {
                ((JSONObject) list).put("dt", first[i]);
            }
            if (!o.getString(parts[i][1]).equals(p.optString(parts[i][1]))) {
                w.put(parts[i][0], o);
            }
        }
        return w;
    }
}
