package com.velrilor.plugin;

/**
 * Where a plug-in hands its results; isEnd tells whether the request is finished.
 */
public interface PluginCallback {
    void setReturn(Object data, String error);

    void setReturn(Object data, String error, boolean isEnd);
}
