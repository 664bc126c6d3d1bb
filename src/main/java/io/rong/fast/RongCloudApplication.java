/*
 * Initialises the RongIM chat SDK with an app key and connects a user by token, logging whether
 * the connection succeeded or failed.
 */
package io.rong.fast;

import android.app.Activity;
import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.BrireNex.lib.VTBuglyLog;

/**
 * Starts the chat SDK and connects the user.
 */
public class RongCloudApplication {
    private static final String TAG = "RongCloudApplication";

    public static void Init(Context context, String appKey) {
        RongIM.init(context, appKey);
    }

    public static void connectIM(String token, Activity activity) {
        // The outcome arrives later through the callback; callers get nothing back and learn of a
        // failure only from the log.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess() {
                VTBuglyLog.d(TAG, "connect succeed");
            }

            @Override
            public void onError(String error) {
                VTBuglyLog.e(TAG, "connect failed: " + error);
            }
        });
    }
}
