/*
 * Stand-in for the YunBa push service's client, which cannot be had here. It keeps the topics and
 * alias the app registers and answers success; report only logs. Pushes themselves arrive as the
 * broadcasts named by its constants.
 */
package io.yunba.android.manager;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttToken;

import java.util.LinkedHashSet;
import java.util.Set;

public class YunBaManager {
    public static final String MESSAGE_RECEIVED_ACTION = "io.yunba.msg_received_action";
    public static final String PRESENCE_RECEIVED_ACTION = "io.yunba.presence_received_action";
    public static final String MQTT_TOPIC = "topic";
    public static final String MQTT_MSG = "message";
    private static final String TAG = "YunBaManager";

    public static boolean started;
    public static final Set<String> topics = new LinkedHashSet<String>();
    public static String alias;

    public static void start(Context context) {
        started = true;
    }

    public static void subscribe(Context context, String topic, IMqttActionListener listener) {
        topics.add(topic);
        listener.onSuccess(new MqttToken(TAG));
    }

    public static void setAlias(Context context, String value, IMqttActionListener listener) {
        alias = value;
        listener.onSuccess(new MqttToken(TAG));
    }

    public static void report(Context context, String msg, String topic) {
        Log.d(TAG, "report " + msg + " " + topic);
    }
}
