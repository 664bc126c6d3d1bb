/*
 * Receives YunBa push broadcasts and routes them by whether the app is on screen. A received
 * message is parsed as JSON for msg, type and params. When one of the listed activities is on top,
 * an activity for the com.velrilor.pushdialog action is started with those values as extras;
 * otherwise DemoUtil.showNotifation posts a notification and the outcome is reported back to YunBa
 * with code 1000 or 1001 and the topic. Presence broadcasts are only logged.
 */
package com.beldero.brirenex.velrilor;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;

import io.rong.fast.activity.AMAPLocationActivity;
import io.rong.fast.activity.ConversationActivity;
import io.rong.fast.activity.ConversationListActivity;
import io.rong.fast.activity.FriendDetailActivity;
import io.rong.fast.activity.GroupDetailActivity;
import io.yunba.android.manager.YunBaManager;

import org.BrireNex.lib.VTBuglyLog;
import org.BrireNex.lib.WebActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class YunBaReceiver extends BroadcastReceiver {
    private final static String TAG = "Receiver";
    /**
     * Report codes sent through YunBaManager.report: 1000 when the notification was shown, 1001
     * when showNotifation returned false.
     */
    private final static String REPORT_MSG_SHOW_NOTIFICARION = "1000";
    private final static String REPORT_MSG_SHOW_NOTIFICARION_FAILED = "1001";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            String topic = intent.getStringExtra(YunBaManager.MQTT_TOPIC);// 消息来源的主题
            String message = intent.getStringExtra(YunBaManager.MQTT_MSG);
            // Defaults kept when the payload is not JSON or lacks a key: the raw message text,
            // type -1 and empty params.
            String Msg = message;
            int type = -1;
            String params = "";

            // Keys are read in order, so a failure part-way keeps earlier values; e.g.
            // {"msg":"hi","type":"x"} sets Msg to hi, then getInt throws on x, leaving type -1 and
            // params empty.
            try {
                JSONObject jsonData = new JSONObject(message);
                if (jsonData.has("msg")) {
                    Msg = jsonData.optString("msg");
                }
                if (jsonData.has("type")) {
                    type = jsonData.getInt("type");
                }
                if (jsonData.has("params")) {
                    params = jsonData.optString("params");
                }
            } catch (JSONException e) {
                VTBuglyLog.e(TAG, "MQTT_MSG not JSONOBJECT");
            }

            StringBuilder showMsg = new StringBuilder();
            showMsg.append("Received message from server: ").append(YunBaManager.MQTT_TOPIC).append(" = ")
                    .append(topic).append(" ").append(YunBaManager.MQTT_MSG).append(" = ").append(Msg);

            if (isForeground(context)) {
                Intent showIntent = new Intent("com.velrilor.pushdialog");
                // The receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!DemoUtil.isEmpty(topic)) {
                    showIntent.putExtra(YunBaManager.MQTT_TOPIC, topic);
                }
                if (!DemoUtil.isEmpty(Msg)) {
                    showIntent.putExtra(YunBaManager.MQTT_MSG, Msg);
                }
                // type is always put, -1 when absent, while topic, message and params are put only
                // when DemoUtil.isEmpty returns false for them.
                showIntent.putExtra("type", type);
                if (!DemoUtil.isEmpty(params)) {
                    showIntent.putExtra("params", params);
                }
                context.startActivity(showIntent);
            } else {
                // In the background the message becomes a notification instead, and the report
                // tells the push service whether it was shown.
                boolean showNote = DemoUtil.showNotifation(context, topic, Msg, type, params);
                if (showNote) {
                    YunBaManager.report(context, REPORT_MSG_SHOW_NOTIFICARION, topic);
                } else {
                    YunBaManager.report(context, REPORT_MSG_SHOW_NOTIFICARION_FAILED, topic);
                }
            }
        } else if (YunBaManager.PRESENCE_RECEIVED_ACTION.equals(intent.getAction())) {
            String topic = intent.getStringExtra(YunBaManager.MQTT_TOPIC);
            String message = intent.getStringExtra(YunBaManager.MQTT_MSG);
            StringBuilder showMsg = new StringBuilder();
            showMsg.append("Received message presence: ").append(YunBaManager.MQTT_TOPIC).append(" = ").append(topic)
                    .append(" ").append(YunBaManager.MQTT_MSG).append(" = ").append(message);
            VTBuglyLog.d(TAG, showMsg.toString());
        }
    }

    private boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top activity of the most recent task is checked. With no task left, e.g. after
        // the app was swiped away, the app is in the background.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo runningActivity = runningTaskInfos.get(0);
        ComponentName activityName = runningActivity.topActivity;
        String class_name = activityName.getClassName();
        VTBuglyLog.d(TAG, "Foreground current class name  = " + class_name + " class = " + SmartClientActivity.class.getName());
        // The app counts as foreground only when the top activity's class name exactly matches one
        // of these 14 classes; any other top activity, including another activity of this app,
        // counts as background.
        if(class_name.equals(SmartClientActivity.class.getName())
                || class_name.equals(SmartMapViewActivity.class.getName())
                || class_name.equals(SmartMapTrimViewActivity.class.getName())
                || class_name.equals(PDFViewActivity.class.getName())
                || class_name.equals(SmartMapRouteViewActivity.class.getName())
                || class_name.equals(SmartMapTagViewActivity.class.getName())
                || class_name.equals(CaptureActivity.class.getName())
                || class_name.equals(PushDialogActivity.class.getName())
                || class_name.equals(AMAPLocationActivity.class.getName())
                || class_name.equals(ConversationActivity.class.getName())
                || class_name.equals(ConversationListActivity.class.getName())
                || class_name.equals(FriendDetailActivity.class.getName())
                || class_name.equals(GroupDetailActivity.class.getName())
                || class_name.equals(WebActivity.class.getName())){
            return true;
        } else {
            return false;
        }
    }

}
