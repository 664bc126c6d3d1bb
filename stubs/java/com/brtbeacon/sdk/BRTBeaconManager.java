/*
 * Stand-in for the BrightBeacon SDK's manager (a device SDK, not had here). Ranging runs a
 * Bluetooth LE scan through the platform's BluetoothLeScanner and reports each device first seen
 * as a beacon; the SDK's own service has nothing to do here.
 */
package com.brtbeacon.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.brtbeacon.sdk.callback.BRTBeaconManagerListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BRTBeaconManager {
    private static BRTBeaconManager sInstance;
    private BRTBeaconManagerListener mListener;
    private final Map<String, BRTBeacon> mSeen = new LinkedHashMap<String, BRTBeacon>();

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (mSeen.containsKey(device.getAddress())) {
                return;
            }
            BRTBeacon beacon = new BRTBeacon(device.getName(), device.getAddress());
            mSeen.put(device.getAddress(), beacon);
            if (mListener != null) {
                mListener.onNewBeacon(beacon);
                mListener.onUpdateBeacon(new ArrayList<BRTBeacon>(mSeen.values()));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (mListener != null) {
                mListener.onError(new BRTThrowable("scan failed: " + errorCode));
            }
        }
    };

    public static synchronized BRTBeaconManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BRTBeaconManager();
        }
        return sInstance;
    }

    public void setBRTBeaconManagerListener(BRTBeaconManagerListener listener) {
        mListener = listener;
    }

    public void startService() {
    }

    public void stopService() {
    }

    public void startRanging() {
        mSeen.clear();
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(mScanCallback);
    }

    public void stopRanging() {
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(mScanCallback);
    }
}
