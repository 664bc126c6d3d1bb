/*
 * Shows a push message as an alert with one button; pressing it runs the action chosen by the
 * intent extra "type" with "params" and closes the activity. Type 1 opens params in the browser
 * after 300 ms. Type 2 forwards params to the native side after 50 ms, as a gesturepassword
 * message with the notification-callback action. Any other type only closes.
 */
package com.beldero.brirenex.velrilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zuoye.app.R;

import io.yunba.android.manager.YunBaManager;

import org.BrireNex.lib.AndroidNativeTool;
import org.BrireNex.lib.Cocos2dxActivity;
import org.BrireNex.lib.VTBuglyLog;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDialogActivity extends Activity {
    private static final String TAG = "PushDialogActivity";
    /**
     * Only carries the delayed runnables from openPushEvent; handleMessage adds nothing to the
     * default.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_dialog);
        if (getIntent() == null)
            finish();
        else {
            Intent intent = getIntent();
            final String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
            final int type = intent.getIntExtra("type", -1);
            // A missing extra reaches the isEmpty checks as the text "null", not as null.
            final String params = "" + intent.getStringExtra("params");
            String btn = getResources().getString(android.R.string.ok);
            // Type 1 labels the button for going on to the link; other types keep the system OK
            // label.
            if (type == 1)
                btn = "前往";
            AlertDialog dialog = new AlertDialog.Builder(PushDialogActivity.this)
                    .setTitle("通知")
                    .setMessage(msg)
                    .setPositiveButton(btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The action is posted before finish, and nothing removes the delayed
                            // runnables, so they still run after the activity closes.
                            openPushEvent(type, params);
                            dialogInterface.dismiss();
                            PushDialogActivity.this.finish();
                        }
                    }).create();
            // Touching outside does not close the dialog, so the action runs only through the
            // button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }
    }

    void openPushEvent(int type, final String params) {
        VTBuglyLog.d(TAG, "type = " + type + " params=" + params);
        if (type == 1) {
            if (!DemoUtil.isEmpty(params)) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidNativeTool.browserOpenURL(params);
                    }
                }, 300);
            }
        } else if (type == 2) {
            if (!DemoUtil.isEmpty(params)) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same JSON shape as the gesture screen's callbacks, with an empty id.
                        JSONObject objectlist = new JSONObject();
                        try {
                            objectlist.put("type", "gesturepassword");
                            objectlist.put("action", SmartClientActivity.NOTIFICATION_CALLBACK);
                            objectlist.put("content", params);
                            objectlist.put("id", "");

                            Cocos2dxActivity.callUniteFuncFromJni2(objectlist.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            VTBuglyLog.e(TAG, "error new JSONOBJECT in NOTIFICAITON CALLBACK");
                        }
                    }
                }, 50);
            }
        }
    }
}
