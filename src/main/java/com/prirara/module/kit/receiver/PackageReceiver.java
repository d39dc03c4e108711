package com.prirara.module.kit.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.prirara.module.kit.adapter.ReceiverCallback;

public class PackageReceiver extends KitReceiver {
    public PackageReceiver(ReceiverCallback callback) {
        super(callback);
    }

    @Override
    IntentFilter filter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String pkg = data != null ? data.getSchemeSpecificPart() : null;
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!replacing) callback.onPackageAdd(context, pkg);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (replacing) {
                callback.onPackageUpdateRemoved(context, pkg);
            } else {
                callback.onPackageRemoved(context, pkg);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            callback.onPackageReplaced(context, pkg);
        }
    }
}
