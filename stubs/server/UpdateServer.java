// Stand-in for the app update service (AppUpdateNetWorkHelper: GET {base}upgrade/?... with ADAPPINFO, as header or
// query parameter, whose third field is the app's version name; GET {base}apklog/?... download reports): on loopback it answers from
// stubs/server/data/update/upgrade.json, "non-upgrade" when the caller already has that Up_ver, sealed the way the app
// opens replies (Base64 of DES with the app's update key), and serves under apk/ the app's own package as the build made
// it (aapt's resources.ap_, named by the test_config.properties of the build), signed when it starts with a key of its
// own (keytool makes it; apksig signs), with that file's md5 in the offer. certificate() is the signer's certificate.
package server;

import com.android.apksig.ApkSigner;
import com.qihoo.adv.util.Md5DesUtil;
import com.qihoo.security.key.KeyManager;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collections;

public class UpdateServer {
    private static String base;
    private static File apk;
    private static String md5;
    private static X509Certificate signer;

    /** Starts once; sets camera.update.url to this server. */
    public static synchronized String start() {
        if (base == null) {
            java.util.Properties build = new java.util.Properties();
            try (java.io.InputStream in = UpdateServer.class.getClassLoader()
                    .getResourceAsStream("com/android/tools/test_config.properties")) {
                build.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            apk = sign(new File(build.getProperty("android_resource_apk")));
            md5 = Md5DesUtil.fileMd5(apk);
            base = Loopback.serve(UpdateServer::handle);
        }
        System.setProperty("camera.update.url", base);
        return base;
    }

    /** The certificate the served package is signed with. */
    public static byte[] certificate() throws CertificateEncodingException {
        return signer.getEncoded();
    }

    private static File sign(File unsigned) {
        try {
            File dir = Files.createTempDirectory("update-server").toFile();
            File keys = new File(dir, "keys.p12");
            File signed = new File(dir, "app.apk");
            for (File f : new File[]{dir, keys, signed}) {
                f.deleteOnExit();
            }
            char[] pass = "update".toCharArray();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "update",
                    "-alias", "update", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=update stand-in").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = new java.io.FileInputStream(keys)) {
                store.load(in, pass);
            }
            signer = (X509Certificate) store.getCertificate("update");
            new ApkSigner.Builder(Collections.singletonList(new ApkSigner.SignerConfig.Builder("update",
                    (PrivateKey) store.getKey("update", pass), Collections.singletonList(signer)).build()))
                    .setInputApk(unsigned).setOutputApk(signed).build().sign();
            return signed;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static File data(String name) {
        return new File("stubs/server/data/update", name);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        byte[] out = null;
        try {
            if (path.startsWith("apk/")) {
                out = Files.readAllBytes(apk.toPath());
            } else if (path.equals("upgrade")) {
                JSONObject offer = new JSONObject(new String(Files.readAllBytes(data("upgrade.json").toPath()), "UTF-8")
                        .replace("{base}", base).replace("{md5}", md5));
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
