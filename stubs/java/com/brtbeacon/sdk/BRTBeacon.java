/*
 * Stand-in for the BrightBeacon SDK's beacon (a device SDK, not had here): a device seen in a
 * Bluetooth LE scan, by name and address.
 */
package com.brtbeacon.sdk;

public class BRTBeacon {
    private final String name;
    private final String macAddress;

    public BRTBeacon(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
