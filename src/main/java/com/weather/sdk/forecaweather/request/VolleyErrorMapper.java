/*
 * Turns any VolleyError into the SDK's integer error code. A WeatherResponseError keeps the code
 * it carries, the listed Volley error types map to fixed values, and any other error gives 11.
 */
package com.weather.sdk.forecaweather.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weather.sdk.forecaweather.request.error.WeatherResponseError;

/**
 * 错误转换
 */

public final class VolleyErrorMapper {
    public static int mapErrorCode(VolleyError error) {
        // Checked first because WeatherResponseError is itself passed around as a VolleyError, and
        // its own code has to win over the fixed mappings below.
        if(error instanceof WeatherResponseError){
            return ((WeatherResponseError)error).getErrorCode();
        }else if(error instanceof AuthFailureError){
            return 2;
        }else if(error instanceof NetworkError){
            return 9;
        }else if(error instanceof ParseError){
            return 7;
        }else if(error instanceof ServerError){
            return 8;
        }else if(error instanceof TimeoutError){
            return 10;
        }else {
            return 11;
        }
    }
}
