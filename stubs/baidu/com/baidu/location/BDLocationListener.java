package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK, which is not served here: receives located addresses.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
