/*
 * Stand-in for the RongCloud IM kit (an IM sign-in service, not had here). Connecting accepts a
 * non-empty token and becomes CONNECTED; chats and the conversation list open the app's own chat
 * screens through the intents its manifest registers.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

public class RongIM {
    public static final String ACTION_CONVERSATION = "io.rong.imkit.CONVERSATION";
    public static final String ACTION_CONVERSATION_LIST = "io.rong.imkit.CONVERSATION_LIST";
    private static RongIM sInstance;
    public final String appKey;
    private ConnectionStatus mStatus = ConnectionStatus.DISCONNECTED;

    private RongIM(String appKey) {
        this.appKey = appKey;
    }

    public static void init(Context context, String appKey) {
        sInstance = new RongIM(appKey);
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /**
     * Any non-empty token succeeds, and the callback runs at once on the calling thread, unlike
     * RongCloud, which checks the token with its server and answers asynchronously.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            callback.onError("empty token");
            return;
        }
        sInstance.mStatus = ConnectionStatus.CONNECTED;
        callback.onSuccess();
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, "private", targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, "group", targetId, title);
    }

    private void startConversation(Context context, String type, String targetId, String title) {
        context.startActivity(new Intent(ACTION_CONVERSATION).setPackage(context.getPackageName())
                .putExtra("type", type).putExtra("targetId", targetId).putExtra("title", title));
    }

    public void startConversationList(Context context) {
        context.startActivity(new Intent(ACTION_CONVERSATION_LIST).setPackage(context.getPackageName()));
    }
}
