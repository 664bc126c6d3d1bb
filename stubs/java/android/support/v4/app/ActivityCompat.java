/*
 * Stand-in for the support library's ActivityCompat (served only as an AAR): hands on to the
 * platform's own method.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
