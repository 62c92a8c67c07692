package com.amap.api.location;

/**
 * Stand-in for AMap location's request options (com.amap.api:location; AMap's servers can't be
 * reached here): the ones the app sets.
 */
public class AMapLocationClientOption {

    /**
     * AMap's enum also has Battery_Saving and Device_Sensors; this stub's client reads neither the
     * mode nor killProcess.
     */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean needAddress = true;
    boolean onceLocation = false;
    long interval = 2000;
    boolean killProcess = false;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setKillProcess(boolean killProcess) {
        this.killProcess = killProcess;
        return this;
    }
}
