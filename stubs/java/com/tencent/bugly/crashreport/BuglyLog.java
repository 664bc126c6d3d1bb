/*
 * Stand-in for Bugly's log cache (crash-report service, not had here): keeps the size it is given.
 */
package com.tencent.bugly.crashreport;

public class BuglyLog {
    public static int cacheSize;

    public static void setCache(int size) {
        cacheSize = size;
    }
}
