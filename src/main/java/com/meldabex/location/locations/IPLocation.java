/*
 * Location source that gets coordinates from an IP lookup through IPLocationRequest. startLocation
 * issues one request; in continuous mode each success schedules the next request on the main
 * handler after the base interval, so updates repeat until stopLocation removes the pending
 * runnable or a request fails.
 */
package com.meldabex.location.locations;

import android.content.Context;

import com.meldabex.location.LocationConfig;
import com.meldabex.location.LocationListener;
import com.meldabex.location.base.BaseListenerLocation;
import com.meldabex.location.utils.IPLocationRequest;

public class IPLocation extends BaseListenerLocation
        implements IPLocationRequest.IPLocationCallBack {

    private IPLocationRequest mIpLocationRequest;
    private Context mContext;

    public IPLocation(Context context, LocationListener listener) {
        super(listener);
        mContext = context;
        mIpLocationRequest = new IPLocationRequest();
    }

    public IPLocation(Context context) {
        this(context, null);
    }

    @Override
    public void startLocation(boolean isSingleLocation) {
        super.startLocation(isSingleLocation);
        if (mIpLocationRequest != null)
            mIpLocationRequest.requestIpLocation(mContext, this, 5000);
    }

    @Override
    public void stopLocation() {
        if (mLoopLocationRunable != null) {
            if (getMainHandler() != null)
                getMainHandler().removeCallbacks(mLoopLocationRunable);
        }
    }

    @Override
    public void destroyLocation() {
        super.destroyLocation();
        stopLocation();
        mIpLocationRequest = null;
        mContext = null;
    }

    @Override
    public void onIPLocationSuccess(double latitude, double longitude) {
        // The next request is scheduled before the fix is delivered; in single mode none is
        // scheduled, and onLocationInfoChange then calls stopLocation. Example with defaults: a
        // success at time 0 schedules the next lookup at 600000 ms.
        if (isNextLocationLegal() && getMainHandler() != null) {// 是否为循环获取坐标
            getMainHandler().postDelayed(mLoopLocationRunable, getNextLocationTime());
        }
        onLocationInfoChange(latitude, longitude, LocationConfig.LocationType.IP);
    }

    @Override
    public void onIPLocationException(Exception e) {
        // A failure schedules nothing, so continuous updates stop until startLocation is called
        // again.
        onException(e);
    }

    private Runnable mLoopLocationRunable = new Runnable() {
        @Override
        public void run() {
            if (mIpLocationRequest != null) {
                mIpLocationRequest.requestIpLocation(mContext, IPLocation.this, 5000);
            }
        }
    };
}
