// Stand-in for the chat SDK's IExtensionProxy: lets the app edit the plugin list and emoticon modules per conversation.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionProxy {
    void onPreLoadPlugins(Conversation.ConversationType conversationType, String targetId, List<IPluginModule> pluginModules);

    IExtensionModule onPreLoadEmoticons(Conversation.ConversationType conversationType, String targetId, IExtensionModule module);
}
