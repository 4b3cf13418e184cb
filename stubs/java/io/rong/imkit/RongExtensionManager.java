// Stand-in for the chat SDK's RongExtensionManager: the registered extension modules and the app's extension proxy.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class RongExtensionManager {
    private static final RongExtensionManager sInstance = new RongExtensionManager();
    private static IExtensionProxy sExtensionProxy;

    private final List<IExtensionModule> modules = new CopyOnWriteArrayList<>();
    private boolean initialized;
    private String appKey;

    private RongExtensionManager() {
    }

    public static RongExtensionManager getInstance() {
        return sInstance;
    }

    /** Registers the default module once; RongIM.init calls it. */
    synchronized void init(String appKey) {
        this.appKey = appKey;
        if (!initialized) {
            initialized = true;
            registerExtensionModule(new DefaultExtensionModule());
        }
    }

    public static void setExtensionProxy(IExtensionProxy proxy) {
        sExtensionProxy = proxy;
    }

    public void registerExtensionModule(IExtensionModule module) {
        if (module == null || modules.contains(module)) {
            return;
        }
        // A module of a class already registered (a new start of the app in the same process) takes its place.
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getClass() == module.getClass()) {
                modules.set(i, module);
                module.onInit(appKey);
                return;
            }
        }
        modules.add(module);
        module.onInit(appKey);
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }

    public List<IExtensionModule> getExtensionModules() {
        return modules;
    }

    /** The plugins of every module for this conversation, as the proxy leaves them. */
    public List<IPluginModule> getPluginModules(Conversation.ConversationType type, String targetId) {
        List<IPluginModule> plugins = new ArrayList<>();
        for (IExtensionModule module : modules) {
            List<IPluginModule> list = module.getPluginModules(type);
            if (list != null) {
                plugins.addAll(list);
            }
        }
        if (sExtensionProxy != null) {
            sExtensionProxy.onPreLoadPlugins(type, targetId, plugins);
        }
        return plugins;
    }
}
