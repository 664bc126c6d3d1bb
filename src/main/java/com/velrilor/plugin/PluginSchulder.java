/*
 * Dispatches a request from the Cocos2d-x side to a plug-in class chosen by the "model" field of
 * its URL-decoded JSON data. Results go back URL-encoded through Cocos2dxActivity.pushPluginResult
 * under the request id. go parses the data, maps the model to a class name and loads the class by
 * reflection, reusing or creating one instance per model. It passes itself in through setCallback
 * and then calls start(JSONObject, Activity). Instances live in a static map, so all requests for
 * a model share one plug-in object, which end reaches reflectively. Each failure in go is reported
 * as an error result with a numeric prefix.
 */
package com.velrilor.plugin;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.BrireNex.lib.Cocos2dxActivity;
import org.BrireNex.lib.VTBuglyLog;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginSchulder implements PluginCallback {
    private final static String TAG = "PluginSchulder";
    private String m_id;
    private String m_data;
    private String m_model;
    private Class<?> m_pluginClass;
    /**
     * Shared by every request; an entry is stored only after the plug-in's start returns without
     * an exception.
     */
    private static HashMap<String, Object> m_pluginInstances = new HashMap<String, Object>();
    /**
     * Model name to simple class name in com.velrilor.plugin, filled by the first instance
     * created.
     */
    private static HashMap<String, String> m_pluginClassNames = new HashMap<String, String>();

    public PluginSchulder(String id, String data) {
        m_id = id;
        m_data = URLDecoder.decode(data);

        // data is not logged, it may carry tokens
        VTBuglyLog.d(TAG, " plugin: id=" + id);

        // The name table is static, so only the first instance fills it.
        if (m_pluginClassNames.size() == 0) {
            m_pluginClassNames.put("fsm530-3urfid", "Fsm530");
            m_pluginClassNames.put("kt45rfid", "Kt45rfid");
            m_pluginClassNames.put("fsm530barcode", "Fsm530BarCode");
            m_pluginClassNames.put("bright-beacon-plus", "BrightbeaconPlus");
            m_pluginClassNames.put("rongim", "RongImPlugin");
        }
    }

    @Override
    public void setReturn(Object data, String error) {
        setReturn(data, error, true);
    }

    @Override
    public void setReturn(Object data, String error, boolean isEnd) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("data", data);
            obj.put("error", error);
            // Status is 0 when the error is empty and 1 otherwise, so setReturn([], "") sends
            // {"data":[],"error":"","status":0}. A null error throws NullPointerException here.
            obj.put("status", error.length() == 0 ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
            VTBuglyLog.e(TAG, "setReturn error : " + e.getMessage());
        }
        VTBuglyLog.d("TAG", " return = " + obj.toString());
        // The two-argument form always passes true, marking the request as finished.
        Cocos2dxActivity.pushPluginResult(m_id, URLEncoder.encode(obj.toString()), isEnd);
    }


    public void end() {
        Method method;


        // end does nothing unless an instance is cached for this request's model, for example when
        // start threw before caching.
        if (m_pluginInstances.get(m_model) != null) {
            try {
                method = m_pluginClass.getMethod("end");
                method.invoke(m_pluginInstances.get(m_model));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public void go() {
        try {

            JSONObject obj = new JSONObject(m_data);
            m_model = obj.getString("model");

            String className = "" + m_pluginClassNames.get(m_model);

            if (className.length() > 0) {
                // Class names resolve inside com.velrilor.plugin; a missing class is reported with
                // the "2:" prefix.
                m_pluginClass = Class.forName("com.velrilor.plugin." + className);
                Object plugin = null;
                if (m_pluginInstances.get(m_model) == null) {
                    plugin = m_pluginClass.newInstance();
                } else {
                    plugin = m_pluginInstances.get(m_model);
                }
                // The callback is set before start, so the plug-in reports to this request's id
                // even when its instance is reused.
                Method method = m_pluginClass.getMethod("setCallback", PluginCallback.class);
                method.invoke(plugin, this);

                method = m_pluginClass.getMethod("start", JSONObject.class, Activity.class);
                method.invoke(plugin, obj, Cocos2dxActivity.activity);
                m_pluginInstances.put(m_model, plugin);
            } else {
                VTBuglyLog.d(TAG, "不支持该设备 : " + m_model);
                setReturn("", "不支持该设备 : " + m_model, true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            setReturn("", "1:" + e.getMessage(), true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            setReturn("", "2: 不支持该功能:" + m_model, true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            setReturn("", "3:" + e.getMessage(), true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            setReturn("", "4:" + e.getMessage(), true);
        } catch (InstantiationException e) {
            e.printStackTrace();
            setReturn("", "5:" + e.getMessage(), true);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            // This wraps an exception thrown inside setCallback or start, so its cause is
            // reported, such as a JSONException from a plug-in's own parsing.
            setReturn("", "6:" + e.getCause(), true);
        }
    }
}
