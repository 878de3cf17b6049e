package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK, which is not served here: a located address.
 */
public class BDLocation {
    private final String addrStr;
    private final String province;
    private final String city;

    public BDLocation(String addrStr, String province, String city) {
        this.addrStr = addrStr;
        this.province = province;
        this.city = city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
