/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK
 * (com.baidu.lbsyun:BaiduMapSDK_Location), which no registry serves: the address of a fix as
 * LocationClient found it (null parts when unknown; the admin code has no Android source and is
 * always null).
 */
package com.baidu.location;

public class BDLocation {
    private final String country;
    private final String province;
    private final String city;

    BDLocation(String country, String province, String city) {
        this.country = country;
        this.province = province;
        this.city = city;
    }

    public String getAdCode() {
        return null;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
