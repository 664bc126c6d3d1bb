/*
 * Opens a web page and runs the Bluetooth enable and permission requests from static calls, using
 * the activity that Cocos2dxActivity stores. Requests go out on the UI thread. Their answers come
 * back through Cocos2dxActivity's onActivityResult and onRequestPermissionsResult, which pass them
 * to the two static handlers here. Both requests share the one stored listener, so whichever
 * request was made last receives the answer.
 */
package org.BrireNex.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Services the engine and the plug-ins ask of the main screen.
 */
public class AndroidNativeTool {
	private static final int REQUEST_ENABLE_BLUETOOTH = 101;
	private static final int REQUEST_BLUETOOTH_PERMISSION = 102;

	public interface BluetoothPermissionLisnter {
		void isAllow(boolean isAllow);
	}

	/**
	 * Set by each request; a new request replaces the listener of one still waiting.
	 */
	private static BluetoothPermissionLisnter mBluetoothListener;

	public static void browserOpenURL(String url) {
		Intent intent = new Intent(Cocos2dxActivity.activity, WebActivity.class);
		intent.putExtra("url", url);
		Cocos2dxActivity.activity.startActivity(intent);
	}

	/**
	 * Asks the system to turn Bluetooth on; the listener hears whether the user agreed.
	 */
	public static void openBluetooth(BluetoothPermissionLisnter listener) {
		mBluetoothListener = listener;
		// Cocos2dxActivity.activity must already be set, which happens in its onCreate.
		final Activity activity = Cocos2dxActivity.activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
						REQUEST_ENABLE_BLUETOOTH);
			}
		});
	}

	/**
	 * The app's own dialog asks first; allowing it requests both Bluetooth permissions from the
	 * system, and the listener hears whether both were granted. Refusing answers false.
	 */
	public static void showBluetoothPermission(final BluetoothPermissionLisnter listener) {
		mBluetoothListener = listener;
		final Activity activity = Cocos2dxActivity.activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage("需要蓝牙权限来搜索附近的设备")
						.setCancelable(false)
						.setPositiveButton("允许", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.requestPermissions(new String[] {
										Manifest.permission.BLUETOOTH,
										Manifest.permission.BLUETOOTH_ADMIN },
										REQUEST_BLUETOOTH_PERMISSION);
							}
						})
						.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Refusing answers at once, without asking the system.
								listener.isAllow(false);
							}
						}).show();
			}
		});
	}

	/**
	 * Other request codes are ignored here.
	 */
	static void onActivityResult(int requestCode, int resultCode) {
		if (requestCode == REQUEST_ENABLE_BLUETOOTH && mBluetoothListener != null) {
			mBluetoothListener.isAllow(resultCode == Activity.RESULT_OK);
		}
	}

	static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
		if (requestCode == REQUEST_BLUETOOTH_PERMISSION && mBluetoothListener != null) {
			// Both permissions must come back granted: {GRANTED, DENIED} gives false, and so does
			// an empty result array, as when the request is interrupted.
			boolean granted = grantResults.length == 2;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			mBluetoothListener.isAllow(granted);
		}
	}
}
