/*
 * Stand-in for com.baidu.location.BDAbstractLocationListener of the Baidu location SDK
 * (com.baidu.lbsyun:BaiduMapSDK_Location), which no registry serves: a location listener that is
 * also told why a fix could not be had (onLocDiagnosticMessage; the base does nothing with it).
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {

    @Override
    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
