package com.beldero.brirenex.velrilor;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;

/**
 * Starts AMap's location client for the app and keeps it for the life of the process.
 */
public class AMapGps {
    private static AMapLocationClient mLocationClient;

    public static void Init(Context context) {
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.startLocation();
    }
}
