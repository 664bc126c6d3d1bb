/*
 * Scans for nearby Bluetooth beacons for a set time and reports, through the plug-in callback, the
 * MAC addresses of those whose name contains "BrtBeacon". start checks both Bluetooth permissions,
 * asking through a native prompt or failing with a toast, then calls startFind. startFind checks
 * the adapter and whether Bluetooth is on, starts the beacon service and ranging, and after mTimes
 * seconds sends the collected addresses and stops scanning through end. The beacon manager calls
 * onNewBeacon, which fills mBeaconMacs, the map shared between the listener and the delayed
 * report. start must run first, since it sets beaconManager and mActivity, which startFind and end
 * use.
 */
package com.velrilor.plugin;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.brtbeacon.sdk.BRTBeacon;
import com.brtbeacon.sdk.BRTBeaconManager;
import com.brtbeacon.sdk.BRTThrowable;
import com.brtbeacon.sdk.callback.BRTBeaconManagerListener;
import com.brtbeacon.sdk.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.BrireNex.lib.AndroidNativeTool;
import org.BrireNex.lib.Cocos2dxActivity;
import org.BrireNex.lib.Cocos2dxHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrightbeaconPlus extends PluginBase implements PluginInterface, BRTBeaconManagerListener {
    private static final String TAG = "VT_BrightbeaconPlus";

    private BRTBeaconManager beaconManager;

    /**
     * Scan length in seconds. A "find" request clamps its time into 5..600, so 3 becomes 5 and 900
     * becomes 600; other actions keep the previous value.
     */
    private int mTimes = 5;
    public Handler mHandler;
    /**
     * Keys are the MAC addresses seen in the current scan, so the map works as a set and a beacon
     * reported twice is listed once.
     */
    Map<String, Boolean> mBeaconMacs = new HashMap<String, Boolean>();
    private Activity mActivity;

    public BrightbeaconPlus() {
        L.enableDebugLogging(false);
        // Looper.prepare throws if this thread already has a looper. The handler below is bound to
        // the main looper, so the delayed scan steps run on the main thread.
        Looper.prepare();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * If there is no adapter, report an error and stop. If Bluetooth is off, ask to turn it on and
     * retry, or report an error if the user refuses. Otherwise start the service and ranging, and
     * report after mTimes seconds.
     */
    private void startFind() {
        //检查手机是否支持蓝牙功能
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the request fails at once; end is still called, so its stop calls must
        // tolerate a service that never started.
        if (mAdapter == null) {
            setReturn("", "该设备没有蓝牙功能");
            end();
            return;
        }
        //获取手机蓝牙是否开启
        if (!mAdapter.isEnabled()) {
            // startFind runs again when the user agrees, and the isEnabled check then decides the
            // next step. A refusal ends the request.
            AndroidNativeTool.openBluetooth(new AndroidNativeTool.BluetoothPermissionLisnter() {
                @Override
                public void isAllow(boolean isAllow) {
                    if (isAllow) {
                        startFind();
                    } else {
                        setReturn("", "蓝牙未开启");
                        end();
                    }
                }
            });
            return;
        }

        // Clearing here keeps addresses from an earlier scan out of this report.
        mBeaconMacs.clear();
        // A later request replaces the plug-in's callback; this scan answers its own request.
        final PluginCallback callback = mCallback;
        // The listener is set before the service starts, so every beacon found in this scan
        // reaches onNewBeacon and this map.
        beaconManager.setBRTBeaconManagerListener(this);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                beaconManager.startService();
                Cocos2dxActivity.showBluetoothLoading();
            }
        });

        // Ranging starts 50 ms after this post, and the report follows mTimes seconds later, so a
        // time of 10 reports about 10.05 s after startFind.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                beaconManager.startRanging();

                // collect the MACs found once the scan time has passed
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray array = new JSONArray();
                        // An empty scan still reports an empty array with an empty error, which
                        // counts as success rather than failure.
                        if (mBeaconMacs.size() > 0) {
                            for (Map.Entry<String, Boolean> entry : mBeaconMacs.entrySet()) {
                                array.put(entry.getKey());
                            }
                        }
                        Cocos2dxActivity.dismiss();
                        callback.setReturn(array, "");
                        Log.d(TAG, "mac found: " + array.toString());
                        // The result is sent before end stops ranging and the service, so a
                        // failure while stopping cannot hold back the report.
                        end();
                    }
                }, mTimes * 1000);

            }
        }, 50);
    }

    @Override
    public void start(JSONObject obj, Activity activity) throws JSONException {
        // The manager and activity are fetched again on each request and replace the previous
        // ones.
        beaconManager = BRTBeaconManager.getInstance(activity);
        mActivity = activity;

        String action = obj.getString("action");
        // Only "find" reads "time"; getInt throws JSONException if it is missing or not a number.
        if (action.equals("find")) {
            mTimes = obj.getInt("time");
            if (mTimes < 5) {
                mTimes = 5;
            } else if (mTimes > 600) {
                mTimes = 600;
            }
        }

        //获取蓝牙权限
        boolean hasBluetoothPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted to go straight to the scan.
        if (hasBluetoothPermission) {
            startFind();
        } else {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(mActivity,Manifest.permission.BLUETOOTH)
                    || ActivityCompat.shouldShowRequestPermissionRationale(mActivity,Manifest.permission.BLUETOOTH_ADMIN);
            // With no rationale to show, the native prompt asks and its answer decides. Otherwise
            // the user only gets a toast and the request ends with an error.
            if(!showRationale){
                AndroidNativeTool.showBluetoothPermission(new AndroidNativeTool.BluetoothPermissionLisnter() {
                    @Override
                    public void isAllow(boolean isAllow) {
                        if (isAllow) {
                            startFind();
                        } else {
                            setReturn("", "获取蓝牙权限被拒绝");
                            end();
                        }
                    }
                });
            }else {
                Message msg = new Message();
                msg.what = Cocos2dxHandler.HANDLER_SHOW_TOAST;
                msg.obj = new Cocos2dxHandler.ToastMessage("未给予蓝牙权限，请在手机设置－应用权限中修改", 0);
                Cocos2dxActivity.activity.mHandler.sendMessage(msg);
                setReturn("", "获取蓝牙权限失败");
                end();
            }
        }
    }

    @Override
    public void end() {
        // Stopping is posted to the UI thread, and any exception is dropped, so end can run on
        // every path, including ones where scanning never began.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    beaconManager.stopRanging();
                    beaconManager.stopService();
                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    public void onUpdateBeacon(ArrayList<BRTBeacon> beacons) {
        Log.d(TAG, "onUpdateBeacon>>>>>> size = " + beacons.size());
    }

    @Override
    public void onNewBeacon(BRTBeacon beacon) {
        Log.d(TAG, "onNewBeacon>>>>>>" + beacon.getMacAddress() + " name=" + beacon.getName());
        // Prefixing "" turns a null name into "null", so contains never gets a null receiver.
        String name = "" + beacon.getName();
        if (name.contains("BrtBeacon")) {
            mBeaconMacs.put(beacon.getMacAddress(), true);
        }
    }

    @Override
    public void onGoneBeacon(BRTBeacon beacon) {
        Log.d(TAG, "onGoneBeacon>>>>>>" + beacon.getMacAddress());
    }

    /**
     * Errors are only logged; the scan goes on until the delayed report ends it.
     */
    @Override
    public void onError(BRTThrowable throwable) {
        Log.d(TAG, "onError>>>>>>" + throwable.getError());
    }
}
