/*
 * Runnable that asks the provider for picId, passes the result to the callback on the running
 * thread, then sets done, which stays false if either call throws.
 */
package com.seltarix.pic;

public class PicLoadTask implements Runnable {

    public long picId;
    public PicProvider provider;
    public LoadCallback callback;
    public boolean done;

    public PicLoadTask(long picId,PicProvider provider,LoadCallback callback) {
        this.picId = picId;
        this.provider = provider;
        this.callback = callback;
        this.done = false;
    }

    @Override
    public void run() {
        PicResult result  = this.provider.getPic(this.picId);
        this.callback.onResult(result);
        done = true;
    }
}
