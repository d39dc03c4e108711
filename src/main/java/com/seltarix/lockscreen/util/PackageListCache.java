/*
 * Keeps a list of package names loaded from a file on a dedicated HandlerThread. Each
 * getPackageNames call posts a fresh load and immediately returns a copy of the current list, so
 * the caller sees the result of an earlier load and gets an empty list until one finishes. The
 * worker parses a JSON "package_" array under the instance lock and keeps only entries whose
 * numeric category and flag match fixed values.
 */
package com.seltarix.lockscreen.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.seltarix.lockscreen.datalist.StringKeys;
import com.seltarix.lockscreen.sdk.LockScreenSdk;
import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.opti.sysclear.model.Item;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PackageListCache {
    private List<String> packageNames;
    private Context context;
    private static PackageListCache instance;
    private long lastTime = 0;
    private Handler handler;

    /**
     * The HandlerThread is started here and never quit, so the single worker lives as long as the
     * instance does.
     */
    private PackageListCache(Context context) {
        this.context = context;
        // Copied and refilled under the instance lock, so a caller copying the list never sees it
        // half-built while the worker thread clears and refills it.
        packageNames = new CopyOnWriteArrayList<>();
        HandlerThread handlerThread = new HandlerThread("clockthread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

    }

    /**
     * Lazily builds the one instance from the SDK's context. It is synchronized so concurrent
     * first calls cannot create two instances.
     */
    public static synchronized PackageListCache getInstance() {
        if (instance == null) {
            instance = new PackageListCache(
                    LockScreenSdk.getInstance().getContext());
        }
        return instance;
    }

    public List<String> getPackageNames() {
        // reload only posts work, so the copy below does not wait for it to finish.
        reload();
        synchronized (this) {
            return new ArrayList<String>(packageNames);
        }
    }

    public void reload() {
       handler.post(new Runnable() {
           public void run() {
               // The package list file is DES-encrypted JSON
               InputStream in = Utils.openLatestInputFile(LockScreenSdk
                       .getInstance().getContext(), "o_c_spb.dat");
               // A missing file does nothing, and the previous list stays.
               if (in != null) {
                   InputStream input = null;
                   input = Utils.getDESDecryptInputStream(in,
                           StringKeys.getFixedKey());
                   try {
                       byte[] data = readAll(input);
                       String json = new String(data, "UTF-8");
                       JSONObject obj = new JSONObject(json);
                       // Parses under the same lock that getPackageNames copies under, so a copy
                       // never interleaves with a clear-and-refill.
                       synchronized (PackageListCache.this) {
                           parsePackages(obj.optJSONArray("package_"));
                       }
                   } catch (Exception e) {
                   } catch (OutOfMemoryError e) {
                   }

                   if (input != null) {
                       try {
                           input.close();
                       } catch (Exception e) {
                       }

                   }
               }
           }
       });

    }

    private void parsePackages(JSONArray array) throws JSONException {
        // An absent or empty array leaves the existing list untouched rather than clearing it.
        if (array == null || array.length() < 1)
            return;
        if (packageNames != null && packageNames.size() != 0)
            packageNames.clear();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject jPackage = array.optJSONObject(i);
            Item value = parseItem(jPackage);
            // Example: {"name":"a","category":"100","flag":"4"} is kept, while the same entry with
            // flag "2" is dropped. Missing or non-numeric values parse to 0 and are dropped.
            if (value.getCategory() == 100 && value.getFlag() == 4) {
                packageNames.add(value.getName());
            }
        }
    }

    private Item parseItem(JSONObject jPackage) {
        Item value = null;
        try {
            value = new Item();
            // optString gives an empty string for a missing name, so kept entries never hold null
            // names.
            value.setName(jPackage.optString("name"));
            value.setCategory(parseInt(jPackage.optString("category")));
            value.setFlag(parseInt(jPackage.optString("flag")));
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    private int parseInt(String strInt) {
        int data = 0;
        try {
            // Null or non-numeric text throws inside valueOf and yields 0; for example, "7" gives
            // 7 and "abc" gives 0.
            data = Integer.valueOf(strInt);
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Reads in 1 KB chunks until end of stream. A read error stops the loop and returns the bytes
     * collected so far.
     */
    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
        } catch (Exception e) {
        }
        return out.toByteArray();
    }

}
