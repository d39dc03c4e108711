/*
 * Single shared network entry point for the update flow: one enum constant holds one
 * AsyncHttpClient, configured once at creation with a device user agent, SSL socket factory,
 * persistent cookies and retry rules. requestDomainBean sends GET requests through the separate
 * HttpClient/OkHttp stack and returns an OkHttpRequestHandle. downLoadFile streams a file through
 * AsyncHttpClient into ResumableFileHandler and returns a RequestHandle. Both methods return at
 * once, and results arrive later through callbacks that check the handle for cancellation before
 * forwarding. Headers on the shared client outlive each request, so downLoadFile clears Range
 * before deciding whether to resume.
 */
package com.qihoo.mm.camera.v5.appupdate.http;

import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.request.GetRequestBuilder;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.net.request.RequestCall;
import com.qihoo.mm.camera.v5.appupdate.api.DownloadCallback;
import com.qihoo.mm.camera.v5.appupdate.api.ResponseCallback;
import com.qihoo.mm.camera.v5.appupdate.api.UpdateTask;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Call;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

/**
 * 网络层接口。
 */
@SuppressWarnings("deprecation")
public enum NetWorkLayerInterface {
    getInstance;

    private final com.loopj.android.http.AsyncHttpClient client;

    {
        // Runs once when the enum constant is created, so every download made through this class
        // shares this configuration.
        client = new com.loopj.android.http.AsyncHttpClient();
        client.setUserAgent(getUserAgent());
        client.setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
        client.setCookieStore(new com.loopj.android.http.PersistentCookieStore(AppContextHolder.getContext()));
        // These retry settings are static methods, so they are not tied to this client instance;
        // I/O errors and timeouts may be retried, while unknown hosts and connection pool timeouts
        // are not.
        com.loopj.android.http.AsyncHttpClient.allowRetryExceptionClass(IOException.class);
        com.loopj.android.http.AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
        com.loopj.android.http.AsyncHttpClient.allowRetryExceptionClass(ConnectTimeoutException.class);
        com.loopj.android.http.AsyncHttpClient.blockRetryExceptionClass(UnknownHostException.class);
        com.loopj.android.http.AsyncHttpClient.blockRetryExceptionClass(ConnectionPoolTimeoutException.class);
    }

    /**
     * 获取ua（机型+系统版本_Android+系统版本）
     */
    public synchronized String getUserAgent() {
        // The device model is joined directly to the release, then the release follows Android;
        // for example, model X1 on release 9 gives X19_Android9.
        String STR1 = Build.MODEL + Build.VERSION.RELEASE;
        String STR2 = "Android" + Build.VERSION.RELEASE;
        return STR1 + "_" + STR2;
    }

    /**
     * Sends a GET with the map as query parameters and returns a handle that can cancel it.
     * onError reports code 0 with the exception. onResponse hands over the body as
     * String.getBytes(), which uses the platform default charset. Neither callback forwards
     * anything when the handle reports the call cancelled, and a null responseCallback is simply
     * skipped.
     */
    public UpdateTask requestDomainBean(String url, Map<String, String> map, final ResponseCallback responseCallback) {
        final OkHttpRequestHandle handle = new OkHttpRequestHandle();
        RequestCall requestCall = ((GetRequestBuilder) HttpClient.get().url(url)).params(map).build();
        requestCall.enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (!handle.isCancelled()) {
                    handle.setCanceled(true);
                    if (responseCallback != null) {

                        responseCallback.onFailure(0, e);
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (!handle.isCancelled()) {
                    handle.setCanceled(true);
                    if (responseCallback != null) {
                        responseCallback.onSuccess(response.getBytes());
                    }
                }
            }
        });
        // Gives the handle the underlying OkHttp call, which its cancel and isCancelled delegate
        // to.
        handle.setCall(requestCall.getCall());
        return handle;
    }

    /**
     * 下载文件
     */
    public UpdateTask downLoadFile(String url, File saveFile, final DownloadCallback listener) {


        // A null or empty URL fails at once with NullPointerException, before any header on the
        // shared client is touched.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("入参为空.");
        }
        final RequestHandle handle = new RequestHandle();
        long pos = 0L;
        // A Range header can remain on the shared client from an earlier download; removing it
        // first means a new download asks for the whole file.
        client.removeHeader("Range");
        // An existing file resumes from its length: a 1000-byte file sends bytes=1000- and hands
        // offset 1000 to the handler, which writes from that position.
        if (saveFile.exists() && saveFile.exists()) {
            client.addHeader("Range", "bytes=" + saveFile.length() + "-");
            pos = saveFile.length();
        }
        // Exceptions from starting the request are passed to the listener; the handle then holds no
        // request and reports isCancelled() true.
        try {

            // ResumableFileHandler does the file writing; these overrides only forward events.
            // Success calls the listener's onStart, failure calls onError with the HTTP status,
            // and progress passes through unchanged. Each is skipped once the handle reports
            // cancelled or when the listener is null.
            final com.loopj.android.http.RequestHandle resp = client.get(url, new RequestParams(), new ResumableFileHandler(saveFile, pos) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File responseFile) {
                    if (!handle.isCancelled()) {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                    if (!handle.isCancelled()) {
                        if (listener != null) {
                            listener.onError(statusCode, error);
                        }
                    }
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    if (!handle.isCancelled()) {
                        if (listener != null) {
                            listener.onProgress(bytesWritten, totalSize);
                        }
                    }
                }

            });
            // Links the handle to the live request so that cancel() reaches it.
            handle.setRequest(resp);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(0, e);
            }
        }
        return handle;
    }

}
