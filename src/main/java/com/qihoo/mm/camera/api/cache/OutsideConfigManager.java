/*
 * Holds a single process-wide OutsideConfig and tells whether a config's time window is current.
 * fetchConfig re-parses the raw response that OutsideConfigApi saved in OutsideRequestCache, on an
 * io thread. It hands the result to the callback on the main thread, so it reads the stored
 * string, not the object set through setConfig.
 */
package com.qihoo.mm.camera.api.cache;

import com.qihoo.mm.camera.bean.OutsideConfig;
import com.qihoo.mm.camera.bean.parser.OutsideConfigParser;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OutsideConfigManager {
    private OutsideConfig config;

    private static final OutsideConfigManager INSTANCE = new OutsideConfigManager();

    public static OutsideConfigManager getInstance() {
        return INSTANCE;
    }

    private OutsideConfigManager() {
    }

    /**
     * begintime and endtime are compared in seconds and are exclusive at both ends. With begintime
     * 100 and endtime 200, a time of 150 is active, while 100 or 200 is not. A null config is
     * never active.
     */
    public static boolean isActive(OutsideConfig config) {
        if (config != null) {
            long time = System.currentTimeMillis() / 1000L;
            if (time > config.begintime && time < config.endtime) {
                return true;
            }
        }
        return false;
    }

    public void setConfig(OutsideConfig config) {
        this.config = config;
    }

    public interface ConfigCallback {
        void onConfig(OutsideConfig config);
    }

    public void fetchConfig(final ConfigCallback callback) {
        Observable.create(new Observable.OnSubscribe<OutsideConfig>() {
            @Override
            public void call(final Subscriber<? super OutsideConfig> subscriber) {
                // Before any response has been saved this is null, and the callback gets whatever
                // the parser returns for null.
                String responseString = OutsideRequestCache.getCacheKey();
                OutsideConfig data = OutsideConfigParser.parse(responseString);
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        deliver((OutsideConfig) obj);
                    }

                    private void deliver(OutsideConfig config) {
                        // With a null callback the parsed config is dropped.
                        if (callback != null) {
                            callback.onConfig(config);
                        }
                    }
                });
    }
}
