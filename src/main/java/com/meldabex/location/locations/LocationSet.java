package com.meldabex.location.locations;

import com.meldabex.location.LocationInfo;
import com.meldabex.location.LocationListener;
import com.meldabex.location.MultiExceptionHandler;
import com.meldabex.location.base.BaseListenerLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs several location sources as one: each source reports to this set, which forwards its fixes
 * to the set's listener. An exception is passed on only once every source has failed.
 */
public class LocationSet extends BaseListenerLocation implements LocationListener {

    private final List<BaseListenerLocation> mLocations = new ArrayList<>();
    private final MultiExceptionHandler mExceptionHandler = new MultiExceptionHandler(1, new MultiExceptionHandler.Call() {
        @Override
        public void onExceptionTotalCount(Exception exception) {
            onException(exception);
        }
    });

    public LocationSet(LocationListener listener) {
        super(listener);
    }

    /** False when the source is already in the set. */
    public boolean addLocation(BaseListenerLocation location) {
        if (location == null || mLocations.contains(location)) {
            return false;
        }
        location.setLocationListener(this);
        return mLocations.add(location);
    }

    public boolean removeLocation(BaseListenerLocation location) {
        return mLocations.remove(location);
    }

    @Override
    public void startLocation(boolean isSingleLocation) {
        super.startLocation(isSingleLocation);
        mExceptionHandler.resetCurrentCount();
        mExceptionHandler.setTotalExceptionCount(mLocations.size());
        for (BaseListenerLocation location : new ArrayList<>(mLocations)) {
            location.startLocation(isSingleLocation);
        }
    }

    @Override
    public void stopLocation() {
        for (BaseListenerLocation location : new ArrayList<>(mLocations)) {
            location.stopLocation();
        }
    }

    @Override
    public void destroyLocation() {
        for (BaseListenerLocation location : new ArrayList<>(mLocations)) {
            location.destroyLocation();
        }
        mLocations.clear();
        super.destroyLocation();
    }

    @Override
    public void onLocationChange(LocationInfo locationInfo) {
        onLocationInfoChange(locationInfo.latitude, locationInfo.longitude, locationInfo.locationType);
    }

    @Override
    public void onLocationException(Exception e) {
        mExceptionHandler.recordOrTriggerException(e);
    }
}
