/*
 * Stands in for the wallet and red-packet feature, which is always reported as not mounted.
 * Opening the wallet only shows an "unavailable" toast. unregisterAccordingToConfig strips any
 * registered extension module whose class name looks like a red-packet module.
 */
package cn.edu.evlario.nbc.config;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.edu.evlario.nbc.R;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;

/**
 * 红包 / 钱包。钱包 SDK 是第三方支付服务，本应用没有集成它，所以模块始终"未装载"：
 * "我的钱包"不显示，会话扩展里也不会有红包。
 */
public class RedpacketModule {

    private RedpacketModule() {
    }

    /** 钱包 SDK 是否已装载。 */
    public static boolean isMounted() {
        // Fixed false, so unregisterAccordingToConfig always continues past its first check.
        return false;
    }

    /** 打开钱包；未装载时只提示功能不可用。 */
    public static void startWalletActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // The activity is needed only as the toast's context; nothing is launched.
        Toast.makeText(activity, R.string.rce_unavailable_function, Toast.LENGTH_SHORT).show();
    }

    /** 未装载（或配置关闭红包）时，把已登记的红包扩展模块注销掉。 */
    public static void unregisterAccordingToConfig() {
        if (isMounted()) {
            return;
        }
        RongExtensionManager manager = RongExtensionManager.getInstance();
        List<IExtensionModule> modules = manager.getExtensionModules();
        if (modules == null) {
            return;
        }
        // The loop walks a copy because unregistering changes the manager's own list while the
        // loop is running.
        for (IExtensionModule module : new ArrayList<>(modules)) {
            // Matched by lowercased simple class name, so RedPacketModule and redpacketExtension
            // both match.
            if (module != null && module.getClass().getSimpleName().toLowerCase().contains("redpacket")) {
                manager.unregisterExtensionModule(module);
            }
        }
    }
}
