/*
 * Base class for request callbacks, typed by their parsed result. A subclass turns an OkHttp
 * Response into T in parseResponse and receives either onResponse or onError. isSuccess defaults
 * to OkHttp's 2xx check, and onStart and onRequest are optional hooks that do nothing by default.
 */
package com.qihoo.mm.camera.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback2<T>
{
    public boolean isSuccess(Response response,int requestId)
    {
        return response.isSuccessful();
    }

    public abstract T parseResponse(Response response, int requestId) throws Exception;

    public abstract void onError(Call call, Exception e,  int requestId);

    public abstract void onResponse(T response,int requestId);

    public void onStart(int requestId){}

    public void onRequest(Request request,int requestId){}

    /**
     * Raw-typed instance that does nothing, and whose parse yields null.
     */
    public static Callback2 EMPTY = new Callback2()
    {
        @Override
        public Object parseResponse(Response response, int requestId) throws Exception
        {
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int requestId)
        {

        }

        @Override
        public void onResponse(Object response, int requestId)
        {

        }

    };
}
