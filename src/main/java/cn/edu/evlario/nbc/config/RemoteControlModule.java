/*
 * Lazily creates a single RemoteControlExtensionModule and registers the remote-control message
 * types with the chat client. Registration happens once, just before the module is first built.
 */
package cn.edu.evlario.nbc.config;

import android.content.Context;

import io.rong.imkit.IExtensionModule;
import io.rong.imlib.RongIMClient;
import io.rong.message.RemoteControlAcceptMessage;
import io.rong.message.RemoteControlCofigMessage;
import io.rong.message.RemoteControlHangupMessage;
import io.rong.message.RemoteControlInviteMessage;
import io.rong.message.RemoteControlRequestMessage;
import io.rong.message.RemoteControlRingingMessage;
import io.rong.message.RemoteControlSummaryMessage;
import io.rong.wrapper.RemoteControlExtensionModule;

/**
 * 远程控制模块入口。扩展模块的类名必须是 RemoteControlExtensionModule，ProviderConfig 按这个名字查重。
 */
public class RemoteControlModule {

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static IExtensionModule sExtensionModule;

    private RemoteControlModule() {
    }

    /**
     * 远程控制代码随应用一起打包，始终可用。
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * 返回唯一的 RemoteControlExtensionModule，并注册远程控制的消息类型。
     */
    public static synchronized IExtensionModule getInstance(Context context) {
        // The method is synchronized, so concurrent first calls cannot register the message types
        // twice or build two modules.
        if (sExtensionModule == null) {
            // Message types are registered before the module exists, so incoming remote-control
            // messages can be parsed by the time the module handles them.
            registerMessageTypes();
            // Only the context from the first call is kept; later calls ignore their context
            // argument.
            sExtensionModule = new RemoteControlExtensionModule(context);
        }
        return sExtensionModule;
    }

    private static void registerMessageTypes() {
        RongIMClient.registerMessageType(RemoteControlAcceptMessage.class);
        RongIMClient.registerMessageType(RemoteControlHangupMessage.class);
        RongIMClient.registerMessageType(RemoteControlRequestMessage.class);
        RongIMClient.registerMessageType(RemoteControlRingingMessage.class);
        RongIMClient.registerMessageType(RemoteControlSummaryMessage.class);
        RongIMClient.registerMessageType(RemoteControlInviteMessage.class);
        RongIMClient.registerMessageType(RemoteControlCofigMessage.class);
    }
}
