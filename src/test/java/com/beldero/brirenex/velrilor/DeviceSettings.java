package com.beldero.brirenex.velrilor;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives the host device the ANDROID_ID that every real device has, before the Application starts.
 */
public class DeviceSettings implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5c2b1a0f9e8d7c6b");
    }
}
