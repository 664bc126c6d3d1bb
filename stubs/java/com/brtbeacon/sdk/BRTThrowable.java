/*
 * Stand-in for the BrightBeacon SDK's error (a device SDK, not had here).
 */
package com.brtbeacon.sdk;

public class BRTThrowable {
    private final String error;

    public BRTThrowable(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
