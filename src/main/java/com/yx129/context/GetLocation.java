/*
 * Creates a Baidu LocationClient, registers the given listener on it and starts it from the
 * constructor. Creating a GetLocation begins locating at once, and results go to that listener.
 */
package com.yx129.context;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位服务，创建时即启动定位
 */
public class GetLocation {

    private LocationClient locationClient;

    public GetLocation(Context context, BDLocationListener listener) {
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(listener);
        locationClient.start();
    }
}
