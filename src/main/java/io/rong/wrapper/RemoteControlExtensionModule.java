/*
 * Adds remote control to the IM kit UI. onInit registers the summary-message item provider, and
 * getPluginModules offers RemoteControlPlugin in private conversations only. The other lifecycle
 * callbacks do nothing.
 */
package io.rong.wrapper;

import android.content.Context;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.plugin.RemoteControlPlugin;

import java.util.ArrayList;
import java.util.List;

public class RemoteControlExtensionModule implements IExtensionModule {

    private Context context;

    public RemoteControlExtensionModule(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by the
        // module.
        this.context = context.getApplicationContext();
    }


    @Override
    public void onInit(String s) {
        // A new provider instance is registered on every onInit call.
        RongIM.registerMessageTemplate(new RemoteControlEndMessageItemProvider());
    }

    @Override
    public void onConnect(String token) {

    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {

    }

    @Override
    public void onDetachedFromExtension() {

    }

    @Override
    public void onReceivedMessage(Message message) {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType type) {
        // A new list is built on each call, and conversation types other than PRIVATE get an empty
        // list rather than null.
        List<IPluginModule> pluginModules = new ArrayList<>();
        if (type.equals(Conversation.ConversationType.PRIVATE)) {
            pluginModules.add(new RemoteControlPlugin());
        }
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return null;
    }
}
