/*
 * Base for location sources that turns raw coordinates from subclasses into listener callbacks on
 * the main thread. Subclasses report fixes through onLocationInfoChange and failures through
 * onException; both are posted to a LocationHandler on the main looper, which hands them back to
 * handleMessage for delivery. One cached LocationInfo suppresses repeated identical coordinates,
 * and a counter limits single runs to their first fix, after which stopLocation is called.
 * startLocation resets this per-run state, and destroyLocation detaches the listener and drops
 * queued messages.
 */
package com.meldabex.location.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.meldabex.location.LocationConfig;
import com.meldabex.location.LocationInfo;
import com.meldabex.location.LocationListener;

public abstract class BaseListenerLocation implements ILocation {

    private boolean DEBUG = false;

    private String TAG = BaseListenerLocation.class.getSimpleName();

    private LocationListener mListener;

    private final int MSG_LOCATION_CHANGE = 0x123;

    private final int MSG_LOCATION_EXCEPTION = 0x321;

    private boolean isSingleLocation = false;// 是否为单次定位

    /**
     * Incremented on every reported fix, including duplicates and dropped ones; startLocation
     * resets it to 0.
     */
    private int mLocationCount = 0;// 定位次数

    private Handler mHandler;// 主线程处理器


    /**
     * 下次定位的间隔时间（毫秒）
     */
    private int mNextLocationTime = 600000;


    /**
     * The same instance is reused and mutated for later fixes and is the object sent to the
     * listener, so a listener that keeps it sees its fields change.
     */
    private LocationInfo mLocationInfo;// 坐标缓存，用于对比两次坐标是否一样

    public BaseListenerLocation(LocationListener mListener) {
        mHandler = new LocationHandler(BaseListenerLocation.this);
        this.mListener = mListener;
    }


    /**
     * Runs on the main thread via LocationHandler; an unknown what is ignored, and a listener
     * cleared after posting means the message is dropped.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOCATION_CHANGE:
                if (mListener != null) {
                    mListener.onLocationChange((LocationInfo) msg.obj);
                }
                break;
            case MSG_LOCATION_EXCEPTION:
                if (mListener != null) {
                    mListener.onLocationException((Exception) msg.obj);
                }
                break;
        }
    }


    @Override
    public void startLocation(boolean isSingleLocation) {
        this.isSingleLocation = isSingleLocation;
        this.mLocationCount = 0;// 每次开始定位前，需要恢复 启始值

        if (DEBUG)
            Log.d(TAG, "startLocation: " + Thread.currentThread().getName());

        // Clearing the cache lets the first fix of a new run be delivered even if it equals the
        // last one.
        mLocationInfo = null;
    }

    public void setLocationListener(LocationListener listener) {
        mListener = listener;
    }

    protected LocationListener getListener() {
        return mListener;
    }


    /**
     * 验证经纬度是否一样
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @return 如果两个经纬度都一样 则返回 true
     */
    public boolean comparisonLocationIgenoreType(double latitude, double longitude) {
        // Exact double comparison; it must only be called once mLocationInfo is set, as
        // onLocationInfoChange does.
        return mLocationInfo.latitude == latitude
                && mLocationInfo.longitude == longitude;
    }


    /**
     * 子类回调执行当前函数，可执行坐标回调
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param type      坐标类型 {@link LocationConfig.LocationType}
     */
    public void onLocationInfoChange(double latitude, double longitude, @LocationConfig.LocationType int type) {

        if (mHandler == null) {
            if (DEBUG)
                Log.d(TAG, "mHandler==null");
            return;
        }

        mLocationCount++;// 记录坐标返回次数

        // The count is raised before this check. Example for a single run: the first fix makes the
        // count 1 and is delivered; a late second fix makes it 2 and is dropped.
        if (isLocationCountLegal() && checkListener()) {
            if (DEBUG) Log.d(TAG, getClass().getSimpleName() + "-latitude:" + latitude + ",longitude:" + longitude);
            // 坐标重复处理：经纬度与上次一样则不再进行回调

            if (mLocationInfo == null) {
                mLocationInfo = new LocationInfo(latitude, longitude, type, hashCode());
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LOCATION_CHANGE, mLocationInfo));
            } else if (!comparisonLocationIgenoreType(latitude, longitude)) {
                mLocationInfo.latitude = latitude;
                mLocationInfo.longitude = longitude;
                mLocationInfo.locationType = type;
                mLocationInfo.identityHashCode = hashCode();
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LOCATION_CHANGE, mLocationInfo));
            } else {
                if (DEBUG) Log.d(TAG, getClass().getSimpleName() + "坐标重复: type-" + type);
            }
        }

        // In single mode the subclass is stopped after any fix, even a duplicate or undelivered
        // one.
        if (isSingleLocation) {
            stopLocation();
        }
    }

    public void onException(Exception e) {
        if (checkListener())
            mHandler.sendMessage(mHandler.obtainMessage(MSG_LOCATION_EXCEPTION, e));
    }

    public boolean checkListener() {
        return mListener != null && mHandler != null;
    }

    public boolean isLocationCountLegal() {
        if (isSingleLocation) {
            return isFirstLocation();
        } else {
            return true;
        }
    }

    private boolean isFirstLocation() {
        return mLocationCount == 1;
    }

    /**
     * 如果为 单次 定位，执行一次后则需要结束定位，如果需要多次定位，则需要循环执行
     *
     * @return 如果需要循环执行 则返回 true, 否则 false
     */
    public boolean isNextLocationLegal() {
        // Subclasses that schedule their own next request, like IPLocation, check this before
        // rescheduling.
        return !isSingleLocation;
    }


    public Handler getMainHandler() {
        return mHandler;
    }


    /**
     * 获取 下次 定位的 延时时间
     */
    public int getNextLocationTime() {
        return mNextLocationTime;
    }

    /**
     * 设置下次 定位的 延时时间
     */
    public void setNextLocationTime(int nextLocationTime) {
        this.mNextLocationTime = nextLocationTime;
    }

    public int getLocationCountCalculateRepeat() {
        return mLocationCount;
    }

    @Override
    public void destroyLocation() {
        // With the listener gone, checkListener is false, so later fixes and errors are not posted
        // until setLocationListener sets a new one.
        mListener = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);// 防止外接的 Listener 被持有。
        }

        if (DEBUG)
            Log.d(TAG, "destroyLocation: " + Thread.currentThread().getName());
    }

}
