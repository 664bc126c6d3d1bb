/*
 * Stand-in for the RongCloud IM client's types (an IM sign-in service, not had here).
 */
package io.rong.imlib;

public class RongIMClient {
    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED
        }
    }

    public interface ConnectCallback {
        void onSuccess();

        void onError(String error);
    }
}
