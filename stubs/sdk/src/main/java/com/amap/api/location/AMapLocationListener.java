package com.amap.api.location;

/** Stand-in for AMap location's listener (com.amap.api:location; AMap's servers can't be reached here). */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
