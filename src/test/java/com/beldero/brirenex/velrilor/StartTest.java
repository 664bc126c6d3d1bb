/*
 * Checks what the Application sets up when it is created and what the main screen shows when it
 * starts. The first test reads the device id, push topics and alias, crash-report strategy and
 * chat key that onCreate left in static fields. It then runs onCreate again to show that the id
 * survives. The second test installs a package named com.beldero.smartgps, reruns onCreate, and
 * times the welcome picture shown over the engine's view.
 */
package com.beldero.brirenex.velrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imkit.RongIM;
import io.yunba.android.manager.YunBaManager;

import org.BrireNex.lib.Cocos2dxActivity;
import org.BrireNex.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The Application's start and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationKeepsItsDeviceIdAndStartsPushCrashReportAndChat() {
        // Robolectric has already created the Application from the manifest, so onCreate has run
        // once before this line.
        SmartApplication app = (SmartApplication) RuntimeEnvironment.getApplication();
        String deviceId = SmartApplication.deviceId;
        // The id is 32 letters or digits.
        assertTrue(deviceId.matches("[a-zA-Z0-9]{32}"));
        // Both topics are subscribed in this order, and the push alias is the device id.
        assertEquals(Arrays.asList("default", "default_android"), Arrays.asList(YunBaManager.topics.toArray()));
        assertEquals(deviceId, YunBaManager.alias);
        assertEquals("yunba-appkey-placeholder", Cocos2dxActivity.mYunbaKey);
        assertEquals("local", CrashReport.strategy.appChannel);
        assertEquals("1.0.0", CrashReport.strategy.appVersion);
        assertEquals(deviceId, CrashReport.strategy.deviceId);
        assertEquals("rongcloud-appkey-placeholder", RongIM.getInstance().appKey);

        // A later start on a device whose id changed keeps the id made the first time.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        // Each onCreate adds 4 to this counter, so a second run shows as exactly four more, while
        // the device id stays the one stored the first time.
        int pushSteps = Cocos2dxActivity.mYunbaTest;
        app.onCreate();
        assertEquals(deviceId, SmartApplication.deviceId);
        assertEquals(pushSteps + 4, Cocos2dxActivity.mYunbaTest);
    }

    @Test
    public void mainScreenShowsTheWelcomeOverTheEngineForTwoSecondsAndTellsSmartGps() {
        PackageInfo smartGps = new PackageInfo();
        smartGps.packageName = "com.beldero.smartgps";
        // onCreate runs again after the package is installed, and setting isFirst forces the
        // welcome.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(smartGps);
        RuntimeEnvironment.getApplication().onCreate();
        SmartClientActivity.isFirst = true;

        SmartClientActivity activity = Robolectric.buildActivity(SmartClientActivity.class).setup().get();
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        // The content view holds one frame, with the engine's GL view below and the welcome
        // ImageView above it.
        frame = (ViewGroup) frame.getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(frame.getChildAt(1) instanceof ImageView);
        // The first broadcast sent is the SmartGps start action.
        assertEquals("android.intent.action.SmartGps.Start",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());

        // At 1900 ms the welcome is still there; by 2000 ms it is removed and isFirst is cleared.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertEquals(2, frame.getChildCount());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, frame.getChildCount());
        assertFalse(SmartClientActivity.isFirst);
        // Static fields outlive the test, so the SmartGps flag is cleared here.
        Cocos2dxActivity.mSmartGpsInstalled = false;
    }
}
