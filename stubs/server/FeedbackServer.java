// Stand-in for the feedback server (FeedbackActivity posts to http://{host}/{pam1}/{pam2}?k1..k18 with the images
// as multipart parts): on loopback, it answers 200 to each post and keeps what it received, in memory (received())
// and as files under <tmpdir>/feedback-server/ (one directory per post: query.txt and the image parts).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer {
    /** One post: the query parameters and the file parts by form name. */
    public static class Feedback {
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    private static String base;
    private static final List<Feedback> received = new ArrayList<>();

    /** Starts once; sets camera.config.feedback.host to this server (ConfigStore). */
    public static synchronized String start() {
        if (base == null) {
            base = Loopback.serve(FeedbackServer::handle);
        }
        String host = base.substring("http://".length(), base.length() - 1);
        System.setProperty("camera.config.feedback.host", host);
        return host;
    }

    public static synchronized List<Feedback> received() {
        return new ArrayList<>(received);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Feedback f = new Feedback();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                f.query.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || b < 0) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        parts(bo.toByteArray(), ("--" + type.substring(b + 9)).getBytes("ISO-8859-1"), f);
        synchronized (FeedbackServer.class) {
            received.add(f);
            File dir = new File(System.getProperty("java.io.tmpdir"), "feedback-server/" + received.size());
            dir.mkdirs();
            Files.write(new File(dir, "query.txt").toPath(), f.query.toString().getBytes("UTF-8"));
            for (Map.Entry<String, byte[]> e : f.files.entrySet()) {
                Files.write(new File(dir, e.getKey()).toPath(), e.getValue());
            }
        }
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    /** Splits a multipart body at its boundary; each part's name and bytes go to f.files. */
    private static void parts(byte[] body, byte[] boundary, Feedback f) throws IOException {
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, "ISO-8859-1");
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    byte[] data = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
                    System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                    f.files.put(name, data);
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
