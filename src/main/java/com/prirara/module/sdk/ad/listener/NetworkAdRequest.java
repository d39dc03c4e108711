/*
 * Fetches an ad over HTTP from a server described by an AdRecord, and reports the parsed
 * AdResponse to the package listener. sendRequest builds the request from record fields: the URL
 * from title, the method from url, the POST body from pkg and the timeout from priority. Headers
 * are built with a User-Agent. The adapter itself receives the success or error callback. A
 * success body is decoded as UTF-8 and parsed by ContentParser. Anything that doesn't yield a
 * response is reported as a failure with code 0. Transport errors are first reported to
 * RequestTracker and then passed on with their code.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.module.kit.tools.SystemKit;
import com.prirara.module.sdk.platform.ads.data.AdResponse;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.data.model.AdRecord;
import com.prirara.module.sdk.data.model.ContentParser;
import com.prirara.module.sdk.network.NetworkManager;
import com.prirara.module.sdk.network.api.Headers2;
import com.prirara.module.sdk.network.api.NetworkCallbacks.ResponseCallback;
import com.prirara.module.sdk.network.impl.Body;
import com.prirara.module.sdk.network.impl.HeaderMap;
import com.prirara.module.sdk.network.impl.RequestImpl;
import com.prirara.module.sdk.report.track.RequestErrorType;
import com.prirara.module.sdk.report.track.RequestTracker;
import com.meldabex.adv.help.init.MagicSdk;

import java.util.HashMap;
import java.util.Map;

public class NetworkAdRequest implements ResponseCallback, AdAdapter {

    private Context context;

    private final AdRecord adRecord;
    private final AdConfig<BaseAd> config;
    private final SlotConfig source;
    private final long startTime;

    public NetworkAdRequest(Context context, AdRecord adRecord, AdConfig<BaseAd> config) {
        this.context = context;
        this.adRecord = adRecord;
        this.config = config;
        this.source = config.getSource();
        this.startTime = System.currentTimeMillis();

        if (config.getListener() != null) config.getListener().onAdRequested(context, config);
    }


    /**
     * Must be called explicitly after construction. The constructor only reports onAdRequested,
     * and the elapsed times reported later also count from construction.
     */
    public void sendRequest() {
        final String url = adRecord.title;
        final Headers2 headers = HeaderMap.of(NetworkAdRequest.buildHeaders(adRecord));

        final RequestImpl.Builder builder = new RequestImpl.Builder();
        builder.setUrl(url)
                .setTag("real_time")
                .setHeaders(headers);

        NetworkAdRequest.fillRequest(builder, adRecord);
        NetworkManager.getUrl().send(builder.build(), this);
    }

    @Override
    public void onSuccess(byte[] bytes) {
        AdResponse loaded = null;
        // Decoding and parsing errors are swallowed here, so they fall through to the failure path
        // below rather than throwing.
        try {
            String content = new String(bytes, "UTF-8");
            AdResponse adResponse = ContentParser.parseByFormat(adRecord, content);

            if (adResponse != null) {
                adResponse.responseTime = System.currentTimeMillis();
                adResponse.key = source.getSelectedValue();
                loaded = adResponse;
            }
        } catch (Throwable ignored) {
        }

        // Returning after the load event means each response triggers exactly one listener call,
        // either a load or a failure.
        if (loaded != null) {
            if (config.getListener() != null)
                config.getListener().onAdLoaded(context, config, loaded, System.currentTimeMillis() - startTime);
            return;
        }

        if (config.getListener() != null)
            config.getListener().onAdLoadFailed(context, config, 0, System.currentTimeMillis() - startTime);
    }

    @Override
    public void onError(String msg, int code) {
        // The tracker is told first, then the listener gets the same transport code as its failure
        // code.
        RequestTracker.getInstance().reportError(context, config.getId(), RequestErrorType.RequestFailed, code);
        if (config.getListener() != null)
            config.getListener().onAdLoadFailed(context, config, code, System.currentTimeMillis() - startTime);
    }

    private static Map<String, String> buildHeaders(AdRecord record) {
        Map<String, String> headerMap;
        // Without record headers, a new map holds only the User-Agent, and it is empty when the
        // agent string is empty. With record headers, the User-Agent is written into
        // record.headers itself, and that same map is returned.
        if (record == null || record.headers == null) {
            headerMap = new HashMap<>();
            String userAgent = SystemKit.getUserAgent(MagicSdk.getAppContext());
            if (!TextUtils.isEmpty(userAgent)) {
                headerMap.put("User-Agent", userAgent);
            }
        } else {
            String userAgent = SystemKit.getUserAgent(MagicSdk.getAppContext());
            if (!TextUtils.isEmpty(userAgent)) {
                record.headers.put("User-Agent", userAgent);
            }
            headerMap = record.headers;
        }
        return headerMap;
    }

    private static void fillRequest(RequestImpl.Builder builder, AdRecord record) {
        // record.priority is used as the request timeout.
        builder.setTimeout(record.priority);
        // Only the exact lowercase value "get" selects GET. Any other value, including null, sends
        // a POST whose text body is record.pkg.
        if (TextUtils.equals("get", record.url)) {
            builder.get();
        } else {
            builder.post(new Body.Builder().setMediaType("body_text").setText(record.pkg).build());
        }
    }
}
