/*
 * Keeps cloud configuration in memory for the process and reports A/B test hits. updateCloudData
 * takes a JSON payload keyed by tag: each tag's Base64 "data" field becomes a key/value JSONObject
 * in cloudDataMap, and its "test" field becomes one AbTestEntry per dot id in abTestList. The same
 * method can also write the payload to the "cloud_data" file in the app files directory.
 * loadCloudData, and the getters when the map is empty, rebuild memory from that file.
 * reportABTestInfo matches entries by dot id and sends a JSON report through CloudRequester on a
 * pooled background thread, and startMasterService starts the service that fetches fresh data.
 */
package com.prirara.lib.cloudab;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prirara.lib.cloudab.serivce.CloudMasterService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云数据管理器
 */
public class CloudDataManager {

    /**
     * Read once when the class loads; every log call in the class is gated on it.
     */
    private static final boolean         debugEnabled    = AppEnv.isDebug();

    /**
     * Both collections are static and shared by every caller. updateCloudData clears and refills
     * them in place while holding the instance lock, which the getters also take, so a getter
     * waits for an update to finish.
     */
    private static CopyOnWriteArrayList<AbTestEntry>             abTestList      = new CopyOnWriteArrayList<AbTestEntry>();
    private static ConcurrentHashMap<String, JSONObject> cloudDataMap    = new ConcurrentHashMap<String, JSONObject>();
    /**
     * Only loadCloudData uses this lock, and only through tryLock, so a second load started while
     * one runs is skipped rather than queued.
     */
    private static final Lock                            readLock        = new ReentrantLock();
    /**
     * Created by the constructor; runAsync creates it again if it is null.
     */
    private static ExecutorService                       executor        = null;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile CloudDataManager             instance        = null;
    /**
     * Serialises report building and sending, so reports run one at a time even though each is
     * submitted to a separate pool task.
     */
    private static final Object                          reportLock      = new Object();

    private CloudDataManager() {
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the class lock once the instance
     * exists.
     */
    public static CloudDataManager getInstance() {
        if (instance == null) {
            synchronized (CloudDataManager.class) {
                if (instance == null) {
                    instance = new CloudDataManager();
                }
            }
        }
        return instance;
    }

    public void startMasterService() {
        AppEnv.getContext().startService(new Intent(AppEnv.getContext(), CloudMasterService.class));
    }

    /**
     * Returns at once; the cached file is parsed on a pool thread, so data may not be in memory
     * yet when this returns.
     */
    public void loadCloudData() {
        if (debugEnabled) Log.d("ClientHttpUtils", "read readCloudData ");
        runAsync(new Runnable() {
            @Override
            public void run() {
                // If another load holds the lock, this call does nothing at all.
                if (readLock.tryLock()) {
                    try {
                        applyCachedData();
                    } finally {
                        readLock.unlock();
                    }
                } else {
                    if (debugEnabled) Log.d("ClientHttpUtils", "didn't get lock");
                }
            }
        });
    }

    /**
     * 上报数据给云计算
     *
     * @param dotId 打点事件ID
     */
    public void reportABTestInfo(final String dotId, final String[] values) {
        // Nothing is queued when reporting is disabled in CloudPrefs or no A/B entries are loaded.
        if (CloudPrefs.isEnabled()) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so an update that clears the list
            // mid-report cannot throw; the report reflects the contents when the loop starts.
            final List<AbTestEntry> list = CloudDataManager.abTestList;
            if (null != list && list.size() > 0) {
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (reportLock) {
                            doReportABTestInfo(dotId, values, list);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds one test object per entry whose dotId equals the given id. Example: entries (t1, f,
     * dotA) and (t2, g, dotB), dotId dotA, values ["x"] produce
     * {"dotid":"dotA","dottime":now,"tests":[{"testid":"t1","function":"f","values":["x"]}]}.
     */
    private void doReportABTestInfo(String dotId, String[] values, List<AbTestEntry> list) {
        if (debugEnabled) {
            Log.d("ClientHttpUtils", "reportABTestInfoThread:");
        }
        JSONArray tests = new JSONArray();
        for (AbTestEntry entry : list) {
            if (entry.dotId.equals(dotId)) {
                JSONObject test = new JSONObject();
                try {
                    test.put("testid", entry.testId);
                    test.put("function", entry.function);
                    // A null or empty values array leaves the "values" key out.
                    if (values != null && values.length > 0) {
                        JSONArray valueArray = new JSONArray();
                        for (int i = 0; i < values.length; i++) {
                            valueArray.put(values[i]);
                        }
                        if (valueArray.length() > 0) test.put("values", valueArray);
                    }
                } catch (Exception e) {
                    if (debugEnabled) Log.e("ClientHttpUtils", "", e);
                    // Stops at the first entry that fails; that entry is not added, but tests
                    // gathered before it are still reported.
                    break;
                }
                tests.put(test);
            }
        }
        // With no matching entries, nothing is sent.
        if (tests.length() > 0) {
            JSONObject reportObject = new JSONObject();
            try {
                reportObject.put("dotid", dotId);
                reportObject.put("dottime", System.currentTimeMillis());
                reportObject.put("tests", tests);
            } catch (Exception e) {
                if (debugEnabled) Log.e("ClientHttpUtils", "", e);
            }
            if (debugEnabled) {
                Log.d("ClientHttpUtils", "reportCloudTestInfo.reportObject:" + reportObject.toString());
            }
            CloudRequester.reportData(reportObject);
        }
    }

    /**
     * 将缓存的数据应用到内存
     */
    private void applyCachedData() {
        // Null when the file is missing, empty, unreadable or not valid JSON, in which case memory
        // is left unchanged.
        JSONObject cloudObj = readCloudDataFile();
        if (null != cloudObj) {
            // cacheData is false so the file is not rewritten with what was just read from it.
            getInstance().updateCloudData(cloudObj, false);
        }
    }

    /**
     * 更新云数据
     *
     * @param dataObject 云数据对象
     */
    public synchronized boolean updateCloudData(JSONObject dataObject, boolean cacheData) {
        // Returns false only for a null payload; any other payload returns true even if no tag
        // yields data.
        if (dataObject == null) {
            return false;
        }

        // Clearing first means a tag absent from the new payload disappears. If no tag decodes,
        // the map stays empty and every later getter call re-reads the cache file.
        if (abTestList != null) {
            abTestList.clear();
        } else {
            abTestList = new CopyOnWriteArrayList<AbTestEntry>();
        }

        if (cloudDataMap != null) {
            cloudDataMap.clear();
        } else {
            cloudDataMap = new ConcurrentHashMap<String, JSONObject>();
        }

        // Example: {"home":{"data":Base64 of
        // {"n":3},"test":{"testid":"t1","function":"f","dots":["d1","d2"]}}} yields home ->
        // {"n":3} and two entries, for d1 and d2.
        Iterator<String> keysIterator = dataObject.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            if (dataObject.has(key)) {
                // Tags whose value is not a JSON object are skipped.
                JSONObject object = dataObject.optJSONObject(key);
                if (null != object) {
                    /** 解析 data标签内的数据 */
                    if (object.has("data")) {
                        String encodedString = object.optString("data");
                        if (!TextUtils.isEmpty(encodedString)) {
                            storeTagData(key, encodedString);
                        }
                    }

                    /** 解析 测试数据 */
                    if (object.has("test")) {
                        JSONObject testObj = object.optJSONObject("test");
                        if (testObj != null) {
                            parseABTestConfig(testObj);
                        }
                    }
                }
            }
        }

        // The whole payload is written, including tags whose data failed to decode.
        if (cacheData) saveCloudDataToFile(dataObject);
        return true;
    }

    /**
     * 写入云配cache文件
     *
     * @param dataObject JSON对象
     */
    private void saveCloudDataToFile(JSONObject dataObject) {
        if (dataObject != null) {
            File cacheDir = AppEnv.getContext().getFilesDir();
            File cacheFile = new File(cacheDir, "cloud_data");
            // A failure here is only logged; the FileOutputStream below still creates or truncates
            // the file.
            if (!cacheFile.exists() || !cacheFile.isFile()) {
                try {
                    cacheFile.createNewFile();
                } catch (Exception e) {
                    if (debugEnabled) Log.e("ClientHttpUtils", "", e);
                }
            }
            try {
                // Replaces the file contents rather than appending.
                OutputStream os = new FileOutputStream(cacheFile);
                os.write(dataObject.toString().getBytes());
                os.flush();
                os.close();
                if (debugEnabled) Log.d("ClientHttpUtils", "saveFile successful write the cache");
            } catch (Exception e) {
                if (debugEnabled) Log.e("ClientHttpUtils", "", e);
            }
        }
    }

    /**
     * 读取存储在files目录的配置文件
     *
     * @return 返回 JSONObject对象
     */
    private JSONObject readCloudDataFile() {
        Context context = AppEnv.getContext();
        File cacheDir = context.getFilesDir();
        File cachedFile = new File(cacheDir, "cloud_data");
        // A missing file, a directory or a zero-length file all give null.
        if (!cachedFile.exists() || !cachedFile.isFile() || cachedFile.length() <= 0L) {
            if (debugEnabled) Log.d("ClientHttpUtils", "readCloudFile cloudData not exists");
        } else {
            try {
                FileInputStream fis = new FileInputStream(cachedFile);
                String cloudInfo = CloudPrefs.readStreamText(context, fis);
                if (!TextUtils.isEmpty(cloudInfo)) {
                    // Invalid JSON throws, is caught below, and the method returns null.
                    return new JSONObject(cloudInfo);
                } else {
                    if (debugEnabled) Log.d("ClientHttpUtils", "readCloudFile.cloudInfo is null ");
                }
            } catch (Exception e) {
                if (debugEnabled) Log.e("ClientHttpUtils", "", e);
            }
        }
        return null;
    }

    /**
     * 存储分类下的列表数据
     *
     * @param tag     分类标签
     * @param encData Base64编码的数据
     */
    private void storeTagData(String tag, String encData) {
        try {
            // The decoded text must be a JSON object; otherwise the exception is logged and the
            // tag is left out of the map.
            String rawString = new String(Base64.decodeBase64(encData.getBytes("utf-8")));
            if (!TextUtils.isEmpty(rawString)) {
                JSONObject listObject = new JSONObject(rawString);
                if (debugEnabled) Log.d("ClientHttpUtils", "Tag = " + tag + ", Data = " + listObject.toString());
                cloudDataMap.put(tag, listObject);
            }
        } catch (Exception e) {
            if (debugEnabled) Log.e("ClientHttpUtils", "", e);
        }
    }

    /**
     * 解析AB 测试配置对象
     *
     * @param jsonObject AB 测试配置
     */
    private void parseABTestConfig(JSONObject jsonObject) {
        // optString gives an empty string for a missing testid or function, so entries can carry
        // empty values.
        String testId = jsonObject.optString("testid");
        String function = jsonObject.optString("function");
        // Each non-empty dot id adds an entry sharing this testId and function; a repeated dot id
        // adds a duplicate, so the same test appears twice in a report.
        JSONArray dotsArray = jsonObject.optJSONArray("dots");
        if (dotsArray != null) {
            for (int index = 0; index < dotsArray.length(); index++) {
                String dotId = dotsArray.optString(index);
                if (!TextUtils.isEmpty(dotId)) {
                    AbTestEntry abTest = new AbTestEntry();
                    abTest.testId = testId;
                    abTest.function = function;
                    abTest.dotId = dotId;
                    abTestList.add(abTest);
                    if (debugEnabled) {
                        Log.d("ClientHttpUtils", "ABtest:" + abTest.toString());
                    }
                }
            }
        }
    }

    /**
     * 获取云配置int型数据
     *
     * @param cloudTag     云标签
     * @param key          键
     * @param defaultValue 默认值
     * @return 返回云数据(如果云数据为null则返回默认值)
     */
    public synchronized int getInt(String cloudTag, String key, int defaultValue) {
        if(debugEnabled){
            Log.d("ClientHttpUtils", "getInt.cloudTag:"+cloudTag + " key:"+key+" defaultValue:"+defaultValue);
        }
        // May read and parse the cache file synchronously on the caller's thread.
        ensureCloudDataLoaded();
        if (cloudDataMap != null && !cloudDataMap.isEmpty()) {
            JSONObject object = cloudDataMap.get(cloudTag);
            if (null != object && object.has(key)) {
                if (debugEnabled) {
                    Log.d("ClientHttpUtils", "getInt.result:" + object.optInt(key));
                }
                return object.optInt(key, defaultValue);
            }
        }
        if (debugEnabled) {
            Log.d("ClientHttpUtils", "getInt.result:" + defaultValue);
        }
        return defaultValue;
    }

    /**
     * 获取云配置String型的数据
     *
     * @param cloudTag     云标签
     * @param key          取的数据键
     * @param defVal       如果取不到云数据,则使用默认值
     * @return 返回云配置数据
     */
    public synchronized String getString(String cloudTag, String key, String defVal) {
        if(debugEnabled){
            Log.d("ClientHttpUtils", "getString.cloudTag:"+cloudTag + " key:"+key+" defaultValue:"+defVal);
        }
        ensureCloudDataLoaded();
        if (cloudDataMap != null && !cloudDataMap.isEmpty()) {
            JSONObject object = cloudDataMap.get(cloudTag);
            if (null != object && object.has(key)) {
                if (debugEnabled) {
                    Log.d("ClientHttpUtils", "getString.result:" + object.optString(key));
                }
                return object.optString(key, defVal);
            }
        }
        if (debugEnabled) {
            Log.d("ClientHttpUtils", "getString.result:" + defVal);
        }
        return defVal;
    }

    /**
     * Runs under the instance lock held by the calling getter; updateCloudData takes the same
     * monitor again, which Java allows. It does not take readLock.
     */
    private void ensureCloudDataLoaded(){
        // 内存中拿不到数据就从缓存中恢复数据
        if (cloudDataMap == null || cloudDataMap.isEmpty()) {
            applyCachedData();
        }
    }
    /**
     * Tasks share the cached pool, which reuses idle threads.
     */
    private void runAsync(Runnable r){
        if (executor == null){
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(r);
    }
}
