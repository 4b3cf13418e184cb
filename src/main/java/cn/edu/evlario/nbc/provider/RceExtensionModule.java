/*
 * Supplies the input-panel plugins for each conversation type, and the list always begins with the
 * image plugin. Group, discussion, private and encrypted chats then take the kit's internal
 * plugins, with the call plugins swapped or removed by feature flags, followed by a location
 * plugin if that feature is enabled. Public-service types take only a location plugin, if enabled.
 * Every type except encrypted ends with the file plugin.
 */
package cn.edu.evlario.nbc.provider;

import cn.edu.evlario.nbc.ui.call.RceAudioPlugin;
import cn.edu.evlario.nbc.ui.call.RceVideoPlugin;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.manager.InternalModuleManager;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RceExtensionModule extends DefaultExtensionModule {
    private static final String TAG = "RceExtensionModule";

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = new ArrayList<>();
        pluginModules.add(new ImagePlugin());

        if (conversationType.equals(Conversation.ConversationType.GROUP) || conversationType.equals(Conversation.ConversationType.DISCUSSION)
                || conversationType.equals(Conversation.ConversationType.PRIVATE) || conversationType.equals(Conversation.ConversationType.ENCRYPTED)) {
            // The internal list is edited in place through its iterator, then appended after the
            // image plugin in its existing order.
            List<IPluginModule> internalPluginList = InternalModuleManager.getInstance().getInternalPlugins(conversationType);
            ListIterator<IPluginModule> listIterator = internalPluginList.listIterator();
            // Swap the built-in call plugins for the app's own, or drop them when the feature is off
            while (listIterator.hasNext()){
                IPluginModule module = listIterator.next();
                String simplePluginName = module.getClass().getSimpleName();
                // Matching is by simple class name, so any plugin class named exactly AudioPlugin
                // or VideoPlugin is affected. set puts the replacement in the same slot, so it
                // keeps its position.
                if (simplePluginName.equals("AudioPlugin")) {

                    if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_AUDIO)) {
                        listIterator.set(new RceAudioPlugin());
                    } else {
                        listIterator.remove();
                    }
                } else if (simplePluginName.equals("VideoPlugin")) {
                    if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_VIDEO)) {
                        listIterator.set(new RceVideoPlugin());
                    } else {
                        listIterator.remove();
                    }
                }
            }
            pluginModules.addAll(internalPluginList);

            if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCATION)) {
                // Encrypted chats get the default location plugin; the other chat types get the
                // combined one.
                if (!conversationType.equals(Conversation.ConversationType.ENCRYPTED)) {
                    pluginModules.add(new CombineLocationPlugin());
                } else {
                    pluginModules.add(new DefaultLocationPlugin());
                }

            }
        }else if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
            if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCATION)) {
                pluginModules.add(new DefaultLocationPlugin());
            }
        }

        // For example, an encrypted chat with location on ends as image, internal plugins and
        // default location, with no file plugin. A type outside both branches gets just image and
        // file.
        if (!conversationType.equals(Conversation.ConversationType.ENCRYPTED)) {
            pluginModules.add(new FilePlugin());
        }

        return pluginModules;
    }
}
