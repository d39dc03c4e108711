/*
 * Loads a flat list of named, typed items from an encrypted JSON array file and keeps it as a
 * lazily built singleton indexed by name. getInstance constructs the object once, the constructor
 * runs load, and callers read the resulting HashMap through getItemMap.
 */
package com.qihoo.security.library.applock.config;

import android.content.Context;

import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.support.NativeManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemConfig {

    private static final String TAG = ItemConfig.class.getSimpleName();
    private static ItemConfig instance = null;
    private List<Item> items = null;
    /**
     * Unordered, unlike the map in CountryItemConfig. A repeated name keeps the last Item.
     */
    private HashMap<String,Item> itemMap =new HashMap<>();

    private ItemConfig(Context context) {
        // Kept only when it loaded, so that a failed load is tried again on the next call.
        instance = load(context) ? this : null;


    }

    /**
     * Returns null while loading fails, so each call after a failure tries to load again.
     */
    public synchronized static ItemConfig getInstance(Context context) {
        if (instance == null) {
            new ItemConfig(context.getApplicationContext());
        }
        return instance;
    }

    public  HashMap<String,Item>  getItemMap(){
        return itemMap ;
    }

    /**
     * Returns true with an empty map when no file is found. Returns false on any read or parse
     * error.
     */
    public boolean load(Context context) {
        InputStream is = Utils.openLatestInputFile(context,
                "a_l_o.dat");
        if (is != null) {
            is = Utils.getDESDecryptInputStream(is, NativeManager.desKey);
            try {
                byte[] buffer = readAll(is);
                String content = new String(buffer, "UTF-8");
                JSONArray o = new JSONArray(content);
                items = new ArrayList<>();
                int size = o.length();
                JSONObject sub = null;
                for (int i = 0; i < size; i++) {
                    sub = o.optJSONObject(i);
                    String name = sub.optString("name");
                    // type is read as a string and then parsed. An absent or non-numeric value
                    // makes Integer.valueOf throw, which fails the whole load. Names are not
                    // checked, so an empty name also becomes a key.
                    int type = Integer.valueOf(sub.optString("type"));
                    Item c = new Item();
                    c.name = name;
                    c.type = type;
                    items.add(c);
                }
                // Items parsed before a failure never reach the map, because the exception skips
                // this step.
                if(items != null &&!items.isEmpty()){
                    for(Item i :items){
                        itemMap.put(i.getName(),i);
                    }
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                return false;
            }
        }
        return true;
    }
    /**
     * Reads in 1 KB chunks. Read errors are swallowed and the partial bytes are returned.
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
