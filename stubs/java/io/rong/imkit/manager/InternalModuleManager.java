// Stand-in for the chat SDK's InternalModuleManager: the SDK-internal plugins (none are shipped with the stand-in).
package io.rong.imkit.manager;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class InternalModuleManager {
    private static final InternalModuleManager sInstance = new InternalModuleManager();

    public static InternalModuleManager getInstance() {
        return sInstance;
    }

    /** A fresh, changeable list each call. The stand-in has no call module, so it holds no plugins. */
    public List<IPluginModule> getInternalPlugins(Conversation.ConversationType conversationType) {
        return new ArrayList<>();
    }
}
