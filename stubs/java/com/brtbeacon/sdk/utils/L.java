/*
 * Stand-in for the BrightBeacon SDK's log switch (a device SDK, not had here).
 */
package com.brtbeacon.sdk.utils;

public class L {
    public static boolean debugLogging;

    public static void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }
}
