/*
 * Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK
 * (com.baidu.lbsyun:BaiduMapSDK_Location), which no registry serves: receives a location fix.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
