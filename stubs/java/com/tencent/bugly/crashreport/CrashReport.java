/*
 * Stand-in for the Bugly crash-report service, which cannot be had here: it keeps what the app
 * gives it and sends nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static String appId;
    public static UserStrategy strategy;

    public static class UserStrategy {
        public String deviceId;
        public String appChannel;
        public String appPackageName;
        public String appVersion;

        public UserStrategy(Context context) {
        }

        public void setDeviceID(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }

    /**
     * Only stores appId and strategy; unlike Bugly, which sets up crash catching here, no handler
     * is installed and isDebug is ignored.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = strategy;
    }
}
