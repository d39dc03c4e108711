/*
 * Two error kinds whose text is looked up through LocaleManager on every getMessage call, so it
 * follows the current locale; ZipDownloadTask passes this text to onError.
 */
package com.qihoo.mm.camera.loader.remote;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;

/**
 * 特效异常
 */
public enum ZipLoadException {
    NETWORK_EXCEPTION {
        @Override
        String getMessage() {
            return LocaleManager.getInstance().getString(R.string.store_no_network);
        }
    },
    UNKNOWN_EXCEPTION {
        @Override
        String getMessage() {
            return LocaleManager.getInstance().getString(R.string.store_unknown_error);
        }
    };

    abstract String getMessage();
}
