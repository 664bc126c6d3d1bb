package com.velrilor.plugin;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What PluginSchulder calls on a plug-in: start with the request, end when it is over.
 */
public interface PluginInterface {
    void start(JSONObject obj, Activity activity) throws JSONException;

    void end();
}
