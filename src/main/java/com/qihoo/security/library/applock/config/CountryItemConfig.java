/*
 * Loads a per-country list of named, typed items from an encrypted JSON file and keeps it as a
 * lazily built singleton. getInstance constructs the object once, and the constructor calls load.
 * load reads the device country, opens the file through Utils.openLatestInputFile, wraps it with
 * Utils.getDESDecryptInputStream, picks either the item list for that country or the general one,
 * and indexes it by name in itemMap. Callers then read itemMap, whose iteration order follows the
 * order of the file.
 */
package com.qihoo.security.library.applock.config;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.support.NativeManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryItemConfig {

    private static final String TAG = CountryItemConfig.class.getSimpleName();

    private static CountryItemConfig instance = null;


    private List<Item> items = null;

    /**
     * Keyed by item name. LinkedHashMap keeps file order, and AppListLoader relies on that order
     * to place configured apps first. Only load fills it, and getItemMap returns this same live
     * map.
     */
    private LinkedHashMap<String,Item> itemMap =new LinkedHashMap<>();

    private CountryItemConfig(Context context) {
        // Kept only when it loaded, so that a failed load is tried again on the next call.
        instance = load(context) ? this : null;




    }

    /**
     * Synchronized so that concurrent first calls build at most one instance. Returns null while
     * loading fails, and a later call tries again. The application context is taken before
     * loading.
     */
    public synchronized static CountryItemConfig getInstance(Context context) {
        if (instance == null) {
            new CountryItemConfig(context.getApplicationContext());
        }
        return instance;
    }

    public  LinkedHashMap<String,Item>  getItemMap(){
        return itemMap ;
    }

    /**
     * Returns true also when no file is found, which leaves itemMap empty. Returns false on any
     * read, decode or JSON error.
     */
    public boolean load(Context context) {
        // Never null, because it falls back to an empty string. An empty code matches no country
        // entry, so only the "all" lists apply.
        String deviceCountry = getCountryCode(context) ;
        InputStream is = Utils.openLatestInputFile(context,
                "a_l_c.dat");
        if (is != null) {
            is = Utils.getDESDecryptInputStream(is, NativeManager.desKey);
            try {
                byte[] buffer = readAll(is);
                String content = new String(buffer, "UTF-8");
                JSONArray o = null;
                // Reset before parsing, so an empty list here means no country list has matched
                // yet.
                items = new ArrayList<>();
                o= new JSONArray(content);

                JSONArray array =null;
                // Each top-level object may hold an "other" array of {country, value} groups and
                // an "all" array. For device country "US", a group whose country array contains
                // "us" supplies its value list.
                for(int i =0 ; i < o.length();i++ ){
                    JSONObject sub = o.optJSONObject(i);
                    JSONArray temp = sub.optJSONArray("other");
                    if(temp != null){
                        for(int j =0 ; j < temp.length() ; j++){
                            JSONObject t = temp.optJSONObject(j);
                            JSONArray country = t.optJSONArray("country");
                            if(country != null){
                                for(int k = 0 ; k < country.length() ; k++){
                                    String countryCode = country.optString(k);
                                    if(!TextUtils.isEmpty(countryCode) && countryCode.equals(deviceCountry.toLowerCase()) ){
                                        array = t.optJSONArray("value");
                                        if(array != null){
                                            items =  parseItems(array);;
                                            // Leaves only the country loop. The remaining groups
                                            // in "other" are still scanned, and a later match
                                            // replaces these items.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The "all" list is used only when no country list has produced items so far,
                    // counting earlier top-level objects too.
                    if(items.isEmpty()){
                        array = sub.optJSONArray("all");
                        if(array != null){
                            items =  parseItems(array);;
                        }
                    }
                }

                // A duplicated name keeps its first position in the map but holds the last Item.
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
     * Collects the whole stream in 1 KB reads. An exception during a read is swallowed, and the
     * bytes read so far are returned.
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
    /**
     * Prefers the SIM's ISO country code and falls back to the default locale's country. Returns
     * an empty string, not null, when both are empty.
     */
    public String getCountryCode(final Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm.getSimCountryIso();
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        return code;
    }

    /**
     * Builds one Item for each element that has a non-empty name; a missing type reads as 0
     * through optInt. A non-object element gives a null object and the call throws, which load
     * reports as a failed load.
     */
    private List<Item> parseItems(JSONArray array) {
        List<Item> result = new ArrayList<>();
        for (int i =0 ; i < array.length() ; i++){
            JSONObject object = array.optJSONObject(i);
            String name =object.optString("name");
            int type = object.optInt("type");
            if(!TextUtils.isEmpty(name)){
                Item item =new Item();
                item.setName(name);
                item.setType(type);
                result.add(item);
            }
        }
        return result;
    }
}
