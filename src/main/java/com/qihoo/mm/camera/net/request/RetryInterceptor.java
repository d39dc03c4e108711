/*
 * Retries a request whose response is not successful (not 2xx) up to maxRetries more times and
 * returns the last response; an IOException from proceed is not caught and ends the loop. Example:
 * maxRetries 2 with three failing replies makes three attempts and returns the third reply.
 */
package com.qihoo.mm.camera.net.request;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    //设置重连次数
    public int maxRetries;
    //重连次数
    private int retryCount = 0;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        System.out.println("retryNum=" + retryCount);

        Response response = chain.proceed(request);
        // retryCount lives on the interceptor and is not reset, so the limit counts retries across
        // every request through the client holding this instance.
        while (!response.isSuccessful() && retryCount < maxRetries) {
            retryCount++;
            System.out.println("retryNum=" + retryCount);
            // Closes the failed response before proceeding again so its body and connection are
            // released.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
