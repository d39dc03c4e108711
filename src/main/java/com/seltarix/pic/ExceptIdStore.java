/*
 * Keeps a bounded, ordered list of string ids on disk as a JSON array in the app's private files
 * directory. appendIds reads the array, adds the new ids at the end, trims it to the newest
 * maxCount entries and rewrites the file. getIdsString reads the array back as one comma-joined
 * string. One read-write lock guards the file, and appends hold the write lock for their whole
 * read-modify-write.
 */
package com.seltarix.pic;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;

public class ExceptIdStore {
    private File file;
    /**
     * Appends hold the write lock throughout. Because the lock is reentrant, the nested read and
     * write acquisitions inside appendIds succeed on the same thread.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private int maxCount;

    public ExceptIdStore(Context context, int maxCount) {
        File dir = context.getFilesDir();
        file = new File(dir, "pic_except_ids");
        this.maxCount = maxCount;
    }

    /**
     * Null or empty input does nothing. Unreadable or malformed file content is treated as an
     * empty array, so the new ids start a fresh list.
     */
    public void appendIds(List<String> piclist) {
        if (piclist != null && piclist.size() > 0) {
            Lock appendLock = lock.writeLock();
            appendLock.lock();
            try {
            JSONArray array = null;
            if (file.exists()) {
                Lock readLock = lock.readLock();
                readLock.lock();
                byte[] data = FileUtil.readFile(file);
                readLock.unlock();
                if (data != null) {
                    String json = new String(data);
                    try {
                        array = new JSONArray(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                if (array == null) {
                    array = new JSONArray();
                }
                int start = array.length();
                int end = start + piclist.size();
                for (String id : piclist) {
                    array.put(id);
                }
                // keep only the newest maxCount ids
                int from = end - maxCount;
                JSONArray newArray = null;
                // Example: maxCount 5, the file holds 4 ids and 3 are appended, so end is 7 and
                // from is 2. Indices 2 to 6 are copied, which drops the two oldest ids.
                if (from > 0) {
                    newArray = new JSONArray();
                    for (int i = from; i < end; i++) {
                        String id = array.optString(i);
                        newArray.put(id);
                    }
                } else {
                    newArray = array;
                }
                Lock writeLock = lock.writeLock();
                writeLock.lock();
                FileUtil.writeFile(newArray.toString().getBytes(), file);
                writeLock.unlock();
            } catch (Exception e) {
            }
            } finally {
                appendLock.unlock();
            }
        }
    }

    /**
     * Returns the ids joined by commas with no trailing comma. An empty array gives an empty
     * string. A missing or unreadable file, or content that is not a JSON array, gives null.
     */
    public String getIdsString() {
        if (file.exists()) {
            Lock readLock = lock.readLock();
            readLock.lock();
            byte[] data = FileUtil.readFile(file);
            readLock.unlock();
            if (data != null) {
                String json = new String(data);
                try {
                    JSONArray array = new JSONArray(json);
                    StringBuilder sb = new StringBuilder();
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        String id = array.optString(i);
                        sb.append(String.valueOf(id));
                        if (i != len - 1) {
                            sb.append(",");
                        }
                    }
                    return sb.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
