/*
 * Keeps an in-memory list of picture entries, loads it from the pic_index file when constructed,
 * refreshes it from a remote JSON endpoint and writes it back after a delay. replaceItems,
 * updateItem and mergeItems each schedule one save on the main looper 5 s ahead, and that save
 * runs on a new thread. fetchItems builds its query from the environment, the params and the
 * exclusion store. It keeps only entries with a parseable url and a bare file-name id, then
 * replaces the list and appends their ids to the store. The list is guarded by synchronized
 * methods and file access by the read/write lock.
 */
package com.seltarix.pic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理pic的列表索引以及相关操作
 */
public class PicIndex {

    /**
     * Static, so it is reassigned by each constructor to pic_index in that context's files
     * directory.
     */
    private static File indexFile;
    /**
     * Guards only the index file: saveItems takes the write lock and loadItems takes the read
     * lock.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Not null after construction; replaceItems clears and refills it in place rather than
     * reassigning it.
     */
    private List<PicInfo> items;

    private Context context;
    private PicSdkParam param;

    /**
     * 用户读取和保存排除图片id
     */
    private ExceptIdStore store;

    private Handler handler;

    /**
     * Seconds since the epoch at the first construction, kept in shared preferences and sent as
     * install_time on every fetch.
     */
    private String installTime;

    private PicEnvironment environment;

    /**
     * Stays 1.0 until the constructor reads the display metrics; imageSize uses it to pick a
     * scale.
     */
    private float density = 1.0f;

    public PicIndex(Context context, PicSdkParam param, PicEnvironment environment, ExceptIdStore store) {
        this.context = context;

        File filesDir = context.getFilesDir();

        this.environment = environment;
        this.param = param;

        indexFile = new File(filesDir, "pic_index");

        density = context.getResources().getDisplayMetrics().density;

        this.store = store;

        // A missing or empty index file makes loadItems return null, so the list starts empty.
        items = loadItems();
        if (items == null)
            items = new ArrayList<>();


        // Message 1 is the deferred save; it is handled on the main looper but writes from a new
        // thread, working on a snapshot taken by getItems.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveItems(getItems());
                            }
                        }).start();
                        break;
                }
            }
        };



        SharedPreferences preferences = context.getSharedPreferences("pic_downloader", Context.MODE_PRIVATE);

        installTime = preferences.getString("install_time", null);

        // Only on the first run is the time stored; later constructions reuse it, so 1234567 ms
        // gives "1234" once and keeps it.
        if (installTime == null) {
            installTime = String.valueOf(System.currentTimeMillis() / 1000);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("install_time", installTime);
            editor.apply();
        }
    }

    /**
     * 替换列表
     */
    public synchronized void replaceItems(List<PicInfo> newItems) {
        items.clear();
        items.addAll(newItems);

        // Removing the pending save before posting again means several changes within 5 s produce
        // a single write, 5 s after the last one.
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 5000);
    }

    /**
     * 根据id更新pic状态
     */
    public synchronized void updateItem(PicInfo info) {
        // Every entry with a matching id is updated, not only the first; an unknown id changes
        // nothing but still schedules a save.
        for (PicInfo item : items) {
            if (TextUtils.equals(item.id, info.id))
                PicInfo.copyFrom(item, info);
        }

        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 5000);
    }

    /**
     * 将newItems与旧有列表合并
     */
    public synchronized void mergeItems(List<PicInfo> newItems) {
        // New ids absent from the list are not added, and if newItems repeats an id the later
        // entry's values overwrite the earlier one's.
        for (PicInfo oldItem : items) {
            for (PicInfo newItem : newItems) {
                if (TextUtils.equals(newItem.id, oldItem.id))
                    PicInfo.copyFrom(oldItem, newItem);
            }
        }

        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 5000);
    }


    public synchronized void fillItems(List<PicInfo> list) {
        // Appends to the caller's list without clearing it first.
        list.addAll(items);
    }

    public synchronized List<PicInfo> getItems() {
        // The returned copy can be iterated without holding the monitor, but the PicInfo objects
        // inside are the same instances as in the list.
        List<PicInfo> list = new ArrayList<>();
        list.addAll(items);
        return list;
    }

    /**
     * 从服务器拉取列表数据
     */
    public List<PicInfo> fetchItems() {

        List<PicInfo> picList;

        HttpURLConnection connection;
        InputStream inputStream = null;
        ByteArrayOutputStream boutput = null;
        try {
            // The system property camera.pic.url overrides the default base, and the query from
            // buildQuery follows the '?'.
            String url = UrlHelper.resolveUrl(context, System.getProperty("camera.pic.url", "http://update-cloud.example/Api/images/"), param.testUrlPath) + "?" + buildQuery();
            URL requestUrl = new URL(url);

            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            connection.setRequestProperty("accept", "text/html");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setDoInput(true);
            inputStream = connection.getInputStream();

            boutput = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            // Reads the whole response into memory in 1 KB chunks until end of stream.
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1)
                    break;

                boutput.write(buffer, 0, read);
            }


            byte[] data = boutput.toByteArray();


            // Decoded with the platform default charset.
            String json = new String(data);

            JSONObject jsonObj = new JSONObject(json);

            // Any status other than 1, including a missing one, which optInt reads as 0, returns
            // null and leaves the list unchanged.
            if (jsonObj.optInt("status") != 1)
                return null;

            JSONArray jsonArray = jsonObj.optJSONArray("list");
            if (jsonArray == null)
                return null;

            picList = new ArrayList<>();

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                if (jo != null) {
                    PicInfo info = new PicInfo();
                    info.url = jo.optString("url");

                    // Entries whose url does not parse as a URL are skipped.
                    try {
                        new URL(info.url);
                    } catch (Exception ex) {
                        continue;
                    }
                    info.id = jo.optString("id");
                    // The id becomes the file name under picDir, so ids such as "a/b", "." or ".."
                    // are rejected.
                    if (!isPlainFileName(info.id))
                        continue;
                    info.showTimes = 0;
                    info.dir = param.picDir;
                    info.fileName = info.id;
                    picList.add(info);

                }

            }

            // An empty result leaves the list and the store untouched, but the empty list is still
            // returned rather than null.
            if(picList.size() > 0 ){
                replaceItems(picList);
                List<String> ids = new ArrayList<>();
                for (PicInfo p : picList) {
                    ids.add(p.id);
                }
               // Every accepted id is passed to the store, which feeds later queries through
               // getIdsString in buildQuery.
               store.appendIds(ids);
            }




        } catch (MalformedURLException e) {
            // Network, URL and JSON errors all return null; the finally block still closes both
            // streams.
            return null;
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }  finally {

            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                }

            if (boutput != null)
                try {
                    boutput.close();
                } catch (IOException e) {
                }

        }

        return picList;
    }

    private void saveItems(List<PicInfo> infoList) {
        JSONArray array = PicInfo.toJsonArray(infoList);
        if (array != null) {
            String json = array.toString();

            // Nothing is written when serialization yields null or an empty string.
            if (!json.isEmpty()) {
                byte[] bytes = json.getBytes();

                Lock lock = this.lock.writeLock();
                lock.lock();
                FileUtil.writeFile(bytes, indexFile);
                lock.unlock();
            }
        }
    }

    private List<PicInfo> loadItems() {
        Lock lock = this.lock.readLock();
        lock.lock();
        byte[] buff = FileUtil.readFile(indexFile);
        lock.unlock();
        if (buff == null || buff.length == 0)
            return null;

        String json = new String(buff);
        List<PicInfo> list = PicInfo.listFromJson(json);

        return list;
    }

    /**
     * True once the file exists, even if it is empty.
     */
    public boolean hasCache() {
        return indexFile.exists();
    }

    private static boolean isPlainFileName(String name) {
        if (".".equals(name) || "..".equals(name))
            return false;
        // Only a name with no directory part survives getName unchanged: "abc" passes, while
        // "x/abc" gives "abc" and fails.
        return new File(name).getName().equals(name);
    }


    /**
     * 拼接请求参数, 包括已排除的id
     */

    public String buildQuery() {
        StringBuilder builder = new StringBuilder();

        // Values are appended unencoded except last_id, which goes through the single-argument
        // URLEncoder.encode.
        builder.append("lg=" + environment.getLanguage());
        builder.append("&cn=" + environment.getCountry());
        builder.append("&vc=" + param.versionCode);
        builder.append("&uv=" + param.uiVersion);
        builder.append("&cid=" + param.cid);
        builder.append("&img_size=" + imageSize());
        builder.append("&length=" + param.poolSize);
        builder.append("&install_time=" + installTime);


        // Without a store, or when it returns an empty string, last_id is left out.
        if (store != null) {
            String afterId = store.getIdsString();
            if (!TextUtils.isEmpty(afterId))
                builder.append("&last_id=" + URLEncoder.encode(afterId));
        }

        return builder.toString();
    }


    public void incrementCount(PicInfo info) {
        // Changes the entry directly without scheduling a save, so the new count reaches the file
        // only when a later change triggers one.
        info.showTimes++;
    }

    private int imageSize() {
        int size = 328;

        // Density is rounded up to a bucket of 1, 1.5, 2 or 3, with anything above 3 also treated
        // as 3; density 1.3 gives 328 × 1.5 = 492 and density 2.625 gives 984.
        float v = density <= 1.0f ? 1 :
                (density <= 1.5f ? 1.5f :
                        (density <= 2.0f ? 2 :
                                (density <= 3.0f ? 3 : 3)));

        return (int) (size * v);
    }
}
