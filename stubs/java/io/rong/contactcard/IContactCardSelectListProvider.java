// Stand-in for the contact-card SDK's IContactCardSelectListProvider: the app opens its own contact picker when the card plugin is tapped.
package io.rong.contactcard;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public interface IContactCardSelectListProvider {
    /** Start the picker with extension.startActivityForPluginResult(intent, requestCode, pluginModule). */
    void onContactPluginClick(int requestCode, Fragment currentFragment, RongExtension extension, IPluginModule pluginModule);
}
