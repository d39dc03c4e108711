/*
 * Process-wide entry point that builds weather and city-search requests and queues them on one
 * lazily created Volley RequestQueue. Each public method packs its arguments into a parameter map
 * and tags the request with its requestTime. The caller's listeners are wrapped so that results
 * can be post-processed with WeatherCache. Failures reach ErrorCallback as a WeatherResponseError
 * with a code from VolleyErrorMapper. If no Context is available the queue cannot be made, and the
 * caller gets error 11 at once. fetchWeatherWithCache adds modes, chosen by mOption, that may
 * answer from WeatherCache without sending any request.
 */
package com.weather.sdk.forecaweather.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.weather.sdk.forecaweather.ContextProvider;
import com.weather.sdk.forecaweather.WeatherBundle;
import com.weather.sdk.forecaweather.model.CityInfo;
import com.weather.sdk.forecaweather.cache.WeatherCache;
import com.weather.sdk.forecaweather.request.error.ErrorCallback;
import com.weather.sdk.forecaweather.request.error.WeatherResponseError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherRequestManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile WeatherRequestManager instance = null;
    private RequestQueue requestQueue = null;
    private Context context = null;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static WeatherRequestManager getInstance() {
        if (instance == null) {
            synchronized (WeatherRequestManager.class) {
                if (instance == null) {
                    instance = new WeatherRequestManager();
                }
            }
        }
        return instance;
    }

    private WeatherRequestManager() {
    }

    /**
     * Optional, because each request calls ensureReady itself, and ensureReady falls back to
     * ContextProvider when no context was given.
     */
    public void init(Context context) {
        this.context = context;
        ensureReady();
    }

    /**
     * Synchronized so that concurrent callers build at most one queue. Returns true once a queue
     * exists. A null or throwing ContextProvider leaves the result false, and the next call tries
     * again.
     */
    private synchronized boolean ensureReady() {
        if (context == null) {
            try {
                // A NullPointerException from ContextProvider is swallowed and leaves context
                // null.
                context = ContextProvider.getContext();
            } catch (NullPointerException npe) {
                //ignore
            }
        }

        if (context != null) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            if (requestQueue != null) {
                return true;
            }
        }

        return false;

    }


    /**
     * 拉取天气信息
     *
     * @param requestTime   发起请求时间
     * @param latitude      纬度
     * @param longtitue     经度
     * @param cityId        当前城市ID
     * @param currentVersion    本地当前数据的版本
     * @param hourVersion       本地小时数据的版本
     * @param dayVersion        本地日数据的版本
     */
    public void fetchWeather(RequestAppInfo appInfo,long requestTime, float latitude, float longtitue,
                             String cityId,String currentVersion,String hourVersion,String dayVersion,
                             final Response.Listener<WeatherBundle> listener, final ErrorCallback errorCallback) {
        Map<String,String> param=new HashMap<String,String>();
        // Sent as "latitude:longitude"; for example, 39.9 and 116.4 give "39.9:116.4".
        param.put("location", latitude+":"+longtitue);
        param.put("c_time",String.valueOf(requestTime));
        param.put("id",cityId);
        param.put("current_version",currentVersion);
        param.put("hour_version",hourVersion);
        param.put("day_version",dayVersion);

        // Before the caller sees it, a bundle that is not valid is completed from WeatherCache,
        // using the city id carried in the response.
        Response.Listener<WeatherBundle> bundleListener= new Response.Listener<WeatherBundle>(){
            @Override
            public void onResponse(WeatherBundle response) {
                WeatherBundle bundle=response;
                if(!bundle.isValid()){
                    bundle=WeatherCache.fillMissing(bundle,bundle.getCityInfo().cityId);
                }
                if(listener!=null){
                    listener.onResponse(bundle);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorCallback != null) {
                    int errorCode = VolleyErrorMapper.mapErrorCode(error);
                    errorCallback.onError(new WeatherResponseError(error)
                            .setErrorCode(errorCode));
                }
            }
        };

        // Posts to the locationCity endpoint through LocationCityRequest, sending the id and all
        // three versions along with the location.
        LocationCityRequest request = new LocationCityRequest(appInfo,param, bundleListener, errorListener);
        // The tag is the same requestTime value that is sent as c_time.
        request.setTag(requestTime);
        if (ensureReady()) {
            requestQueue.add(request);
        } else {
            // Without a queue nothing is sent, and the failure is reported synchronously with code
            // 11.
            if (errorCallback != null) {
                errorCallback.onError(new WeatherResponseError()
                        .setErrorCode(11));
            }
        }
    }

    /**
     * 搜索当前输入关键字可能涉及的城市，提供搜索联想功能用
     *
     * @param wd            用户输入的字符
     * @param requestTime   发起请求时间
     */
    public void searchCities(RequestAppInfo appInfo,String wd,long requestTime,
                         final Response.Listener<List<CityInfo>> citySearchResultListener, final ErrorCallback errorCallback) {
        Map<String,String> param=new HashMap<String,String>();
        param.put("wd", wd);
        param.put("c_time",String.valueOf(requestTime));

        // A null listener is replaced by one that ignores the result, so the request still runs
        // and its errors still reach errorCallback.
        Response.Listener<List<CityInfo>> listener=citySearchResultListener!=null?citySearchResultListener:new Response.Listener<List<CityInfo>>() {
            @Override
            public void onResponse(List<CityInfo> response) {}
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorCallback != null) {
                    int errorCode = VolleyErrorMapper.mapErrorCode(error);
                    errorCallback.onError(new WeatherResponseError(error)
                            .setErrorCode(errorCode));
                }
            }
        };

        CitySearchRequest request = new CitySearchRequest(appInfo, param,listener, errorListener);
        request.setTag(requestTime);
        if (ensureReady()) {
            requestQueue.add(request);
        } else {
            if (errorCallback != null) {
                errorCallback.onError(new WeatherResponseError()
                        .setErrorCode(11));
            }
        }
    }

    /**
     * cache first 拉取天气数据请求
     */
    public void fetchWeatherWithCache(RequestAppInfo appInfo,int mOption, long requestTime, final String cityId,String currentVersion,String hourVersion,String dayVersion,
                             final ResultCallback<WeatherBundle> callback, final ErrorCallback errorCallback) {
        WeatherBundle weatherBundle=null;
        if(mOption== 0){
            // answered from the cache only
            weatherBundle=WeatherCache.loadAll(cityId);
            if(callback!=null){
                // For option 0, the status is 1 and the error code is 0 for a valid cached bundle
                // or 11 otherwise. No request is sent.
                callback.onResult(weatherBundle,1,weatherBundle.isValid()?0:11);
            }
        }else{
            // Option 2 goes on to a network request only when the cached bundle is null or
            // invalid. Option 1 and any value other than 0, 2 or 3 go straight to the network
            // without reading the cache.
            if (mOption== 2){
                // a valid cached bundle is returned without a request
                weatherBundle=WeatherCache.loadAll(cityId);
                if(null!=weatherBundle && weatherBundle.isValid()){
                    if(callback!=null){
                        callback.onResult(weatherBundle,1,0);
                    }
                    return;
                }
            }else if(mOption == 3){
                // parts missing from the cache are requested with version "-1"
                weatherBundle=WeatherCache.loadAll(cityId);
                // For example, cached current weather with an empty hourly list keeps the caller's
                // current_version and day_version and sends hour_version as "-1".
                if(null==weatherBundle){
                    currentVersion="-1";
                    hourVersion="-1";
                    dayVersion="-1";
                }else{
                    if(null==weatherBundle.getCurrentWeather()){
                        currentVersion="-1";
                    }
                    if(null==weatherBundle.getHourWeathers() || weatherBundle.getHourWeathers().isEmpty()){
                        hourVersion="-1";
                    }
                    if(null==weatherBundle.getDayWeathers() || weatherBundle.getDayWeathers().isEmpty()){
                        dayVersion="-1";
                    }
                }
            }

            // Unlike fetchWeather, no location parameter is sent, only the id.
            Map<String,String> param=new HashMap<String,String>();
            param.put("id", cityId);
            param.put("current_version", currentVersion);
            param.put("hour_version", hourVersion);
            param.put("day_version", dayVersion);
            param.put("c_time",String.valueOf(requestTime));

            Response.Listener<WeatherBundle> listener = new Response.Listener<WeatherBundle>() {
                @Override
                public void onResponse(WeatherBundle response) {
                    WeatherBundle result = null;
                    // Status stays 3 for option 1 and for an invalid response. It becomes 2 when
                    // the response is null or valid under the other options, decided before
                    // fillMissing runs.
                    int status = 3;
                    if (mOption == 1) {
                        result = response;
                    } else{
                        result = response;
                        if (null==result || result.isValid()) {
                            status = 2;
                        }
                        // For every option except 1, gaps in the response are filled from
                        // WeatherCache for the requested cityId.
                        result= WeatherCache.fillMissing(result, cityId);
                    }
                    if (callback != null) {
                        // The error code is 0 when the final bundle is valid and 11 otherwise.
                        // Successful responses reach the callback even when incomplete.
                        callback.onResult(result, status,result.isValid()?0:11);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A WeatherResponseError with code 1 comes from WeatherRequest's server code
                    // 1. It is answered from the cache with status 1, passing error code 1 if the
                    // cache is valid and 11 otherwise.
                    if((error instanceof WeatherResponseError) && ((WeatherResponseError)error).getErrorCode()==1){
                        WeatherBundle result = WeatherCache.loadAll(cityId);
                        if (callback != null) {
                            callback.onResult(result, 1,result.isValid()?1:11);
                            return;
                        }
                    }
                    // For option 3, a valid cached bundle goes to callback with status 1 and the
                    // mapped error code, instead of to errorCallback.
                    if(mOption==3){
                        WeatherBundle cache= WeatherCache.loadAll(cityId);
                        if(callback!=null && cache.isValid()){
                            int errorCode = VolleyErrorMapper.mapErrorCode(error);
                            callback.onResult(cache, 1,errorCode);
                            return;
                        }
                    }
                    // Reached only when neither cache path answered; errorCallback then gets the
                    // mapped code.
                    if (errorCallback != null) {
                        int errorCode = VolleyErrorMapper.mapErrorCode(error);
                        errorCallback.onError(new WeatherResponseError(error)
                                .setErrorCode(errorCode));
                    }
                }
            };
            // The tag is the same requestTime value sent as c_time. Without a queue nothing is
            // sent and code 11 is reported at once.
            WeatherRequest request = new WeatherRequest(appInfo, param, listener, errorListener);
            request.setTag(requestTime);
            if (ensureReady()) {
                requestQueue.add(request);
            } else {
                if (errorCallback != null) {
                    errorCallback.onError(new WeatherResponseError()
                            .setErrorCode(11));
                }
            }
        }
    }

}
