/*
 * Loads a list of package names from an encrypted JSON array file into a lazily built singleton.
 * The constructor runs load, and getInstance keeps the instance only when the load succeeded.
 * AppListLoader reads the list to leave those packages out and to remove their locks.
 */
package com.qihoo.security.library.applock.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.support.NativeManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WhiteListConfig {

    private static final String TAG = WhiteListConfig.class.getSimpleName();

    private static WhiteListConfig instance = null;


    /**
     * Final and only ever appended to. getWhiteList hands out this same list object.
     */
    private  final List<String> whiteList = new ArrayList<>();

    private WhiteListConfig(Context context) {
        // Kept only when it loaded, so that a failed load is tried again on the next call.
        instance = load(context) ? this : null;
    }

    public synchronized static WhiteListConfig getInstance(Context context) {
        if (instance == null) {
            new WhiteListConfig(context.getApplicationContext());
        }
        return instance;
    }

    public List<String> getWhiteList(){
        return whiteList ;
    }

    /**
     * Returns true also when the file is absent, giving an empty list. Returns false on any read
     * or JSON error.
     */
    public boolean load(Context context) {
        InputStream is = Utils.openLatestInputFile(context, "a_l_w.dat");
        if (is != null) {
            is = Utils.getDESDecryptInputStream(is, NativeManager.desKey);
            try {
                byte[] buffer = readAll(is);
                String content = new String(buffer, "UTF-8");
                // Names are gathered into a temporary list, so a parse error part way through adds
                // nothing to whiteList.
                List<String> whiteListTmp = new ArrayList<>();
                JSONArray o = new JSONArray(content);
                int size = o.length();
                for (int i = 0; i < size; i++) {
                    // Empty strings and absent values are dropped, while duplicates are kept.
                    String packageName = o.optString(i);
                    if (!TextUtils.isEmpty(packageName)) {
                        whiteListTmp.add(packageName);
                    }
                }
                if (whiteListTmp != null && !whiteListTmp.isEmpty()) {
                    whiteList.addAll(whiteListTmp);
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ignored) {
                }
                return false;
            }
        }
        return true;
    }



    /**
     * Reads in 1 KB chunks. Errors are swallowed and the partial bytes are returned.
     */
    private byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int n;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
            output.close();
        } catch (Exception e) {
        }
        return output.toByteArray();
    }

}
