/*
 * Location set that lets some member sources act as delayed assistants. A coordinate from an
 * ordinary member is delivered immediately, while a coordinate from an assist member is held back
 * until that member's delay has passed since startLocation. The first delivered coordinate sets
 * mWhetherExistingCoordinates, which blocks assist coordinates for the rest of the run, and an
 * assist member whose coordinate is delivered is destroyed and removed from the set. Assist
 * entries live in a SparseArray keyed by the member's hashCode, which matches the identityHashCode
 * stamped on each LocationInfo.
 */
package com.meldabex.location.locations;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.meldabex.location.LocationInfo;
import com.meldabex.location.LocationListener;
import com.meldabex.location.base.BaseListenerLocation;

public class LocationDelayedSet extends LocationSet {

    public String TAG = LocationDelayedSet.class.getSimpleName();
    public boolean DEBUG = false;

    /**
     * True once any coordinate has been passed on in the current run; startLocation resets it.
     */
    private boolean mWhetherExistingCoordinates = false;
    private SparseArray<DelayedLocationInfo> mDelayedListener;


    public LocationDelayedSet(LocationListener listener) {
        super(listener);
    }

    @Override
    public void startLocation(boolean isSingleLocation) {
        super.startLocation(isSingleLocation);
        mWhetherExistingCoordinates = false;
        // For each assist entry, this clears the cached coordinate and timeout flag and posts a
        // task for its delay. Example with a 3000 ms delay: if the assist fix arrived at 500 ms it
        // was cached and is delivered at 3000 ms; if none has arrived by then, the entry is marked
        // timed out, so a fix at 4000 ms is delivered on arrival.
        if (mDelayedListener != null && mDelayedListener.size() >= 1) {
            for (int i = 0, e = mDelayedListener.size(); i < e; i++) {
                final DelayedLocationInfo delayedLocationInfo = mDelayedListener.valueAt(i);
                delayedLocationInfo.setInfo(null);
                delayedLocationInfo.setDelayedTimeOut(false);
                final int key = mDelayedListener.keyAt(i);
                final Handler handler = getMainHandler();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 如果 现有坐标存在了，则不需要进行执行定位切换
                            if (!mWhetherExistingCoordinates) {
                                LocationInfo info = delayedLocationInfo.getInfo();
                                if (info != null) {
                                    if (DEBUG)
                                        Log.d(TAG, key + "延迟任务: 使用坐标" + info);
                                    // The assist source is destroyed before its cached coordinate
                                    // is delivered, so it produces no further fixes.
                                    delayedLocationInfo.mLocation.destroyLocation();
                                    setLocationChangeResume(info);
                                } else {
                                    delayedLocationInfo.setDelayedTimeOut(true);
                                    if (DEBUG)
                                        Log.d(TAG, key + "延迟任务: 设置延迟时间超时");
                                }
                            }
                        }
                    }, delayedLocationInfo.getDelayedTime());

                }

            }
        }
    }

    /**
     * 添加一个 单次的延时辅助定位
     */
    public boolean addSingleUseDelayedAssistLocation(BaseListenerLocation baseListenerLocation, long delayedTime) {
        // The source is registered as an assist only when the parent accepted it; a second source
        // with the same hashCode replaces the earlier entry.
        boolean super_add_result = super.addLocation(baseListenerLocation);
        if (super_add_result) {
            if (mDelayedListener == null)
                mDelayedListener = new SparseArray<>();

            mDelayedListener.put(baseListenerLocation.hashCode(), new DelayedLocationInfo(baseListenerLocation, delayedTime));
        }
        return super_add_result;
    }

    @Override
    public void onLocationChange(LocationInfo locationInfo) {
        // Each incoming coordinate is routed by its identityHashCode.
        delayedHandleLocationChange(locationInfo);
    }

    private void delayedHandleLocationChange(LocationInfo locationInfo) {
        // Without assist entries, every coordinate is delivered at once.
        if (mDelayedListener != null && mDelayedListener.size() > 0) {
            final DelayedLocationInfo item = mDelayedListener.get(locationInfo.identityHashCode);
            if (item != null) {
                // 这里最后还是判断一下， 两个坐标反回的时机问题，处在 onLocationChange 先后调用的问题。
                if (!mWhetherExistingCoordinates) {
                    // 辅助定位返回的坐标，交由延迟逻辑处理
                    postDelayedLocationChange(locationInfo, item);
                }
            } else {
                // 非辅助定位返回了坐标
                // Pending assist results stay blocked for this run by mWhetherExistingCoordinates,
                // and the assist entries keep their delays for later runs.
                setLocationChangeResume(locationInfo);
            }
        } else {
            setLocationChangeResume(locationInfo);
        }
    }

    private void postDelayedLocationChange(LocationInfo locationInfo, final DelayedLocationInfo item) {
        Handler handler = getMainHandler();
        if (handler != null) {
            final LocationInfo info = locationInfo;
            // The decision runs on the handler's thread, the same one that runs the delay tasks; a
            // later cached fix overwrites an earlier one.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 判断当前 辅助坐标是否超时
                    if (item.isDelayedTimeOut()) {
                        if (DEBUG)
                            Log.d(TAG, info.identityHashCode + "执行坐标回调: 使用坐标" + String.valueOf(info));
                        // 延迟时间已超时，直接使用该坐标
                        item.mLocation.destroyLocation();
                        setLocationChangeResume(info);
                    } else {// 未超时，先缓存坐标
                        if (DEBUG)
                            Log.d(TAG, info.identityHashCode + "执行坐标回调: 缓存坐标" + String.valueOf(info));
                        item.setInfo(info);
                    }

                }
            });
        }
    }

    /**
     * Removes the matching assist source, if any, marks the run as answered and forwards the
     * coordinate with its original type through onLocationInfoChange.
     */
    private void setLocationChangeResume(LocationInfo info) {
        if (mDelayedListener != null) {
            DelayedLocationInfo delayedLocationInfo = mDelayedListener.get(info.identityHashCode);
            if (delayedLocationInfo != null)
                removeLocation(delayedLocationInfo.mLocation);// 移除该坐标对应的辅助定位
        }
        mWhetherExistingCoordinates = true;// 表示已经回调了现有坐标，那么辅助坐标都不需要调用了
        onLocationInfoChange(info.latitude, info.longitude, info.locationType);
    }


    /**
     * Per-assist state: the source, its delay in milliseconds, the latest cached coordinate and
     * whether the delay has passed without one.
     */
    public static class DelayedLocationInfo {

        private LocationInfo info;

        private BaseListenerLocation mLocation;
        private boolean isDelayedTimeOut;
        private long mDelayedTime;

        public DelayedLocationInfo(BaseListenerLocation location, long mDelayedTime) {
            this.mLocation = location;
            this.mDelayedTime = mDelayedTime;
        }


        public LocationInfo getInfo() {
            return info;
        }

        public void setInfo(LocationInfo info) {
            this.info = info;
        }


        public boolean isDelayedTimeOut() {
            return isDelayedTimeOut;
        }

        public void setDelayedTimeOut(boolean delayedTimeOut) {
            isDelayedTimeOut = delayedTimeOut;
        }

        public long getDelayedTime() {
            return mDelayedTime;
        }


        /**
         * A new delay takes effect at the next startLocation, which reads it when posting its
         * task.
         */
        public void setDelayedTime(long mDelayedTime) {
            this.mDelayedTime = mDelayedTime;
        }
    }
}
