// Stand-in for the chat SDK's IMLibExtensionModule: a module inside the IM library that sees login, connection and every received message (RongIMClient.registerIMLibExtensionModule).
package io.rong.imlib;

import android.content.Context;

import java.util.List;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public interface IMLibExtensionModule {

    void onCreate(Context context, String appKey);

    /** Every received message; the result is not used to stop the others. */
    boolean onReceiveMessage(Message message, int left, boolean offline, int hasPkg);

    void onDestroy();

    void onLogin(String userId, String token);

    void onLogout();

    void onConnectStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status);

    /** Types registered with the library. */
    List<Class<? extends MessageContent>> getMessageContentList();

    /** Types among those that are commands (kept out of the message list). */
    List<Class<? extends MessageContent>> getCmdMessageContentList();
}
