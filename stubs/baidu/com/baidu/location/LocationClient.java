package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for Baidu's location SDK, which is not served here. There is no positioning device
 * behind it: started, it locates nothing, so listeners keep an unknown address.
 */
public class LocationClient {

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
    }

    public void start() {
    }
}
