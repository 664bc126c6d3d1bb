/*
 * Sets up process-wide services once, when the app process starts. It loads or creates a
 * persistent device id, and starts push messaging with that id as the alias when the manifest
 * carries a long enough key. It also detects a companion package, configures crash reporting, and
 * starts instant messaging when a key is found in the bundled config. Results are published
 * through static fields (deviceId, prefernces, mRongCloudKey, CHANNEL and several Cocos2dxActivity
 * flags) that activities read later, so they hold their values only after onCreate has run. Keys
 * come from manifest meta-data (push key, real version) and from the asset config/local.config
 * JSON (channel, messaging key).
 */
package com.beldero.brirenex.velrilor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.fast.RongCloudApplication;
import io.yunba.android.manager.YunBaManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.BrireNex.lib.Cocos2dxActivity;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

public class SmartApplication extends Application {
	/**
	 * Filled by onCreate from preferences or from createDeviceId; empty until then.
	 */
	public static String deviceId = "";
	private static final String TAG = "VT_APP";
	public final static String YUNBA_DEFAULT_TOPIC = "default";
	public final static String YUNBA_DEFAULT_TOPIC_ANDROID = "default_android";
	public static final String SETTINGS = "native_settings";
	public static final String DEVICE_ID = "device_id";
	public static final String LOCK_SETTING = "LOCK_SETIING";
	public static final String LOCK_PATTERN = "LOCK_PATTERN";

	public static final String RONGIM_TOKEN = "RONG_IM_TOKEN";
	public static final String RONGIM_CURRENTUSERID = "RONG_IM_CURRENT_USERID";

	/**
	 * The SETTINGS preferences file opened in private mode; it is null until onCreate assigns it,
	 * and getPrefernces returns this same static instance.
	 */
	public static SharedPreferences prefernces;
	public static String mRongCloudKey= "";

	/**
	 * Set only as a side effect while the crash strategy is built in non-debug mode; it stays null
	 * otherwise.
	 */
	public static String CHANNEL;
	
	@Override
	public void onCreate() {
		super.onCreate();
		AMapGps.Init(getApplicationContext());

		prefernces = getSharedPreferences(SETTINGS, MODE_PRIVATE);
		deviceId = "" + prefernces.getString(DEVICE_ID, "");
		// The id is generated once and committed synchronously, so every later start reuses the
		// stored value even if the device inputs it was derived from change.
		if (deviceId.length() == 0) {
			deviceId = "" + createDeviceId();
			prefernces.edit().putString(DEVICE_ID, deviceId).commit();
		}

		String yunbakey = getYunbakey();
		Log.e("VT_APP", "yunbakey=" + yunbakey + " deviceid=" + deviceId);

		if (!yunbakey.isEmpty()) {
			// Keys of 18 characters or fewer are treated as absent, so push messaging is not
			// started at all.
			if (yunbakey.length() > 18) {
				Cocos2dxActivity.mYunbaKey = yunbakey;
				// mYunbaTest goes up by one here and once for each successful subscribe or alias
				// callback, four increments in all when everything succeeds.
				Cocos2dxActivity.mYunbaTest++;
				YunBaManager.start(getApplicationContext());

				// Subscriptions and the alias call are asynchronous. Failures are only logged,
				// with the key included for subscriptions, and a failure that is not an
				// MqttException is dropped silently.
				YunBaManager.subscribe(getApplicationContext(), YUNBA_DEFAULT_TOPIC, new IMqttActionListener() {
					@Override
					public void onSuccess(IMqttToken asyncActionToken) {
						Cocos2dxActivity.mYunbaTest++;
						Log.d(TAG, "Subscribe topic succeed");
					}

					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
						if (exception instanceof MqttException) {
							MqttException ex = (MqttException) exception;
							String msg = "subscribe failed with error code : " + ex.getReasonCode()
									+ (" Appkey=" + yunbakey);
							Log.e(TAG, msg);
						}
					}
				});
				YunBaManager.subscribe(getApplicationContext(), YUNBA_DEFAULT_TOPIC_ANDROID, new IMqttActionListener() {
					@Override
					public void onSuccess(IMqttToken asyncActionToken) {
						Cocos2dxActivity.mYunbaTest++;
						Log.d(TAG, "Subscribe topic succeed");
					}

					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
						if (exception instanceof MqttException) {
							MqttException ex = (MqttException) exception;
							String msg = "subscribe failed with error code : " + ex.getReasonCode()
									+ (" Appkey=" + yunbakey);
							Log.e(TAG, msg);
						}
					}
				});
				// The alias is the persisted device id, so pushes can be addressed to this
				// install.
				YunBaManager.setAlias(getApplicationContext(), deviceId, new IMqttActionListener() {
					@Override
					public void onSuccess(IMqttToken asyncActionToken) {
						Cocos2dxActivity.mYunbaTest++;
						Log.d(TAG, "setalias succeed");
					}

					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
						if (exception instanceof MqttException) {
							MqttException ex = (MqttException) exception;
							String msg = "setAlias failed with error code : " + ex.getReasonCode();
							Log.e(TAG, msg);
						}
					}
				});

			}
		}

		// The companion package is probed by name lookup; NameNotFoundException leaves pi null and
		// the flag unchanged.
		PackageInfo pi = null;
		try {
			PackageManager pm = getPackageManager();
			pi = pm.getPackageInfo("com.beldero.smartgps", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pi != null) {
			Cocos2dxActivity.mSmartGpsInstalled = true;
		}


		// bugly start.
		Context context = this.getApplicationContext();
		String packageName = "com.velrilor.app";
		String appId = "YOUR_BUGLY_APP_ID";
		boolean isDebug = false;

		// Crash reports are tagged with the same device id that is used as the push alias.
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setDeviceID(deviceId);
		if (isDebug) {
			strategy.setAppChannel( "DEBUG" );
		} else {
			// The assignment stores the channel in CHANNEL and also passes it to the strategy;
			// with isDebug false, this is the branch taken.
			strategy.setAppChannel( CHANNEL = getChannel() );
		}
		strategy.setAppPackageName( packageName );
		// getRealVersion returns empty when the lookup fails, and then the strategy keeps its
		// default version.
		String relversion = getRealVersion();
		if(relversion != null && relversion.length() > 0)
		{
			strategy.setAppVersion( relversion );
		}
		if(!isDebug){
			CrashReport.initCrashReport(context, appId, isDebug, strategy);
		}
		// Sets the BuglyLog cache to 20*1024 = 20480.
		BuglyLog.setCache(20*1024);



		// rongIM
		mRongCloudKey = getRongCloudKey();
		// Messaging init is skipped when the key is missing, because getRongCloudKey returns empty
		// on any read or parse error.
		if(mRongCloudKey.length() > 0)
			RongCloudApplication.Init(this.getApplicationContext(), mRongCloudKey);
	}

	/**
	 * Parses config/local.config as JSON and returns its channel field. Any failure, such as a
	 * missing asset, bad JSON or a missing key, leaves the default "unknown".
	 */
	private String getChannel() {
		String channel = "unknown";
		try {
			AssetManager assetManager = this.getResources().getAssets();
			InputStream inputStream = assetManager.open("config/local.config");
			String config = convertStreamToString(inputStream);
			JSONObject jsonObject = new JSONObject(config);
			inputStream.close();

			channel = jsonObject.getString("channel");

		}catch (Exception e){

		}
		return channel;
	}

	/**
	 * Reads the same config as getChannel but returns rongCloudKey, defaulting to the empty string
	 * so that the caller's length check disables messaging.
	 */
	private String getRongCloudKey() {
		String RongCloudKey = "";
		try {
			AssetManager assetManager = this.getResources().getAssets();
			InputStream inputStream = assetManager.open("config/local.config");
			String config = convertStreamToString(inputStream);
			JSONObject jsonObject = new JSONObject(config);
			inputStream.close();

			RongCloudKey = jsonObject.getString("rongCloudKey");

		}catch (Exception e){

		}
		return RongCloudKey;
	}


	/**
	 * Returns the manifest meta-data entry real_version; an exception, such as absent meta-data,
	 * yields the empty default.
	 */
	public String getRealVersion()
	{
		String version = "";
		try{
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			version  = appInfo.metaData.getString("real_version");

		}catch (Exception e){

		}
		return version;
	}

	/**
	 * Returns the manifest meta-data entry YUNBA_APPKEY, or empty when the lookup throws.
	 */
	public String getYunbakey()
	{
		String appkey = "";
		try{
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			appkey  = appInfo.metaData.getString("YUNBA_APPKEY");

		}catch (Exception e){

		}
		return appkey;
	}

	// Reads the whole stream, joining lines with a space, and closes it.
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Newlines become spaces, so JSON split over several lines still parses as one
				// text; the result ends with one trailing space.
				sb.append(line + " ");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Prefers the telephony device id. A null id becomes the text "null" through the "" + prefix,
	 * and that case or an empty id falls back to a name-based UUID from the Android ID, or to the
	 * telephony id or a random UUID. Non-alphanumerics are then stripped, so a 36-character UUID
	 * loses its four hyphens and becomes 32 hex characters.
	 */
	private String createDeviceId() {
		String resultStr = "" + getIMEI();

		if (resultStr.length() == 0
				|| "null".equalsIgnoreCase(resultStr)) {
			String androidID = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			
			try {
				UUID uuid = null;
				// Unless the Android ID equals this hard-coded value, it alone seeds the
				// name-based UUID, so the same ID always gives the same result.
				if(!"9774d56d682e549c".equals(androidID)) {
					uuid = UUID.nameUUIDFromBytes(androidID.getBytes(
							"utf8"));
				} else {
					final String deviceId = ( (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE )).getDeviceId();
					uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
				}
				resultStr = uuid.toString();
			} catch (UnsupportedEncodingException e) {
				resultStr = UUID.randomUUID().toString();
			}
			
		}

		String regex = "[^a-zA-Z0-9]";
		resultStr = resultStr.replaceAll(regex, "");
		return resultStr;
	}

	/**
	 * Any exception from the telephony lookup is swallowed and the empty string returned; a null
	 * from getDeviceId is passed straight through.
	 */
	private String getIMEI() {
		String resultStr = "";
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			resultStr = tm.getDeviceId();
		} catch (Exception e) {}
		return resultStr;
	}

	/**
	 * Keeps the first five and the last five characters of the Wi-Fi MAC, so a 17-character
	 * colon-separated MAC gives 10 characters; any failure returns empty.
	 */
	private String getLocalMacAddress() {
		
		String resultStr ="";
		try {

	        WifiManager wifi = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wifi.getConnectionInfo();

			String mackeynew = info.getMacAddress();
			mackeynew = mackeynew.substring(0, 5) + mackeynew.substring(mackeynew.length() - 5);
			resultStr = mackeynew;

		} catch (Exception e) {
		}
		return resultStr;
	}
	
	public SharedPreferences getPrefernces()
	{
			return prefernces;
	}

}
