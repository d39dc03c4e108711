package com.weather.sdk.forecaweather.parser;

/**
 * Holder for response data.
 */

public class ResponseHolder {
    public static final class Result{
        public int code;
        /**
         * Holds the "d" value found inside the decoded r_d payload, as a raw JSON value.
         */
        public Object data;//r_d
        public String extra1; //ex1
        public String extra2;
        public String extra3;
        public long serverTime;//s_t
        public long clientTime;//c_t
    }
}
