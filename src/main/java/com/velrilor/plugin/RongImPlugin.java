/*
 * Handles chat actions for the IM library. "token" stores a new connection token in the static
 * mToken and in the preferences, then connects if not already connected. "pchat" and "gchat" open
 * a private or group conversation with the given target and title, and "chatlist" opens the
 * conversation list. Unknown actions do nothing, and none of the actions calls setReturn.
 */
package com.velrilor.plugin;

import android.app.Activity;

import com.beldero.brirenex.velrilor.SmartApplication;

import io.rong.fast.RongCloudApplication;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RongImPlugin extends PluginBase implements PluginInterface {
    private static final String TAG = "VT_RongImPlugin";

    /**
     * Static, so the last non-empty token is shared by every instance.
     */
    public static String mToken = "";
    private Activity mActivity;

    @Override
    public void start(JSONObject obj, final Activity activity) throws JSONException {

        mActivity = activity;
        final String action = obj.getString("action");
        switch (action) {
            case "token":
                // URLDecoder turns "+" into a space when the request is decoded, so this puts the
                // plus signs back.
                String token = obj.getString("token").replaceAll(" ", "+");
                // An empty or unchanged token keeps the stored value, and the connection check
                // still runs with it.
                if (!mToken.equals(token) && token.length() > 0) {
                    mToken = token;
                    SmartApplication.prefernces.edit().putString("RONG_IM_TOKEN", mToken).apply();
                }

                // Connecting uses mToken, which stays empty if no non-empty token was ever given.
                if (RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RongCloudApplication.connectIM(mToken, activity);
                        }
                    });
                }
                break;
            case "pchat":
            case "gchat":
                final String title = obj.getString("title");
                // For chat actions the "token" field carries the target id, not a connection
                // token.
                final String targetId = obj.getString("token");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (RongIM.getInstance() != null) {
                            if ("pchat".equals(action)) {
                                RongIM.getInstance().startPrivateChat(mActivity, targetId, title);
                            } else {
                                RongIM.getInstance().startGroupChat(mActivity, targetId, title);
                            }
                        }
                    }
                });
                break;
            case "chatlist":
                // Unlike the chat actions, the list is opened on the calling thread rather than
                // posted to the UI thread.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startConversationList(mActivity);
                }
                break;
        }
    }

    @Override
    public void end() {
    }
}
