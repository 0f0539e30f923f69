/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK
 * (com.baidu.lbsyun:BaiduMapSDK_Location), which no registry serves. LocationClient reads whether
 * the address is wanted and whether GPS may be used; coordinate type, scan span and mode are kept
 * only (the stand-in takes one fix per start and callers read no coordinates).
 */
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;
    boolean openGps;
    private String coorType;
    private int scanSpan;
    private LocationMode locationMode;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
