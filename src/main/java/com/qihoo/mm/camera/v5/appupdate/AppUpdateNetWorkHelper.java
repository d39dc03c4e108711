/*
 * Runs update-service requests and file downloads, and delivers every callback result on the main
 * thread. The exact class of a request bean selects an ApiDomain from a map filled in the
 * constructor. That domain supplies the URL path, a parameter builder and a response parser.
 * requestDomainBean works on a dedicated background HandlerThread: it merges device-derived common
 * parameters with the domain's own, attaches an ADAPPINFO header, sends the request through the
 * network layer, then decrypts and parses the reply. downloadFile uses the same network layer and
 * cuts progress reports down to whole-percent steps.
 */
package com.qihoo.mm.camera.v5.appupdate;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.meldabex.adv.help.init.MagicSdk;
import com.prirara.module.sdk.util.DeviceUtils;
import com.prirara.module.sdk.util.IdentityUtils;
import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo.adv.util.Md5DesUtil;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.v5.appupdate.api.ApiDomain;
import com.qihoo.mm.camera.v5.appupdate.api.DownloadCallback;
import com.qihoo.mm.camera.v5.appupdate.api.RequestParamsBuilder;
import com.qihoo.mm.camera.v5.appupdate.api.ResponseCallback;
import com.qihoo.mm.camera.v5.appupdate.api.ResultCallback;
import com.qihoo.mm.camera.v5.appupdate.api.UpdateTask;
import com.qihoo.mm.camera.v5.appupdate.domain.checkupdate.CheckUpdateDomain;
import com.qihoo.mm.camera.v5.appupdate.domain.checkupdate.CheckUpdateRequest;
import com.qihoo.mm.camera.v5.appupdate.domain.reportdownload.DownloadReportData;
import com.qihoo.mm.camera.v5.appupdate.domain.reportdownload.DownloadReportSpec;
import com.qihoo.mm.camera.v5.appupdate.http.NetWorkLayerInterface;
import com.qihoo.security.key.KeyManager;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.CryptoUtils;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo360.mobilesafe.util.PackageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The single enum constant is built once, when the enum class is first used, and it starts its
 * background thread in the constructor. Every caller shares its handlers and its domain map.
 */
public enum AppUpdateNetWorkHelper {
    getInstance;

    private final String TAG = getClass().getSimpleName();

    private final boolean enable = false;
    /**
     * Bound to the appUpdate thread's looper. Request building and dispatch are posted here, so
     * requestDomainBean returns at once instead of blocking the caller.
     */
    private final Handler workHandler;
    /**
     * Each ResultCallback and DownloadCallback method is re-posted through this handler, so
     * callers receive results on the main thread and may update UI directly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read once, when the singleton is built, so setting the camera.update.url system property
     * before then changes the host for every request. The value should end with '/' because the
     * domain path is appended to it directly.
     */
    private final String baseUrl = System.getProperty("camera.update.url", "https://ul.update-service.example/");

    /**
     * Keyed by the exact request-bean class. The lookup uses getClass(), so a subclass of a
     * registered bean finds no domain and fails with error -1.
     */
    private Map<Class<?>,ApiDomain<?,?>>  domainMap = new HashMap<Class<?>, ApiDomain<?, ?>>();

    /**
     * Both domains are registered before the thread starts, so the map is complete before any
     * request can be posted to it.
     */
    AppUpdateNetWorkHelper() {

        domainMap.put(CheckUpdateRequest.class, new CheckUpdateDomain());
        domainMap.put(DownloadReportData.class, new DownloadReportSpec());

        HandlerThread appUpdate = new HandlerThread("appUpdate");
        appUpdate.start();
        workHandler = new Handler(appUpdate.getLooper());

    }




    /**
     * Posts all of the work to the appUpdate thread and returns immediately. Results and errors
     * reach the callback only through mainHandler, and a null callback simply receives nothing.
     */
    public <NetRequestBean,NetRespondBean>  void requestDomainBean(final NetRequestBean requestBean , final ResultCallback<NetRespondBean> callback){

        workHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // A null requestBean throws here. The catch at the bottom turns that into
                    // onError(-1).
                    @SuppressWarnings("rawtypes")
                    final ApiDomain  domain = domainMap.get(requestBean.getClass());

                    // An unregistered bean class is reported the same way, with code -1.
                    if (domain == null){
                        throw new Exception("传入的网络请求业务Bean不合法");
                    }

                    // Common parameters go in first and domain parameters after them, so a domain
                    // key with the same name as a common key replaces the common value.
                    Map<String,String> reqParamsMap = new HashMap<String,String>();
                    Map<String,String> commonParamsMap = buildCommonParams();
                    if(commonParamsMap!= null) reqParamsMap.putAll(commonParamsMap);

                    @SuppressWarnings("unchecked")
                    RequestParamsBuilder<NetRequestBean> domainParamsBuilder = domain.getParamsBuilder();
                    // The check-update builder returns null, so check-update requests carry only
                    // the common parameters. An exception thrown by a builder lands in the catch
                    // below.
                    Map<String,String> domainParamsMap = domainParamsBuilder.build(requestBean);
                    if(domainParamsMap!=null) reqParamsMap.putAll(domainParamsMap);
                    // The URL is the base, then the domain path, then "/?" and the query built
                    // from the merged map. For the upgrade domain this gives the base followed by
                    // upgrade/?.
                    String url = baseUrl + domain.getPath() + "/?" + new RequestParams(reqParamsMap).toString();

                    NetWorkLayerInterface.getInstance.requestDomainBean(url, getHeaders(), new ResponseCallback() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(Object responseData) {
                            NetRespondBean result;
                            // The response data is cast to a byte array and decrypted with a key
                            // fetched from KeyManager each time a reply arrives.
                            final String privateKey = KeyManager.getInstance().safeGetKey(2, AppContextHolder.getContext());
                            byte[] decode = CryptoUtils.decrypt((byte[]) responseData,privateKey);
                            // A null or empty decryption result is reported as error -3, and the
                            // parser is never called.
                            if(decode == null || decode.length == 0){

                                final Exception exception = new Exception("服务器返回的数据解密失败");
                                if(callback!= null){
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onError(-3, new Throwable(exception));
                                        }
                                    });
                                }
                                return;
                            }
                            // The decrypted bytes are decoded with the platform default charset
                            // and passed to the domain's parser. The result is cast unchecked to
                            // the caller's response type.
                            String dataJsonText = new String(decode);
                            result = (NetRespondBean) domain.getParser().parse(dataJsonText);
                            if(callback != null) {
                                final NetRespondBean finalResult = result;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(finalResult);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onFailure(final int errorCode, final Throwable throwable) {

                            // Failures from the network layer pass through unchanged, keeping
                            // their own code and throwable.
                            if(callback!= null){
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(errorCode, throwable);
                                    }
                                });
                            }
                        }
                    });
                } catch (final Exception e) {

                    // Any exception raised while building or dispatching the request becomes error
                    // -1, with the original exception wrapped as its cause. This covers a null
                    // bean, an unknown domain and a failing builder.
                    if(callback!= null){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(-1, new Throwable(e));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Wraps the caller's callback so each event is re-posted to the main thread. Returns the
     * network layer's task so the caller can cancel the download.
     */
    public UpdateTask downloadFile(String requestUrl, File saveFile, final DownloadCallback callback){

        UpdateTask updateTask = NetWorkLayerInterface.getInstance.downLoadFile(requestUrl, saveFile, new DownloadCallback() {

            // Byte count at the last progress report. It moves only when a report is sent, so
            // small steps add up until they cross a whole percentage point.
            long lastProgress = 0;

            @Override
            public void onStart() {
                if(callback!= null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }
            }

            @Override
            public void onError(final int code, final Throwable e) {
                if(callback!= null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(code,e);
                        }
                    });
                }
            }

            @Override
            public void onProgress(final long current, final long total) {
                @SuppressWarnings("UnnecessaryLocalVariable")
                long tempCurrent = current;
                @SuppressWarnings("UnnecessaryLocalVariable")
                long tempTotal  = total;

                // only report when the percentage has advanced by at least one point
                long nowProgress = (tempCurrent * 100 / tempTotal) - (lastProgress * 100 / tempTotal);
                // Each term is divided separately with integer division. Example with total 1000
                // and lastProgress 10: current 19 gives 1 - 1 = 0, so nothing is reported. Current
                // 20 gives 2 - 1 = 1, so onProgress fires and lastProgress becomes 20.
                if(nowProgress>=1){
                    lastProgress = tempCurrent;
                    if(callback!= null){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(tempCurrent,tempTotal);
                            }
                        });
                    }
                }
            }
        });
        return updateTask;
    }




    /**
     * Builds the single ADAPPINFO header from getRequestHeader, using the application context.
     * requestDomainBean attaches this header to every request it sends.
     */
    public Map<String,String> getHeaders() {
        Map<String,String> headers = new HashMap<String,String>();
        final String renderString = getRequestHeader(AppContextHolder.getContext());
        headers.put("ADAPPINFO", renderString);
        return headers;

    }

    /**
     * 应用统计结构头信息
     */
    public static final String getRequestHeader(Context context) {
        // Fields are joined with '|' in fixed positions, so adding or reordering an append shifts
        // every later field for the reader of the header. The device id is sent only as its MD5
        // hash, and the GAID slot holds whatever the singleton's getGaid returns.
        MagicSdk advConfig = MagicSdk.getInstance();
        final StringBuilder sb = new StringBuilder().
                append(advConfig.getMagicAppId())
                .append("|").
                        append(advConfig.getMagicAppKey())
                .append("|").append(PackageUtils.getVersionName(AppContextHolder.getContext(), "pola.cam.video.android"))                // versionName
                .append("|").append(DeviceUtils.getLanguage())  // 语言
                .append("|").append(Build.VERSION.SDK_INT)
                .append("|").append(Md5DesUtil.md5(IdentityUtils.getDeviceId(context)))   // imei
                .append("|").append(ChannelInfo.getChannelId(context))   // market
                .append("|").append(getInstance.getGaid())   // GAID
                .append("|").append(advConfig.getActiveCid())  // ACID
                .append("|").append(advConfig.getCid())    // CID
                .append("|").append(advConfig.getSubCid())  // 子渠道
                .append("|8")
                .append("|1");
        return sb.toString();
    }

    /**
     * Collects device facts that are sent as query parameters with every domain request. These
     * include whether two packages are installed (sent as yes or no), the network type, model, OS
     * release, CPU name, screen size and operator.
     */
    private Map<String,String> buildCommonParams() {

        Map<String,String> commonParamsMap = new HashMap<String,String>();

        commonParamsMap.put("gp", PackageUtils.isInstalled(AppContextHolder.getContext(), "com.android.vending") ? "yes" : "no"); //是否安装了GooglePaly
        commonParamsMap.put("fb",PackageUtils.isInstalled(AppContextHolder.getContext(), "com.facebook.katana") ? "yes" : "no"); //是否安装了FB

        commonParamsMap.put("gaid",getGaid());

        commonParamsMap.put("net", ""+LocaleChecker.getNetworkType(AppContextHolder.getContext()));
        // Model, release and operator are URL-encoded here before they are placed in the map.
        commonParamsMap.put("dv", URLEncoder.encode(Build.MODEL)); // 手机型号
        commonParamsMap.put("os", URLEncoder.encode(Build.VERSION.RELEASE)); // 系统版本号 6.0.1 这种形式
        commonParamsMap.put("cpu", getCpuInfo());
        // Resolution is written as width*height, for example 1080*1920.
        commonParamsMap.put("rl",ScreenUtil.getScreenWidth(AppContextHolder.getContext())+"*"+ScreenUtil.getScreenHeight(AppContextHolder.getContext())); // 屏幕分辩率
        commonParamsMap.put("op",URLEncoder.encode(DeviceUtils.getOperator(AppContextHolder.getContext()))); // 运营商

        return commonParamsMap;
    }

    private String getGaid() {
        return "";
    }

    /**
     * Returns the text after the first colon and its following whitespace on the first line of
     * /proc/cpuinfo. For example, the line "model name : Foo" yields "Foo".
     */
    private String getCpuInfo() {
        String cpuInfo = "unknow";
        String firstLine = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new FileReader( "/proc/cpuinfo"));
            firstLine = reader.readLine();
            String[] parts = firstLine.split(":\\s+", 2);
            // Any of these cases throws and leaves the default "unknow": an unreadable file, an
            // empty file (readLine returns null, so split throws), or a line with no colon
            // followed by whitespace (parts then has one element).
            cpuInfo = parts[1];
        } catch (Exception e) {
        } finally {
            // The reader is closed on every path. A failure while closing is ignored, so the
            // parsed value is still returned.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return cpuInfo;
    }



}
