/*
 * An extension module that adds the secret chat plugin only to private conversations; every other
 * conversation type gets an empty plugin list. Its lifecycle callbacks do nothing, and it supplies
 * no emoticon tabs.
 */
package cn.edu.evlario.nbc.secretchat.plugin;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class SecretChatExtensionModule implements IExtensionModule {

    @Override
    public void onInit(String appKey) {

    }

    @Override
    public void onConnect(String s) {

    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {

    }

    @Override
    public void onDetachedFromExtension() {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onReceivedMessage(Message message) {

    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // A new list is built on each call, so a non-private type gets an empty list, not null.
        List<IPluginModule> pluginModules = new ArrayList<>();
        if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            pluginModules.add(new SecretChatPlugin());
        }
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return null;
    }
}
