/*
 * Loads a decrypted JSON array of package-name strings into memory on a shared background pool.
 * The constructor starts the load at once, and the background task then reads the file and calls
 * storeItems, which swaps in the result under the object lock. Readers get a snapshot through
 * copyTo, which takes the same lock. A filtered loader keeps only names in the PackageFilter set,
 * while an unfiltered loader keeps every entry.
 */
package com.seltarix.lockscreen.datalist;

import android.content.Context;

import android.util.JsonReader;
import com.seltarix.lockscreen.util.PackageFilter;
import com.qihoo360.common.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ListFileLoader extends FileLoader {
    /**
     * Guarded by this object's lock; it is written only by storeItems and read only by copyTo.
     */
    private List<String> items = new ArrayList<String>();
    private boolean filtered;
    private String tagName;

    public ListFileLoader(Context context, String fileName, int keyId, boolean filtered,
                          String tagName) {
        super(context, fileName, keyId);
        this.filtered = filtered;
        this.tagName = tagName;
        // Loading is asynchronous, so the object is returned before items is filled.
        startLoad();
    }

    private void startLoad() {
        load();
    }

    @Override
    protected void load() {
        ExecutorHolder.getExecutor().execute(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     List<String> loadedItems = null;
                                                     if (filtered) {
                                                         loadedItems = readFiltered();
                                                     } else {
                                                         loadedItems = readAll();
                                                     }
                                                     // The timestamp is read after the file, so it
                                                     // belongs to the data just parsed.
                                                     long timestamp = getLatestTimestamp();
                                                     storeItems(timestamp, loadedItems);
                                                 }
                                             }
        );
    }

    /**
     * Clearing and refilling happen under one lock, so copyTo never sees a half-replaced list.
     * onLoaded runs while that lock is still held.
     */
    private synchronized void storeItems(long timestamp, List<String> loadedItems) {
        items.clear();
        items.addAll(loadedItems);
        lastTimestamp = timestamp;
        onLoaded();
    }

    /**
     * Appends to the caller's collection without clearing it first, and ignores a null collection.
     */
    public synchronized void copyTo(Collection<String> collection) {
        if (collection != null) {
            collection.addAll(items);
        }
    }

    /**
     * Empty hook that subclasses can override to react after each store.
     */
    protected synchronized void onLoaded() {
    }

    /**
     * Example: with filter set {a, b} and file ["a","c","b","a"], the result is [a, b, a], because
     * duplicates are kept.
     */
    protected List<String> readFiltered() {
        BufferedReader reader = null;
        InputStream is = null;
        InputStream encryptedInputStream = null;
        JsonReader jsonReader = null;

        long start = System.currentTimeMillis();
        Set<String> filterFilter = PackageFilter.getPackageNames(context);
        List<String> list = new ArrayList<String>();
        // An empty filter set skips opening the file and returns an empty list.
        if (filterFilter.size() != 0) {
            // Any Exception or OutOfMemoryError is swallowed here. Entries added before the
            // failure stay in the returned list, and a missing stream also gives an empty list.
            try {
                encryptedInputStream = Utils.openLatestInputFile(context, fileName);
                String passphrase = StringKeys.lookupKey(keyId);
                if (encryptedInputStream != null) {
                    is = Utils.getDESDecryptInputStream(encryptedInputStream, passphrase);
                    if (is != null) {
                        reader = new BufferedReader(new InputStreamReader(is));
                        jsonReader = new JsonReader(reader);
                        // The file must hold a top-level array of strings. A non-string element
                        // throws, which ends reading with only the entries gathered so far.
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            String pkg = jsonReader.nextString();
                            if (filterFilter.contains(pkg)) {
                                list.add(pkg);
                            }
                        }
                        jsonReader.endArray();
                    }
                }
            } catch (Exception e) {

            } catch (OutOfMemoryError e) {

            } finally {
                // Each stream is closed in its own try, so one failed close does not skip the
                // others.
                if (jsonReader != null) {
                    try {
                        jsonReader.close();
                    } catch (IOException e) {

                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {

                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
                if (encryptedInputStream != null) {
                    try {
                        encryptedInputStream.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return list;
    }

    /**
     * Same file format as readFiltered, but it keeps every entry. An OutOfMemoryError is not
     * caught here, so it ends the background task before storeItems runs.
     */
    protected List<String> readAll() {
        BufferedReader reader = null;
        InputStream encryptedInputStream = null;
        InputStream is = null;
        JsonReader jsonReader = null;

        long start = System.currentTimeMillis();
        List<String> list = new ArrayList<String>();
        try {
            String passphrase = StringKeys.lookupKey(keyId);
            encryptedInputStream = Utils.openLatestInputFile(context, fileName);
            if (encryptedInputStream != null) {
                is = Utils.getDESDecryptInputStream(encryptedInputStream, passphrase);
                if (is != null) {
                    reader = new BufferedReader(new InputStreamReader(is));
                    jsonReader = new JsonReader(reader);
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        String pkg = jsonReader.nextString();
                        list.add(pkg);
                    }
                    jsonReader.endArray();
                }
            }
        } catch (Exception e) {

        } finally {
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {

                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
            if (encryptedInputStream != null) {
                try {
                    encryptedInputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return list;
    }
}
