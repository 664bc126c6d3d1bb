package com.velrilor.plugin;

/**
 * Keeps the callback of the current request and hands results on to it.
 */
public class PluginBase {
    protected PluginCallback mCallback;

    public void setCallback(PluginCallback callback) {
        mCallback = callback;
    }

    public void setReturn(Object data, String error) {
        mCallback.setReturn(data, error);
    }
}
