/*
 * Base class for the SDK's Volley POST requests. The constructor fills the UI and app versions
 * into the URL template and sets a retry policy from RequestAppInfo. getHeaders adds an APPINFO
 * header, and getBody sends the params, plus a device id, as JSON after "data=".
 * parseNetworkResponse decodes the body with the response charset and runs ResponseParser over it.
 * A parse failure, a null result or result code 2 becomes a WeatherResponseError; every other
 * result goes to the subclass's buildResponse, and a success reaches the listener through
 * deliverResponse.
 */
package com.weather.sdk.forecaweather.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.qihoo.mm.liba.Liba;
import com.weather.sdk.forecaweather.ContextProvider;
import com.weather.sdk.forecaweather.parser.ResponseHolder;
import com.weather.sdk.forecaweather.parser.ResponseParser;
import com.weather.sdk.forecaweather.util.DeviceIdHelper;
import com.weather.sdk.forecaweather.request.error.WeatherResponseError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWeatherRequest<T> extends Request<T> {
    private Response.Listener<T> listener;
    /**
     * The constructor stores the caller's map by reference, and getBody writes a deviceid entry
     * into it. A null map yields a body of only "data=".
     */
    protected Map<String,String> params=null;
    protected RequestAppInfo appInfo;

    public BaseWeatherRequest(RequestAppInfo appInfo,String uiUrl,Map<String,String> params,Response.Listener<T> listener,Response.ErrorListener errorListener) {
        // uiUrl must hold two %s slots, filled with getUiVersion and then getAppVersionName. For
        // example, "...searchCity?uiver=%s&ver=%s" with UI version "3" and app version "1.2"
        // becomes "...searchCity?uiver=3&ver=1.2". appInfo is dereferenced here, so it cannot be
        // null.
        super(Method.POST, String.format(uiUrl,appInfo.getUiVersion(),appInfo.getAppVersionName()), errorListener);
        this.appInfo = appInfo;
        this.listener = listener;
        this.params=params;

        // Timeout, retry count and backoff multiplier all come from appInfo. The Builder defaults
        // are 2500 ms, 1 retry and 1.0.
        setRetryPolicy(new DefaultRetryPolicy(this.appInfo.getTimeoutMs(),
                this.appInfo.getRetryCount(),
                this.appInfo.getBackoffMultiplier()));
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>();
        // Fields are joined with '|' in the order package, app int version, language, SDK int
        // version, area, e.g. "com.app|12|en|3|US". A null appInfo gives an empty header value,
        // and null fields print as "null".
        header.put("APPINFO", appInfo!=null?String.format("%s|%s|%s|%s|%s",
                appInfo.getPkgName(),appInfo.getAppIntVersion(),
                appInfo.getLanguage(),appInfo.getSdkIntVersion(),
                appInfo.getArea()):"");
        return header;
    }

    @Override
    public byte[] getBody() {
        String prefix="data=";
        byte[] result=null;
        if(null!=params){
            // Runs on every getBody call, writing the device id into the params map before it is
            // serialized.
            params.put("deviceid", DeviceIdHelper.getDeviceId(ContextProvider.getContext()));
            String data=new JSONObject(params).toString();
            // Only when shouldEncrypt returns true does the output of Liba.encode replace the JSON
            // text.
            if(shouldEncrypt()){
                try
                {
                    data=Liba.encode(data);
                }
                catch(UnsatisfiedLinkError ule){
                    // native encoder unavailable: the plain JSON is sent
                }
            }
            // Uses the platform default charset. The body is "data=" followed by the JSON or
            // encoded text as is, with no URL encoding.
            result=(prefix+data).getBytes();
        }else{
            result=prefix.getBytes();
        }
        return result;
    }

    protected boolean shouldEncrypt() {
        // Returns false only when the weather.extra.query system property contains "&test=1", in
        // which case the JSON is sent unencoded.
        return !RequestConfig.getExtraQuery().contains("&test=1");
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        String parsed;
        try {
            // If the charset named in the headers is unsupported, decoding falls back to the
            // platform charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        ResponseParser parser = new ResponseParser(parsed);
        ResponseHolder.Result resp = null;
        try{
            resp=parser.parse();
        }catch (JSONException je){
            // A JSON error from ResponseParser and a null result both become error code 7, so
            // buildResponse never receives a null result.
            WeatherResponseError error= new WeatherResponseError(je)
                    .setErrorCode(7);
            return Response.error(error);
        }
        if (resp == null) {
            WeatherResponseError error= new WeatherResponseError()
                    .setErrorCode(7);
            return Response.error(error);
        } else {
            // Code 2 is rejected here for every subclass. All other codes, including other
            // non-zero ones, reach buildResponse, which decides per request type.
            if (resp.code == 2) {
                return Response.error(new WeatherResponseError().setErrorCode(resp.code));
            } else {
                return buildResponse(resp, response,HttpHeaderParser.parseCacheHeaders(response));
            }
        }
    }

    /**
     * Maps the parsed code and data to a typed result or an error. cacheEntry is derived from the
     * response's cache headers.
     */
    protected abstract Response<T> buildResponse(ResponseHolder.Result resp,NetworkResponse response,Cache.Entry cacheEntry);
}
