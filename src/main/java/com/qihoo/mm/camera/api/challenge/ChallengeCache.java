/*
 * Caches only the first page of the challenge list. The raw response goes into a disk CacheManager
 * entry, while the data version and the page size it was fetched with go into the
 * challenge_request_cache preferences. getCachedData returns the stored text only for page 1 with
 * the same count it was saved with, so a change of page size misses the cache. getVersion supplies
 * data_ver for ChallengeRemote's list request.
 */
package com.qihoo.mm.camera.api.challenge;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.mm.cache.disk.CacheEntry;
import com.qihoo.mm.cache.disk.CacheManager;
import com.qihoo.mm.cache.disk.CacheValue;
import com.qihoo.mm.cache.disk.CacheValues;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class ChallengeCache {
    public static String getVersion() {
        return AppContextHolder.getContext().getSharedPreferences("challenge_request_cache", Context.MODE_PRIVATE).getString("key_version", null);
    }

    public static void save(int page, int count, String ver, String responseString) {
        /**
         * 只对第一页缓存
         */
        if (page == 1) {
            SharedPreferences shared = AppContextHolder.getContext().getSharedPreferences("challenge_request_cache", Context.MODE_PRIVATE);
            // apply queues the preference write asynchronously, while the entry put below runs at
            // once.
            shared.edit().putInt("key_page_cout", count).putString("key_version", ver).apply();

            CacheEntry cache = CacheManager.getInstance(AppContextHolder.getContext()).getEntry("ChallengeCache_home_page_one_data");
            cache.put(CacheValues.fromString(responseString));
        }
    }

    public static String getCachedData(int page, int count) {
        String result = null;
        if (page == 1) {
            SharedPreferences shared = AppContextHolder.getContext().getSharedPreferences("challenge_request_cache", Context.MODE_PRIVATE);
            // A missing count reads as 0, so before any save only a request with count 0 would
            // match.
            int savedCount = shared.getInt("key_page_cout", 0);
            if (count == savedCount) {
                CacheEntry cache = CacheManager.getInstance(AppContextHolder.getContext()).getEntry("ChallengeCache_home_page_one_data");
                if (cache != null) {
                    CacheValue data = cache.get();
                    if (data != null) {
                        result = data.getString();
                    }
                }
            }
        }
        return result;
    }

    public static void clear() {
        SharedPreferences shared = AppContextHolder.getContext().getSharedPreferences("challenge_request_cache", Context.MODE_PRIVATE);
        // Resets the count to 0 and the version to an empty string instead of removing the keys.
        // An empty version is sent as an empty data_ver.
        shared.edit().putInt("key_page_cout",  0).putString("key_version", "").apply();
        CacheEntry cache = CacheManager.getInstance(AppContextHolder.getContext()).getEntry("ChallengeCache_home_page_one_data");
        if (cache != null) {
            cache.remove();
        }
    }
}
