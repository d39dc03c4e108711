/*
 * In debug builds, lets a JSON file named cloud_config.json at the root of external storage
 * override the cloud host. overrideHost reads the file through readConfigJson and readFileText,
 * then returns its "cloud_host" value when that is non-empty and the given default otherwise.
 * Outside debug builds the file is never read, and in debug builds it is re-read on every call.
 */
package com.prirara.lib.cloudab;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class DebugConfigLoader {

    private static final boolean          debugEnabled    = AppEnv.isDebug();

    /**
     * Example: a file holding {"cloud_host":"h2"} returns "h2"; a missing file, invalid JSON or an
     * empty value returns defaultHost.
     */
    public static String overrideHost(String defaultHost) {
        String host = defaultHost;
        if(debugEnabled){
            String cloudHost = readConfigValue("cloud_host");
            if (debugEnabled) Log.d("DebugUrlUtils", "getCloud host = " + cloudHost);
            if (!TextUtils.isEmpty(cloudHost)) {
                host = cloudHost;
            }
        }
        return host;
    }

    /**
     * 读取配置文件
     *
     * @param key 文件属性的key
     * @return 返回配制值
     */
    private static String readConfigValue(String key) {
        JSONObject jsonObj = readConfigJson();
        // optString returns an empty string for a missing key, which overrideHost treats like
        // null.
        return null != jsonObj ? jsonObj.optString(key) : null;
    }

    /**
     * 读取json对象
     *
     * @return 返回JSON对象
     */
    private static JSONObject readConfigJson() {
        JSONObject configJson = null;
        try {
            // Any failure, including a storage permission error, is caught as Throwable and gives
            // null.
            File f = new File(Environment.getExternalStorageDirectory().getPath() + "/cloud_config.json");
            if (f != null && f.isFile()) {
                // A null text from readFileText makes parsing throw, which the catch below
                // absorbs.
                configJson = new JSONObject(readFileText(f));
            }
        } catch (Throwable th) {
            if (debugEnabled) Log.e("DebugUrlUtils", "", th);
        }
        return configJson;
    }

    /**
     * 读取文件文本内容
     *
     * @param file 文件
     * @return 返回文本信息
     */
    private static String readFileText(File file) {
        String string = null;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            StringBuffer stringBuffer = new StringBuffer();
            String line = null;
            // Line breaks are dropped when lines are joined; a read error returns null.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            bufferedReader.close();
            string = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }
}
